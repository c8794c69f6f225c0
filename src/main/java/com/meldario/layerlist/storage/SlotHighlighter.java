package com.meldario.layerlist.storage;

import com.meldario.layerlist.config.LayerListConfigs;

import fi.dy.masa.malilib.render.GuiContext;
import fi.dy.masa.malilib.render.RenderUtils;
import fi.dy.masa.malilib.util.InventoryUtils;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.NonNullList;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.BundleItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.ShulkerBoxBlock;

// When a container screen is open, tints every slot holding a wanted item.
@Environment(EnvType.CLIENT)
public class SlotHighlighter {
    public static void render(GuiContext ctx, AbstractContainerScreen<?> screen) {
        // There is nothing to match while the search is empty, so no slot is drawn.
        if (!LayerListConfigs.HIGHLIGHT_IN_CONTAINER.getBooleanValue() || StorageSearch.getInstance().isEmpty()) {
            return;
        }

        StorageSearch search = StorageSearch.getInstance();

        // This covers every slot in the menu, player inventory included.
        for (Slot slot : screen.getMenu().slots) {
            if (!slot.hasItem()) {
                continue;
            }

            ItemStack stack = slot.getItem();
            Integer highlight = search.colorFor(stack);

            if (highlight != null) {
                // The fill keeps the highlight's RGB at alpha 0x88 (136 of 255, about 53%).
                int fill = 0x88000000 | (highlight & 0xFFFFFF);

                // Slot interior is 16x16 at (slot.x, slot.y) in gui coordinates.
                RenderUtils.drawRect(ctx, slot.x, slot.y, 16, 16, fill);
                // Starting 18x18 from one pixel up and left puts a one-pixel ring just outside the
                // 16x16 interior.
                RenderUtils.drawOutline(ctx, slot.x - 1, slot.y - 1, 18, 18, 1, highlight);
            } else {
                // A container item itself (shulker / bundle) isn't the wanted item, but is outlined if a wanted item is stored inside.
                Integer nestedColor = colorInsideContainerItem(search, stack);

                if (nestedColor != null) {
                    RenderUtils.drawOutline(ctx, slot.x - 1, slot.y - 1, 18, 18, 1, nestedColor);
                }
            }
        }
    }

    // The colour of the first wanted item stored inside a shulker box or bundle, or null.
    private static Integer colorInsideContainerItem(StorageSearch search, ItemStack stack) {
        if (stack.getItem() instanceof BlockItem blockItem && blockItem.getBlock() instanceof ShulkerBoxBlock) {
            // Checked first so an empty box never has its contents read.
            if (!InventoryUtils.shulkerBoxHasItems(stack)) {
                return null;
            }

            return firstMatch(search, InventoryUtils.getStoredItems(stack));
        }

        if (stack.getItem() instanceof BundleItem && InventoryUtils.bundleHasItems(stack)) {
            return firstMatch(search, InventoryUtils.getBundleItems(stack));
        }

        return null;
    }

    private static Integer firstMatch(StorageSearch search, NonNullList<ItemStack> contents) {
        // Contents are checked in stored order. The first wanted item decides the colour, even if
        // later ones match other colours.
        for (ItemStack inner : contents) {
            if (inner.isEmpty()) {
                continue;
            }

            Integer color = search.colorFor(inner);

            if (color != null) {
                return color;
            }
        }

        return null;
    }
}
