// Stand-in for Minecraft's HopperBlock: faces down or sideways; enabled by default.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

/**
 * Unlike Minecraft's, this stub makes no hopper block entity.
 */
public class HopperBlock extends Block {
    public HopperBlock(BlockBehaviour.Properties properties) {
        super(properties, BlockStateProperties.FACING_HOPPER, BlockStateProperties.ENABLED);
        this.registerDefaultState(this.defaultBlockState().setValue(BlockStateProperties.FACING_HOPPER, Direction.DOWN)
                .setValue(BlockStateProperties.ENABLED, true));
    }
}
