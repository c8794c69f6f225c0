// Stand-in for Minecraft's LeverBlock: attached to a floor, wall or ceiling; toggles POWERED.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public class LeverBlock extends Block {
    public LeverBlock(BlockBehaviour.Properties properties) {
        super(properties, BlockStateProperties.ATTACH_FACE, BlockStateProperties.HORIZONTAL_FACING, BlockStateProperties.POWERED);
        this.registerDefaultState(this.defaultBlockState().setValue(BlockStateProperties.ATTACH_FACE, AttachFace.WALL));
    }
}
