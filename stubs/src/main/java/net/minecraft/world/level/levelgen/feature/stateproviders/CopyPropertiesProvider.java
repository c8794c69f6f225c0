// Stand-in for Minecraft's CopyPropertiesProvider: the source's state with the clicked block's properties copied on.
package net.minecraft.world.level.levelgen.feature.stateproviders;

import net.minecraft.core.Holder;

public class CopyPropertiesProvider extends BlockStateProvider {
    private final Holder<BlockStateProvider> source;

    public CopyPropertiesProvider(Holder<BlockStateProvider> source) {
        this.source = source;
    }

    public Holder<BlockStateProvider> source() {
        return this.source;
    }
}
