// Stand-in for Minecraft's Items: the items layerlist names, the axes and shovels of the item tags, and a
// BlockItem (same id) for every registered block that has one in the game.
package net.minecraft.world.item;

import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import org.jetbrains.annotations.Nullable;

public final class Items {
    // Blocks with no item of their own.
    private static final Set<String> NO_ITEM = Set.of("water", "lava", "fire", "soul_fire", "bubble_column",
            "nether_portal", "end_portal", "end_gateway", "moving_piston", "piston_head", "frosted_ice",
            "attached_melon_stem", "attached_pumpkin_stem");
    // Blocks placed by an item of another name.
    private static final Map<String, String> ITEM_OF_BLOCK = Map.ofEntries(
            Map.entry("cave_air", "air"), Map.entry("void_air", "air"),
            Map.entry("redstone_wire", "redstone"), Map.entry("tripwire", "string"),
            Map.entry("wheat", "wheat_seeds"), Map.entry("carrots", "carrot"), Map.entry("potatoes", "potato"),
            Map.entry("beetroots", "beetroot_seeds"), Map.entry("cocoa", "cocoa_beans"),
            Map.entry("melon_stem", "melon_seeds"), Map.entry("pumpkin_stem", "pumpkin_seeds"),
            Map.entry("sweet_berry_bush", "sweet_berries"), Map.entry("cave_vines", "glow_berries"),
            Map.entry("cave_vines_plant", "glow_berries"), Map.entry("kelp_plant", "kelp"),
            Map.entry("bamboo_sapling", "bamboo"), Map.entry("big_dripleaf_stem", "big_dripleaf"),
            Map.entry("weeping_vines_plant", "weeping_vines"), Map.entry("twisting_vines_plant", "twisting_vines"),
            Map.entry("torchflower_crop", "torchflower_seeds"), Map.entry("pitcher_crop", "pitcher_pod"),
            Map.entry("powder_snow", "powder_snow_bucket"));

    public static final Item AIR = register("air", Item::new, new Item.Properties());
    public static final Item BRICK = register("brick", Item::new, new Item.Properties());
    public static final Item BOOK = register("book", Item::new, new Item.Properties());
    public static final Item ENDER_EYE = register("ender_eye", Item::new, new Item.Properties());
    public static final Item FLINT_AND_STEEL = register("flint_and_steel", Item::new, new Item.Properties().stacksTo(1));
    public static final Item FIRE_CHARGE = register("fire_charge", Item::new, new Item.Properties());
    public static final Item BUCKET = register("bucket", Item::new, new Item.Properties().stacksTo(16));
    public static final Item WATER_BUCKET = register("water_bucket", Item::new, new Item.Properties().stacksTo(1));

    static {
        for (String tier : new String[] {"wooden", "stone", "copper", "iron", "golden", "diamond", "netherite"}) {
            for (String tool : new String[] {"_axe", "_shovel", "_hoe"}) {
                register(tier + tool, Item::new, new Item.Properties().stacksTo(1));
            }
        }
        // Forces the blocks to exist, then gives each its item.
        Item.BY_BLOCK.put(Blocks.AIR, AIR);
        Blocks.AIR.setItem(AIR);
        for (Block block : BuiltInRegistries.BLOCK) {
            forBlock(block);
        }
    }

    public static final Item GLOWSTONE = forBlock(Blocks.GLOWSTONE);

    private Items() {
    }

    public static <T extends Item> T register(String id, Function<Item.Properties, T> factory, Item.Properties properties) {
        return Registry.register(BuiltInRegistries.ITEM, Identifier.withDefaultNamespace(id), factory.apply(properties));
    }

    public static Item registerItem(String id) {
        return register(id, Item::new, new Item.Properties());
    }

    // The item of a block; a registered block without one yet gets its BlockItem now.
    static synchronized Item forBlock(Block block) {
        // Minecraft maps blocks to items through its own registrations; here the item is derived
        // from the block's id on first request, so any registered block outside NO_ITEM, the
        // potted_ rule and the name mappings gets a BlockItem under its own id.
        Item known = Item.BY_BLOCK.get(block);
        if (known != null) {
            return known;
        }
        Identifier id = BuiltInRegistries.BLOCK.getKey(block);
        if (id == null || blockWithId(id) != block) {
            return AIR;
        }
        String path = id.getPath();
        if (NO_ITEM.contains(path) || path.startsWith("potted_")) {
            return AIR;
        }
        String itemPath = ITEM_OF_BLOCK.get(path);
        if (itemPath == null && (path.contains("_wall_") || path.startsWith("wall_"))) {
            // For example, wall_torch gives torch and oak_wall_sign gives oak_sign; when that name
            // is a block, the wall block shares the standing block's item, as in Minecraft.
            itemPath = path.startsWith("wall_") ? path.substring("wall_".length()) : path.replace("_wall_", "_");
        }
        Item item;
        if (itemPath != null) {
            Identifier itemId = Identifier.fromNamespaceAndPath(id.getNamespace(), itemPath);
            Item named = itemWithId(itemId);
            Block standing = blockWithId(itemId);
            if (named != null) {
                item = named;
            } else if (standing != null) {
                item = forBlock(standing);
            } else {
                // For wheat this registers wheat_seeds as a BlockItem of wheat; powder_snow
                // likewise gets powder_snow_bucket, which stacks to 64 here but to 1 in Minecraft.
                item = Registry.register(BuiltInRegistries.ITEM, itemId, new BlockItem(block, new Item.Properties()));
            }
        } else if (itemWithId(id) != null) {
            item = itemWithId(id);
        } else {
            item = Registry.register(BuiltInRegistries.ITEM, id, new BlockItem(block, new Item.Properties()));
        }
        Item.BY_BLOCK.put(block, item);
        block.setItem(item);
        return item;
    }

    @Nullable
    private static Item itemWithId(Identifier id) {
        return BuiltInRegistries.ITEM.get(ResourceKey.create(Registries.ITEM, id)).map(Holder.Reference::value).orElse(null);
    }

    @Nullable
    private static Block blockWithId(Identifier id) {
        return BuiltInRegistries.BLOCK.get(ResourceKey.create(Registries.BLOCK, id)).map(Holder.Reference::value).orElse(null);
    }
}
