// Stand-in for Minecraft's ItemModelResolver: the host has no item models, so a stack resolves to no layers.
package net.minecraft.client.renderer.item;

import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemModelResolver {
    public void updateForTopItem(ItemStackRenderState state, ItemStack stack, ItemDisplayContext context, Level level,
            Object owner, int seed) {
        state.clear();
    }
}
