// Stand-in for Minecraft's EndPortalFrameBlock.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public class EndPortalFrameBlock extends Block {
    public EndPortalFrameBlock(BlockBehaviour.Properties properties) {
        super(properties, BlockStateProperties.HORIZONTAL_FACING, BlockStateProperties.EYE);
    }
}
