// Stand-in for Minecraft's ItemContainerContents: the stacks a shulker box item carries.
package net.minecraft.world.item.component;

import java.util.List;

import net.minecraft.world.item.ItemStack;

public final class ItemContainerContents {
    private final List<ItemStack> items;

    private ItemContainerContents(List<ItemStack> items) {
        this.items = items;
    }

    public static ItemContainerContents fromItems(List<ItemStack> items) {
        return new ItemContainerContents(items.stream().map(ItemStack::copy).toList());
    }

    public Iterable<ItemStack> nonEmptyItems() {
        return this.items.stream().filter(stack -> !stack.isEmpty()).toList();
    }
}
