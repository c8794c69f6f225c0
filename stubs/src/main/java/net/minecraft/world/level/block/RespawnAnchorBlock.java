// Stand-in for Minecraft's RespawnAnchorBlock.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public class RespawnAnchorBlock extends Block {
    public RespawnAnchorBlock(BlockBehaviour.Properties properties) {
        super(properties, BlockStateProperties.RESPAWN_ANCHOR_CHARGES);
    }
}
