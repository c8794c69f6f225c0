// Stand-in for MaLiLib's InventoryUtils: host stacks carry no contents, so shulkers and bundles read empty.
package fi.dy.masa.malilib.util;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

public class InventoryUtils {
    public static boolean shulkerBoxHasItems(ItemStack stack) {
        return false;
    }

    public static NonNullList<ItemStack> getStoredItems(ItemStack stack) {
        return NonNullList.create();
    }

    public static boolean bundleHasItems(ItemStack stack) {
        return false;
    }

    public static NonNullList<ItemStack> getBundleItems(ItemStack stack) {
        return NonNullList.create();
    }
}
