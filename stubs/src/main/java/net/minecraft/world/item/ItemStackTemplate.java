// Stand-in for Minecraft's ItemStackTemplate: an item holder and a count, from which stacks are made.
package net.minecraft.world.item;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;

public record ItemStackTemplate(Holder<Item> item, int count) {
    public ItemStackTemplate(Item item) {
        this(BuiltInRegistries.ITEM.get(ResourceKey.create(Registries.ITEM, BuiltInRegistries.ITEM.getKey(item)))
                .filter(holder -> holder.value() == item).<Holder<Item>>map(holder -> holder).orElse(Holder.direct(item)), 1);
    }

    public ItemStack create() {
        return new ItemStack(this.item.value(), this.count);
    }
}
