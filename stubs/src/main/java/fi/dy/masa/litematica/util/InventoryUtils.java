// Stand-in for Litematica's InventoryUtils: only what layerlist calls. No server: a hotbar slot is
// selected; a pick from elsewhere is recorded.
package fi.dy.masa.litematica.util;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

public class InventoryUtils {
    public static int lastPickedSlot = -1;
    public static ItemStack lastPickedStack = ItemStack.EMPTY;

    public static void setPickedItemToHand(int sourceSlot, ItemStack stack, Minecraft mc) {
        lastPickedSlot = sourceSlot;
        lastPickedStack = stack;
        if (mc.player != null && sourceSlot >= 0 && sourceSlot < Inventory.getSelectionSize()) {
            mc.player.getInventory().setSelectedSlot(sourceSlot);
        }
    }
}
