// Stand-in for Minecraft's ItemTags: only the tags layerlist names, with their vanilla members.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;

public final class ItemTags {
    public static final TagKey<Item> AXES = create("axes",
            "wooden_axe", "stone_axe", "copper_axe", "iron_axe", "golden_axe", "diamond_axe", "netherite_axe");
    public static final TagKey<Item> SHOVELS = create("shovels",
            "wooden_shovel", "stone_shovel", "copper_shovel", "iron_shovel", "golden_shovel", "diamond_shovel", "netherite_shovel");
    public static final TagKey<Item> HOES = create("hoes",
            "wooden_hoe", "stone_hoe", "copper_hoe", "iron_hoe", "golden_hoe", "diamond_hoe", "netherite_hoe");

    private ItemTags() {}

    /**
     * Fixed member lists here, where Minecraft binds tag contents only when data packs load.
     */
    private static TagKey<Item> create(String name, String... members) {
        TagKey<Item> tag = TagKey.create(Registries.ITEM, Identifier.withDefaultNamespace(name));
        for (String member : members) {
            tag.add(Identifier.withDefaultNamespace(member));
        }
        return tag;
    }
}
