/*
 * Runs a click under a chosen yaw, pitch and sneak state, then restores the player's real ones.
 * announced hands the look to RotationSpoof.around and switches the sneak inside that call. As a
 * result the real sneak is sent back before RotationSpoof's wrapper returns. sneakOnly is the
 * sneak half alone, for callers whose look has already been sent.
 */
package com.meldario.layerlist.easyplace;

import java.util.function.Supplier;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.protocol.game.ServerboundPlayerInputPacket;
import net.minecraft.world.entity.player.Input;

/**
 * Runs a click under another look and sneak state than the player's own, telling
 * the server before the click and restoring the real state right after it.
 */
@Environment(EnvType.CLIENT)
public final class LookSpoof {

	private LookSpoof() {
	}

	/** A look and sneak state. */
	public record Pose(float yaw, float pitch, boolean sneak) {

		/** The player's current look and sneak state. */
		public static Pose of(LocalPlayer player) {
			// Used as a pose that changes nothing, since every part equals the player's own.
			return new Pose(player.getYRot(), player.getXRot(), player.isShiftKeyDown());
		}
	}

	/**
	 * Sends the pose's turn and sneak state to the server, runs {@code body} and
	 * sends the real ones back. Nothing is sent for parts that equal the player's own.
	 *
	 * @return the body's result
	 */
	public static <T> T announced(LocalPlayer player, Pose pose, Supplier<T> body) {
		// The turn half is RotationSpoof's; the sneak is switched inside it.
		return RotationSpoof.around(player, pose.yaw(), pose.pitch(),
				() -> sneakOnly(player, pose, body));
	}

	/**
	 * Switches only the sneak state to the pose's around {@code body}; the aim has
	 * already gone out with the movement packet.
	 *
	 * @return the body's result
	 */
	public static <T> T sneakOnly(LocalPlayer player, Pose pose, Supplier<T> body) {
		// Read before the switch so finally can restore it, even when body throws.
		final boolean real = player.isShiftKeyDown();
		// An equal sneak state sends no packet at all.
		if (pose.sneak() == real) {
			return body.get();
		}
		sneak(player, pose.sneak());
		try {
			return body.get();
		} finally {
			sneak(player, real);
		}
	}

	/** Sets the sneak state locally and sends it with the player's current key input. */
	private static void sneak(LocalPlayer player, boolean sneak) {
		// Set locally as well, so the client's isShiftKeyDown agrees with what the server is told.
		player.setShiftKeyDown(sneak);
		// Without a connection only the local player state changes.
		if (player.connection != null) {
			// The other keys are copied from the current input, so only the shift flag differs
			// from what the player is pressing.
			final Input keys = player.input.keyPresses;
			player.connection.send(new ServerboundPlayerInputPacket(new Input(keys.forward(), keys.backward(),
					keys.left(), keys.right(), keys.jump(), sneak, keys.sprint())));
		}
	}
}
