// Stand-in for Litematica's InventoryUtils: only what layerlist calls. No server: a hotbar slot is
// selected; a stack elsewhere in the main inventory is swapped into the selected hotbar slot.
package fi.dy.masa.litematica.util;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

public class InventoryUtils {
    public static void setPickedItemToHand(int sourceSlot, ItemStack stack, Minecraft mc) {
        if (mc.player == null) {
            return;
        }
        Inventory inventory = mc.player.getInventory();
        if (Inventory.isHotbarSlot(sourceSlot)) {
            inventory.setSelectedSlot(sourceSlot);
        } else if (sourceSlot >= 0 && sourceSlot < Inventory.INVENTORY_SIZE) {
            int target = inventory.getSelectedSlot();
            ItemStack held = inventory.getItem(target);
            inventory.setItem(target, inventory.getItem(sourceSlot));
            inventory.setItem(sourceSlot, held);
        }
    }
}
