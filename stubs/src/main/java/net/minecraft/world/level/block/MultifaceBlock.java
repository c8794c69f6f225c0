// Stand-in for Minecraft's MultifaceBlock: a block that covers any of the six faces of its cell.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public class MultifaceBlock extends Block {
    public MultifaceBlock(BlockBehaviour.Properties properties) {
        super(properties, BlockStateProperties.DOWN, BlockStateProperties.UP, BlockStateProperties.NORTH,
                BlockStateProperties.SOUTH, BlockStateProperties.WEST, BlockStateProperties.EAST,
                BlockStateProperties.WATERLOGGED);
    }
}
