// Stand-in for Minecraft's RotatedPillarBlock: logs, wood and other blocks with an axis.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public class RotatedPillarBlock extends Block {
    public RotatedPillarBlock(BlockBehaviour.Properties properties) {
        super(properties, BlockStateProperties.AXIS);
    }
}
