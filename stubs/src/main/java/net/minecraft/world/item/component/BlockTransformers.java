// Stand-in for Minecraft's BlockTransformers: the registry keys of the shovel, hoe and axe transformers.
package net.minecraft.world.item.component;

import net.minecraft.core.component.BlockTransformer;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class BlockTransformers {
    public static final ResourceKey<BlockTransformer> SHOVEL = key("shovel");
    public static final ResourceKey<BlockTransformer> HOE = key("hoe");
    public static final ResourceKey<BlockTransformer> AXE = key("axe");

    private BlockTransformers() {
    }

    private static ResourceKey<BlockTransformer> key(String name) {
        return ResourceKey.create(Registries.BLOCK_TRANSFORMER, Identifier.withDefaultNamespace(name));
    }
}
