// Stand-in for Minecraft's AbstractBannerBlock: standing and wall banners, each with a banner block entity.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BannerBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public abstract class AbstractBannerBlock extends Block implements EntityBlock {
    protected AbstractBannerBlock(BlockBehaviour.Properties properties, Property<?>... stateProperties) {
        super(properties, stateProperties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Passes no dye colour, unlike Minecraft, whose banner block entity receives the block's
        // colour.
        return new BannerBlockEntity(pos, state);
    }
}
