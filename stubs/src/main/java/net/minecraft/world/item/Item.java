// Stand-in for Minecraft's Item: a registry singleton with a stack size and a name; Item.byBlock backs Block.asItem().
package net.minecraft.world.item;

import java.util.IdentityHashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;

public class Item {
    // Filled by Items for every block that has an item.
    public static final Map<Block, Item> BY_BLOCK = new IdentityHashMap<>();

    private final int maxStackSize;

    public Item(Properties properties) {
        this.maxStackSize = properties.maxStackSize;
    }

    // The item of a block, or AIR when the block has none.
    public static Item byBlock(Block block) {
        return Items.forBlock(block);
    }

    public ItemStack getDefaultInstance() {
        return new ItemStack(this);
    }

    public int getDefaultMaxStackSize() {
        return this.maxStackSize;
    }

    public String getDescriptionId() {
        Identifier id = BuiltInRegistries.ITEM.getKey(this);
        return "item." + id.getNamespace() + "." + id.getPath().replace('/', '.');
    }

    // The translation when one is loaded, else English words made from the id ("red_banner" -> "Red Banner").
    public Component getName() {
        String key = getDescriptionId();
        return Language.getInstance().has(key) ? Component.translatable(key) : Component.literal(plainName());
    }

    public Component getName(ItemStack stack) {
        // Ignores the stack; Minecraft reads the stack's item-name component instead.
        return getName();
    }

    private String plainName() {
        Identifier id = BuiltInRegistries.ITEM.getKey(this);
        StringBuilder name = new StringBuilder();
        for (String word : id.getPath().split("[_/]")) {
            if (word.isEmpty()) {
                continue;
            }
            if (name.length() > 0) {
                name.append(' ');
            }
            name.append(word.substring(0, 1).toUpperCase(Locale.ROOT)).append(word.substring(1));
        }
        return name.toString();
    }

    @Override
    public String toString() {
        return String.valueOf(BuiltInRegistries.ITEM.getKey(this));
    }

    public static class Properties {
        int maxStackSize = 64;

        public Properties stacksTo(int maxStackSize) {
            this.maxStackSize = maxStackSize;
            return this;
        }
    }
}
