/*
 * Decides whether an Easy Place click on a container may go through unchanged so the container
 * opens. onClientTick records, at each tick's end, whether the use key is down. shouldPass then
 * treats a click in the next tick as fresh only when that flag was false.
 */
package com.meldario.layerlist.easyplace;

import com.meldario.layerlist.config.LayerListConfigs;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

/**
 * Lets a deliberate right click on a container open it under Easy Place
 * ({@link LayerListConfigs#EP_OPEN_CONTAINERS}). Only a fresh press of the use key
 * counts: while the key is held, Easy Place's repeated clicks sweep over
 * containers and stay vetted.
 */
@Environment(EnvType.CLIENT)
public final class ContainerClick {

	private ContainerClick() {
	}

	/** Whether the use key was down at the end of the last tick. */
	private static boolean useHeld;

	/** Remembers whether the use key is held, so the next tick's clicks can tell a fresh press. */
	public static void onClientTick(Minecraft mc) {
		// Without a player the key counts as released, so the first click after one appears counts
		// as fresh.
		useHeld = mc.player != null && mc.options.keyUse.isDown();
	}

	/**
	 * Whether a click should pass unvetted: the option is on, the use key was just
	 * pressed, the player is not sneaking and the clicked block opens a menu.
	 */
	public static boolean shouldPass(BlockHitResult rawHit) {
		// A held key marks a repeated click, which never passes; a miss or an entity hit never
		// passes either.
		if (!LayerListConfigs.EP_OPEN_CONTAINERS.getBooleanValue() || useHeld
				|| rawHit.getType() != HitResult.Type.BLOCK) {
			return false;
		}
		final Minecraft mc = Minecraft.getInstance();
		final LocalPlayer player = mc.player;
		final ClientLevel level = mc.level;
		// A sneaking click places against the container instead of opening it.
		if (player == null || level == null || player.isShiftKeyDown()) {
			return false;
		}
		final BlockPos pos = rawHit.getBlockPos();
		// Any block whose state supplies a menu provider at that spot counts as a container, such
		// as a chest or furnace.
		return level.getBlockState(pos).getMenuProvider(level, pos) != null;
	}
}
