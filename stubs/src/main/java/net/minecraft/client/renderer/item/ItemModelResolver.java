// Stand-in for Minecraft's ItemModelResolver: the host loads no item models; an item given one with setModel resolves
// to a single layer showing that particle material, any other stack to no layers.
package net.minecraft.client.renderer.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemModelResolver {
    private final Map<Item, Material.Baked> models = new HashMap<>();

    public void updateForTopItem(ItemStackRenderState state, ItemStack stack, ItemDisplayContext context, Level level,
            Object owner, int seed) {
        state.clear();
        Material.Baked particle = this.models.get(stack.getItem());
        if (particle != null) {
            state.newLayer().setParticleMaterial(particle);
        }
    }

    // Host side: what a resource pack's model for the item would give; null drops it.
    public void setModel(Item item, Material.Baked particle) {
        if (particle == null) {
            this.models.remove(item);
        } else {
            this.models.put(item, particle);
        }
    }
}
