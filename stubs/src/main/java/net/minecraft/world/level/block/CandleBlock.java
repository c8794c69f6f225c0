// Stand-in for Minecraft's CandleBlock: one to four candles; lightable when unlit and dry.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class CandleBlock extends Block {
    public static final IntegerProperty CANDLES = BlockStateProperties.CANDLES;
    public static final BooleanProperty LIT = BlockStateProperties.LIT;

    public CandleBlock(BlockBehaviour.Properties properties) {
        super(properties, CANDLES, LIT, BlockStateProperties.WATERLOGGED);
    }

    public static boolean canLight(BlockState state) {
        // Tests the class here; Minecraft checks the candles block tag and that both properties
        // exist.
        return state.getBlock() instanceof CandleBlock
                && !state.getValue(LIT) && !state.getValue(BlockStateProperties.WATERLOGGED);
    }
}
