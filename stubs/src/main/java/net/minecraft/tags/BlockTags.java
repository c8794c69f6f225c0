// Stand-in for Minecraft's BlockTags: only the tags layerlist names, with their vanilla members.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;

public final class BlockTags {
    public static final TagKey<Block> AIR = create("air", "air", "void_air", "cave_air");

    private BlockTags() {}

    /**
     * Members are fixed at class load here; Minecraft fills tags from data packs.
     */
    private static TagKey<Block> create(String name, String... members) {
        TagKey<Block> tag = TagKey.create(Registries.BLOCK, Identifier.withDefaultNamespace(name));
        for (String member : members) {
            tag.add(Identifier.withDefaultNamespace(member));
        }
        return tag;
    }
}
