// Stand-in for Minecraft's CandleCakeBlock: a cake with one candle; lightable when unlit.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public class CandleCakeBlock extends Block {
    /**
     * The candle argument is ignored here; Minecraft's class keeps it and maps each candle to its
     * cake.
     */
    public CandleCakeBlock(Block candle, BlockBehaviour.Properties properties) {
        super(properties, BlockStateProperties.LIT);
    }

    public static boolean canLight(BlockState state) {
        return state.getBlock() instanceof CandleCakeBlock && !state.getValue(BlockStateProperties.LIT);
    }
}
