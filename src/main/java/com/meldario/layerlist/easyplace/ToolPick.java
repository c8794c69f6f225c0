package com.meldario.layerlist.easyplace;

import com.meldario.layerlist.config.LayerListConfigs;

import fi.dy.masa.litematica.util.InventoryUtils;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Picks the fastest usable item for a block about to be broken under Easy Place. A hotbar slot is
 * selected directly; any other slot is brought to the hand through Litematica's
 * {@code setPickedItemToHand}. Creative is skipped.
 */
@Environment(EnvType.CLIENT)
public final class ToolPick {

    private ToolPick() {
    }

    /** Guarded by the config and Easy Place's activation rules. */
    public static void before(BlockPos pos) {
        if (!LayerListConfigs.EP_AUTO_TOOL.getBooleanValue()
                || !EasyPlaceModule.isActive() || !DigGuard.easyPlaceOn()) {
            return;
        }
        pick(pos);
    }

    /**
     * Selects the best item for {@code pos}. Returns true if the hand already holds it or it was
     * selected; false otherwise.
     */
    static boolean pick(BlockPos pos) {
        final Minecraft mc = Minecraft.getInstance();
        final LocalPlayer player = mc.player;
        final ClientLevel level = mc.level;
        // In creative mode no tool is picked.
        if (player == null || level == null || player.isCreative()) {
            return false;
        }
        final BlockState state = level.getBlockState(pos);
        if (state.isAir()) {
            return false;
        }
        final Inventory inv = player.getInventory();
        // Start from the held item; another slot must be strictly faster to win.
        float best = speed(player.getMainHandItem(), state);
        int bestSlot = -1;
        // Only the main inventory slots are scanned. The lowest indices are the hotbar.
        for (int slot = 0; slot < inv.getNonEquipmentItems().size(); slot++) {
            final ItemStack stack = inv.getItem(slot);
            if (stack.isEmpty()) {
                continue;
            }
            final float s = speed(stack, state);
            // The small margin keeps equal speeds from switching slots. Ties keep the hand, or
            // else the earliest slot.
            if (s > best + 0.0001f) {
                best = s;
                bestSlot = slot;
            }
        }
        // This also returns true when no slot beats the hand, even if nothing can harvest the
        // block.
        if (bestSlot < 0) {
            return true; // the hand already holds the best
        }
        final ItemStack picked = inv.getItem(bestSlot);
        // Hotbar slots are simply selected. Higher slots go through Litematica, which receives a
        // copy of the stack.
        if (bestSlot < Inventory.getSelectionSize()) {
            inv.setSelectedSlot(bestSlot);
        } else {
            try {
                InventoryUtils.setPickedItemToHand(bestSlot, picked.copy(), mc);
            } catch (RuntimeException | LinkageError e) {
                return false;
            }
        }
        EpDebug.say("инструмент для " + EpDebug.at(pos) + ": " + picked.getItem());
        return true;
    }

    private static float speed(ItemStack stack, BlockState state) {
        // Example: for a block that needs a pickaxe, a shovel scores -1 while any correct tool
        // keeps its real speed.
        if (state.requiresCorrectToolForDrops() && !stack.isCorrectToolForDrops(state)) {
            return -1f; // can't harvest the drop: ranks below any usable item
        }
        return stack.getDestroySpeed(state);
    }
}
