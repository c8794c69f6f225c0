// Stand-in for Minecraft's BannerPatternLayers: the pattern layers of a banner, bottom first.
package net.minecraft.world.level.block.entity;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.world.item.DyeColor;

public record BannerPatternLayers(List<Layer> layers) {
    public static final BannerPatternLayers EMPTY = new BannerPatternLayers(List.of());

    public BannerPatternLayers {
        layers = List.copyOf(layers);
    }

    public record Layer(Holder<BannerPattern> pattern, DyeColor color) {
    }
}
