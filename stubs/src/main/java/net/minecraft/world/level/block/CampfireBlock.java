// Stand-in for Minecraft's CampfireBlock: lit by default; lightable when unlit and dry.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public class CampfireBlock extends Block {
    public CampfireBlock(BlockBehaviour.Properties properties) {
        super(properties, BlockStateProperties.LIT, BlockStateProperties.SIGNAL_FIRE, BlockStateProperties.WATERLOGGED,
                BlockStateProperties.HORIZONTAL_FACING);
        this.registerDefaultState(this.defaultBlockState().setValue(BlockStateProperties.LIT, true));
    }

    public static boolean canLight(BlockState state) {
        // Tests the class here; Minecraft checks the campfires block tag and that both properties
        // exist.
        return state.getBlock() instanceof CampfireBlock
                && !state.getValue(BlockStateProperties.WATERLOGGED) && !state.getValue(BlockStateProperties.LIT);
    }
}
