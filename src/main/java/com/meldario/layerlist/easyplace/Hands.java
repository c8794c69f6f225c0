/*
 * Finds an item that matches a predicate in the local player's hands or main inventory, and brings
 * it to the main hand when needed. with checks the main hand, then the off hand, then searches the
 * inventory hotbar first. A hotbar hit only changes the selected slot, while a deeper slot goes
 * through Litematica's InventoryUtils.setPickedItemToHand. The main hand is tested again
 * afterwards, so a caller gets a hand only when it holds the match.
 */
package com.meldario.layerlist.easyplace;

import fi.dy.masa.litematica.util.InventoryUtils;

import java.util.function.Predicate;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * Finds items in the player's hands and inventory, and brings one to a hand the
 * way {@link ToolPick} does: a hotbar slot is selected, any other slot goes
 * through Litematica's {@code setPickedItemToHand}.
 */
@Environment(EnvType.CLIENT)
public final class Hands {

	private Hands() {
	}

	/**
	 * The hand that holds a match, after bringing one from the inventory when neither
	 * hand does.
	 *
	 * @param match the item wanted; {@code null} when any item will do (main hand)
	 * @return the hand, or {@code null} when the inventory holds no match
	 */
	@Nullable
	public static InteractionHand with(LocalPlayer player, @Nullable Predicate<ItemStack> match) {
		// A null predicate accepts anything, so the main hand is returned without being looked at.
		if (match == null || match.test(player.getMainHandItem())) {
			return InteractionHand.MAIN_HAND;
		}
		if (match.test(player.getOffhandItem())) {
			return InteractionHand.OFF_HAND;
		}
		final Inventory inv = player.getInventory();
		final int slot = find(inv, match);
		if (slot < 0) {
			return null;
		}
		// Slots below the hotbar size are hotbar slots: slot 3 is selected directly, while slot 20
		// goes through Litematica.
		if (slot < Inventory.getSelectionSize()) {
			inv.setSelectedSlot(slot);
		} else {
			try {
				InventoryUtils.setPickedItemToHand(slot, inv.getItem(slot).copy(), Minecraft.getInstance());
			} catch (RuntimeException | LinkageError e) {
				return null;
			}
		}
		// The pick may not have landed in the main hand; a hand without the match is no hand.
		return match.test(player.getMainHandItem()) ? InteractionHand.MAIN_HAND : null;
	}

	/** Whether the inventory, hands included, holds a match. */
	public static boolean has(Player player, Predicate<ItemStack> match) {
		// find covers only the main inventory, so the off hand is tested on its own.
		return find(player.getInventory(), match) >= 0 || match.test(player.getOffhandItem());
	}

	/** The first main-inventory slot (hotbar first) holding a match, or -1. */
	private static int find(Inventory inv, Predicate<ItemStack> match) {
		// Ascending order visits the hotbar slots 0 to 8 first, so a hotbar match beats a deeper
		// one.
		for (int slot = 0; slot < inv.getNonEquipmentItems().size(); slot++) {
			final ItemStack stack = inv.getItem(slot);
			if (!stack.isEmpty() && match.test(stack)) {
				return slot;
			}
		}
		return -1;
	}
}
