// Stand-in for MaLiLib's InventoryUtils: shulker boxes and bundles read their container / bundle-contents component.
package fi.dy.masa.malilib.util;

import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.BundleContents;
import net.minecraft.world.item.component.ItemContainerContents;

public class InventoryUtils {
    public static boolean shulkerBoxHasItems(ItemStack stack) {
        return !getStoredItems(stack).isEmpty();
    }

    public static NonNullList<ItemStack> getStoredItems(ItemStack stack) {
        NonNullList<ItemStack> items = NonNullList.create();
        ItemContainerContents contents = stack.get(DataComponents.CONTAINER);
        if (contents != null) {
            contents.nonEmptyItems().forEach(items::add);
        }
        return items;
    }

    public static boolean bundleHasItems(ItemStack stack) {
        BundleContents contents = stack.get(DataComponents.BUNDLE_CONTENTS);
        return contents != null && !contents.isEmpty();
    }

    public static NonNullList<ItemStack> getBundleItems(ItemStack stack) {
        NonNullList<ItemStack> items = NonNullList.create();
        BundleContents contents = stack.get(DataComponents.BUNDLE_CONTENTS);
        if (contents != null) {
            contents.items().forEach(items::add);
        }
        return items;
    }
}
