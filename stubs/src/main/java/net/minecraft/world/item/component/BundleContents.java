// Stand-in for Minecraft's BundleContents: the stacks a bundle carries.
package net.minecraft.world.item.component;

import java.util.List;

import net.minecraft.world.item.ItemStack;

public final class BundleContents {
    private final List<ItemStack> items;

    public BundleContents(List<ItemStack> items) {
        this.items = items.stream().map(ItemStack::copy).toList();
    }

    public Iterable<ItemStack> items() {
        return this.items;
    }

    public boolean isEmpty() {
        return this.items.isEmpty();
    }
}
