// Stand-in for Minecraft's BarrelBlock: a barrel (facing, open).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

/**
 * Creates no block entity, unlike Minecraft's barrel.
 */
public class BarrelBlock extends Block {
    public BarrelBlock(BlockBehaviour.Properties properties) {
        super(properties, BlockStateProperties.FACING, BlockStateProperties.OPEN);
    }
}
