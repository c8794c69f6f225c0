// Stand-in for Minecraft's BlockTransformer: what a tool turns a clicked block into, as a list of transforms.
package net.minecraft.core.component;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.world.level.levelgen.feature.stateproviders.BlockStateProvider;

public record BlockTransformer(List<Transform> transforms) {
    public record Transform(Holder<BlockStateProvider> blockStateProvider) {
    }
}
