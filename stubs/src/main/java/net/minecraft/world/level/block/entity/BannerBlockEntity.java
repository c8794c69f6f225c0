// Stand-in for Minecraft's BannerBlockEntity: the banner's pattern layers.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class BannerBlockEntity extends BlockEntity {
    private BannerPatternLayers patterns = BannerPatternLayers.EMPTY;

    public BannerBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state);
    }

    public BannerPatternLayers getPatterns() {
        return this.patterns;
    }

    public void setPatterns(BannerPatternLayers patterns) {
        this.patterns = patterns;
    }
}
