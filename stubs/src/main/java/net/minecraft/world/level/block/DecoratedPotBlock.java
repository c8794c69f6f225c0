// Stand-in for Minecraft's DecoratedPotBlock: a pot whose block entity keeps its sherds.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.DecoratedPotBlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public class DecoratedPotBlock extends Block implements EntityBlock {
    public DecoratedPotBlock(BlockBehaviour.Properties properties) {
        // This pot has no cracked property, unlike Minecraft's decorated pot, which also has one.
        super(properties, BlockStateProperties.HORIZONTAL_FACING, BlockStateProperties.WATERLOGGED);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new DecoratedPotBlockEntity(pos, state);
    }
}
