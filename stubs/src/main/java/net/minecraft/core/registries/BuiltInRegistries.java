// Stand-in for Minecraft's BuiltInRegistries: real id <-> object registries. Whoever creates a block or
// item registers it with Registry.register(BuiltInRegistries.BLOCK, id, block).
package net.minecraft.core.registries;

import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.component.BlockTransformer;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public final class BuiltInRegistries {
    public static final Registry<Block> BLOCK = new Registry<>(Registries.BLOCK, Identifier.withDefaultNamespace("air"));
    public static final Registry<Item> ITEM = new Registry<>(Registries.ITEM, Identifier.withDefaultNamespace("air"));
    // Data-driven in the game (not built in); held here so a stand-in level's registryAccess() can answer it.
    public static final Registry<BlockTransformer> BLOCK_TRANSFORMER = new Registry<>(Registries.BLOCK_TRANSFORMER, null);

    private BuiltInRegistries() {}

    // The registries a stand-in level hands out from registryAccess().
    public static RegistryAccess access() {
        return new RegistryAccess.ImmutableRegistryAccess(List.of(BLOCK, ITEM, BLOCK_TRANSFORMER));
    }
}
