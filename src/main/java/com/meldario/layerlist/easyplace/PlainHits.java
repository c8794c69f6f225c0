package com.meldario.layerlist.easyplace;

import com.meldario.layerlist.config.LayerListConfigs;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Keeps generated clicks inside the cell they denote: a hit whose position lies
 * outside its block is replaced by the point where the player's aim ray reaches the
 * hit face, clamped onto that face, or by the face centre when the ray does not
 * reach the face plane.
 */
@Environment(EnvType.CLIENT)
public final class PlainHits {

	/** Tolerance for float rounding in the bounds check. */
	private static final double TOLERANCE = 0.01;

	/** Stand-off from the face border when clamping. */
	private static final double INSET = 0.05;

	private PlainHits() {
	}

	/**
	 * Normalizes one planned vanilla hit.
	 *
	 * @param hit the hit vanilla's own raycast chose
	 * @return a replacement hit on the same block and face when the feature is on and
	 * the hit lies outside its block, {@code null} when the hit needs no change
	 */
	@Nullable
	public static BlockHitResult sanitize(LocalPlayer player, BlockHitResult hit) {
		// Returning null means the caller keeps vanilla's hit unchanged.
		if (!LayerListConfigs.EP_PLAIN_HITS.getBooleanValue() || withinBlock(hit)) {
			return null; // path off, or vanilla already computed a plain in-block click
		}
		// Only the location is replaced; the block, face and inside flag are carried over from the
		// original hit.
		return new BlockHitResult(spot(player.getEyePosition(1), player.getYRot(), player.getXRot(),
				hit.getBlockPos(), hit.getDirection()),
				hit.getDirection(), hit.getBlockPos(), hit.isInside());
	}

	/** Whether the hit location is inside the block it points at (tolerance incl.). */
	private static boolean withinBlock(BlockHitResult hit) {
		final BlockPos pos = hit.getBlockPos();
		final Vec3 loc = hit.getLocation();
		return loc.x >= pos.getX() - TOLERANCE && loc.x <= pos.getX() + 1 + TOLERANCE
				&& loc.y >= pos.getY() - TOLERANCE && loc.y <= pos.getY() + 1 + TOLERANCE
				&& loc.z >= pos.getZ() - TOLERANCE && loc.z <= pos.getZ() + 1 + TOLERANCE;
	}

	/**
	 * Point on the given face of the cell where the aimed ray reaches that plane,
	 * clamped onto the face; face centre when it does not reach it.
	 */
	public static Vec3 spot(Vec3 eyes, float yaw, float pitch, BlockPos pos, Direction face) {
		// The argument order is pitch first, then yaw.
		final Vec3 dir = Vec3.directionFromRotation(pitch, yaw);
		final double plane = axisValue(pos, face);
		final double along = axisComponent(dir, face.getAxis());
		// When the ray runs parallel to the face plane it never reaches it, so the face centre is
		// used.
		if (Math.abs(along) > 1.0E-6) {
			final double t = (plane - axisComponent(eyes, face.getAxis())) / along;
			// A non-positive t puts the plane at or behind the eyes, so it also falls back to the
			// face centre.
			if (t > 0.0) {
				return clampToFace(eyes.add(dir.scale(t)), pos, face);
			}
		}
		return faceCenter(pos, face);
	}

	/** The constant coordinate of the face plane on its axis. */
	private static double axisValue(BlockPos pos, Direction face) {
		return switch (face.getAxis()) {
			case X -> pos.getX() + (face == Direction.EAST ? 1 : 0);
			case Y -> pos.getY() + (face == Direction.UP ? 1 : 0);
			case Z -> pos.getZ() + (face == Direction.SOUTH ? 1 : 0);
		};
	}

	private static double axisComponent(Vec3 vec, Direction.Axis axis) {
		return switch (axis) {
			case X -> vec.x;
			case Y -> vec.y;
			case Z -> vec.z;
		};
	}

	/** Keeps the hit on the face, inset from its border. */
	private static Vec3 clampToFace(Vec3 point, BlockPos pos, Direction face) {
		// The face's own axis keeps the plane coordinate. The other two are clamped into [pos +
		// 0.05, pos + 0.95].
		final double x = face.getAxis() == Direction.Axis.X ? point.x
				: Mth.clamp(point.x, pos.getX() + INSET, pos.getX() + 1 - INSET);
		final double y = face.getAxis() == Direction.Axis.Y ? point.y
				: Mth.clamp(point.y, pos.getY() + INSET, pos.getY() + 1 - INSET);
		final double z = face.getAxis() == Direction.Axis.Z ? point.z
				: Mth.clamp(point.z, pos.getZ() + INSET, pos.getZ() + 1 - INSET);
		return new Vec3(x, y, z);
	}

	private static Vec3 faceCenter(BlockPos pos, Direction face) {
		// For example, pos (0, 0, 0) with UP gives (0.5, 1.0, 0.5), and with WEST gives (0.0, 0.5,
		// 0.5).
		return new Vec3(
				pos.getX() + 0.5 + face.getStepX() * 0.5,
				pos.getY() + 0.5 + face.getStepY() * 0.5,
				pos.getZ() + 0.5 + face.getStepZ() * 0.5);
	}

}
