// Stand-in for Minecraft's DispenserBlock: dispensers and droppers.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

/**
 * Unlike Minecraft's, this stub makes no block entity.
 */
public class DispenserBlock extends Block {
    public DispenserBlock(BlockBehaviour.Properties properties) {
        super(properties, BlockStateProperties.FACING, BlockStateProperties.TRIGGERED);
    }
}
