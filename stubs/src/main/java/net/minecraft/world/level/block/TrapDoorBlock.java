// Stand-in for Minecraft's TrapDoorBlock.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Half;

public class TrapDoorBlock extends Block {
    private final BlockSetType type;

    public TrapDoorBlock(BlockSetType type, BlockBehaviour.Properties properties) {
        super(properties, BlockStateProperties.HORIZONTAL_FACING, BlockStateProperties.OPEN, BlockStateProperties.HALF,
                BlockStateProperties.POWERED, BlockStateProperties.WATERLOGGED);
        this.type = type;
        this.registerDefaultState(this.defaultBlockState().setValue(BlockStateProperties.HALF, Half.BOTTOM));
    }

    public BlockSetType getType() {
        return this.type;
    }
}
