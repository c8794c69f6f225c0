package com.meldario.layerlist.easyplace;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Finds the {@code BlockHitResult} and aim that make a block of the requested kind
 * come out at a target cell, by running each candidate through a simulated placement
 * ({@link SimPlaceContext}) and reading back the resulting state.
 *
 * <p>The target position is given by the caller. This class only answers which
 * click - the {@link Anchor} (which face of which block gets clicked), the hit
 * coordinate on that face and the {@link LookSpoof.Pose} - produces the wanted
 * state, scored over the properties {@link Controllable} reports.
 */
@Environment(EnvType.CLIENT)
public final class PlaceSolver {

	/**
	 * The accepted click for one wanted cell: where to send the hit and under which
	 * aim, plus which scored properties the simulated result did not reproduce.
	 *
	 * @param hit        the click to send
	 * @param pose       the aim to send the click under
	 * @param expected   the state the simulation produced
	 * @param matched    how many scored properties were reproduced exactly
	 * @param total      how many were checked at all
	 * @param missed     the properties the result does not match
	 */
	public record Plan(BlockHitResult hit, LookSpoof.Pose pose, BlockState expected,
			int matched, int total, List<Property<?>> missed) {

		/** Every scored property was reproduced. */
		public boolean perfect() {
			// A plan is perfect when nothing was missed, even if total is zero; the matched count
			// plays no part here.
			return missed.isEmpty();
		}

		/**
		 * Whether any miss is about orientation, i.e. one a different aim could fix.
		 */
		public boolean misplaced() {
			// Only orientation misses count, so a plan missing only other properties is imperfect
			// but not misplaced.
			for (final Property<?> miss : missed) {
				if (Controllable.orientation(miss)) {
					return true;
				}
			}
			return false;
		}

	}

	/** Vanilla's 4-way facing, used when the block has no fine rotation to sweep. */
	private static final float[] YAW_4 = {0.0F, 90.0F, 180.0F, -90.0F};
	/** A 16-way yaw sweep, 22.5 degrees apart, for blocks with a 16-step rotation. */
	private static final float[] YAW_16 = new float[16];
	static {
		// Fills 0, 22.5, 45 up to 337.5; for example i = 4 gives 90.
		for (int i = 0; i < 16; i++) {
			YAW_16[i] = i * 22.5F;
		}
	}
	/** Level, straight up, straight down and the two diagonals. */
	private static final float[] PITCH = {0.0F, -90.0F, 90.0F, -45.0F, 45.0F};

	/**
	 * Hit coordinates tried along each face axis. The hit spot matters for some
	 * blocks (stairs and slab halves, door hinges), so those get a grid of them.
	 */
	private static final double[] SPOT = {0.25, 0.75};

	/** Total simulated outcomes across all poses for one cell. */
	private static final int BUDGET = 4096;

	private PlaceSolver() {
	}

	/**
	 * Searches for a click that makes {@code wanted} come out at {@code target},
	 * trying poses closest to the current aim first.
	 *
	 * <p>Poses are evaluated one at a time against a shared {@link #BUDGET}; the
	 * search stops at the first perfect plan, otherwise keeps the best one found.
	 *
	 * @return a plan - perfect when one exists, otherwise the best found (most
	 * matched properties), or {@code null} when no aim+hit resolves to this block at all
	 */
	@Nullable
	public static Plan solve(ClientLevel level, LocalPlayer player, InteractionHand hand,
			ItemStack stack, BlockPos target, BlockState wanted, @Nullable BlockHitResult seed) {
		// Only a block item that places this very block can ever produce the wanted state, so any
		// other stack gets no plan.
		if (!(stack.getItem() instanceof BlockItem) || wanted.getBlock().asItem() != stack.getItem()) {
			return null;
		}
		// With no scored properties there is nothing to match against, so no plan is returned.
		final List<Property<?>> props = Controllable.scored(wanted);
		if (props.isEmpty()) {
			return null;
		}
		final List<Anchor> anchors = anchors(level, target, seed);
		if (anchors.isEmpty()) {
			return null;
		}

		final List<LookSpoof.Pose> poses = poses(player, wanted);
		// One-element arrays let the lambda passed to LookSpoof.silent update the best plan and
		// the spent count across every pose.
		final Plan[] best = new Plan[1];
		final int[] spent = new int[1];
		for (final LookSpoof.Pose pose : poses) {
			// sweep returns only perfect plans; imperfect ones are collected in best and read
			// after the loop.
			final Plan perfect = LookSpoof.silent(player, pose,
					() -> sweep(level, player, hand, stack, target, wanted, props, anchors, pose,
							best, spent));
			if (perfect != null) {
				return perfect;
			}
			// The budget is shared by all poses. Once sweep has stopped on it, no later pose is
			// tried.
			if (spent[0] > BUDGET) {
				break;
			}
		}
		return best[0];
	}

	/**
	 * Evaluates one given hit and aim against {@code target}, using the same
	 * simulation as the search.
	 *
	 * @return the plan when this hit resolves to the wanted block (perfect or not);
	 * {@code null} otherwise
	 */
	@Nullable
	public static Plan attempt(ClientLevel level, LocalPlayer player, InteractionHand hand,
			ItemStack stack, BlockPos target, BlockState wanted, BlockHitResult hit,
			LookSpoof.Pose pose) {
		if (!(stack.getItem() instanceof BlockItem) || wanted.getBlock().asItem() != stack.getItem()) {
			return null;
		}
		final List<Property<?>> props = Controllable.scored(wanted);
		if (props.isEmpty()) {
			return null;
		}
		return LookSpoof.silent(player, pose,
				() -> evaluate(level, player, hand, stack, target, wanted, props, hit, pose));
	}

	/**
	 * Sweeps anchors and hit spots for one pose. Returns a plan only when that pose
	 * reproduces the cell perfectly; otherwise folds every accepted click into
	 * {@code best} and returns {@code null}.
	 */
	@Nullable
	private static Plan sweep(ClientLevel level, LocalPlayer player, InteractionHand hand,
			ItemStack stack, BlockPos target, BlockState wanted, List<Property<?>> props,
			List<Anchor> anchors, LookSpoof.Pose pose, Plan[] best, int[] spent) {
		for (final Anchor anchor : anchors) {
			// A plain click on this anchor would use the block instead of placing, so only
			// sneaking poses may use it.
			if (anchor.mustSneak() && !pose.sneak()) {
				continue; // this block's own right-click is intercepted - the click lands on IT
			}
			for (final Vec3 point : anchor.spots(wanted)) {
				// The count goes up before each simulation, so at most BUDGET simulations run for
				// one cell across all poses.
				if (++spent[0] > BUDGET) {
					return null;
				}
				final BlockHitResult hit = new BlockHitResult(point, anchor.face(), anchor.pos(), false);
				final Plan plan = evaluate(level, player, hand, stack, target, wanted, props, hit, pose);
				if (plan == null) {
					continue;
				}
				if (plan.perfect()) {
					return plan;
				}
				// Strict greater-than keeps the earliest plan on a tie, so the preferred pose and
				// anchor order wins.
				if (best[0] == null || plan.matched() > best[0].matched()) {
					best[0] = plan;
				}
			}
		}
		return null;
	}

	/** Simulates one (hit, pose) placement and scores the result. */
	@Nullable
	private static Plan evaluate(ClientLevel level, LocalPlayer player, InteractionHand hand,
			ItemStack stack, BlockPos target, BlockState wanted, List<Property<?>> props,
			BlockHitResult hit, LookSpoof.Pose pose) {
		final SimPlaceContext context = SimPlaceContext.of(level, player, hand, stack, hit, pose);
		// The simulated context decides which cell receives the block. A click that resolves
		// anywhere else is rejected even if the state would match.
		if (!context.getClickedPos().equals(target)) {
			return null; // clicked something else - a build would fill the wrong cell
		}
		BlockState state;
		try {
			state = context.placementState();
			if (state == null) {
				return null;
			}
			// Compare the state after rail settling, not the raw placement state.
			state = Rails.settle(level, target, state);
		} catch (final RuntimeException | LinkageError simError) {
			// Some blocks' placement definitions are not safe to simulate
			// client-side; that only rejects this attempt.
			return null;
		}
		// The simulation may yield a different block. Only the wanted block is scored.
		if (!state.is(wanted.getBlock())) {
			return null;
		}

		final List<Property<?>> missed = new ArrayList<>();
		for (final Property<?> property : props) {
			if (!sameValue(state, wanted, property)) {
				missed.add(property);
			}
		}
		// For example, 3 scored properties with 1 missed gives matched 2 and total 3.
		return new Plan(hit, pose, state, props.size() - missed.size(), props.size(), missed);
	}

	private static <T extends Comparable<T>> boolean sameValue(BlockState a, BlockState b,
			Property<T> property) {
		// A property that either state lacks counts as a match, so it is never reported as missed.
		if (!a.hasProperty(property) || !b.hasProperty(property)) {
			return true;
		}
		return a.getValue(property).equals(b.getValue(property));
	}

	/**
	 * One face to click, and whether that click would be swallowed by the block it
	 * hits.
	 *
	 * @param mustSneak the surface is interactable, so a plain right-click uses it
	 *                  instead of placing - valid only while sneaking
	 * @param seed      the face the given seed hit points at - sorted first
	 */
	private record Anchor(BlockPos pos, Direction face, boolean mustSneak, boolean seed) {

		/**
		 * Click coordinates worth trying on this face: a grid over the face when the
		 * block has hit-position-dependent properties, otherwise a single spot.
		 */
		List<Vec3> spots(BlockState wanted) {
			final List<Vec3> out = new ArrayList<>();
			final boolean across = needsFineHit(wanted);
			// With fine hits this gives a 2 by 2 grid of 4 spots. Otherwise it gives the single
			// spot (0.25, 0.25), not the face centre.
			final int n = across ? SPOT.length : 1;
			for (int u = 0; u < n; u++) {
				for (int v = 0; v < n; v++) {
					out.add(spot(SPOT[u], SPOT[v]));
				}
			}
			return out;
		}

		/** The point at face coordinates {@code (u, v)} on this anchor's face. */
		Vec3 spot(double u, double v) {
			final double x = pos.getX();
			final double y = pos.getY();
			final double z = pos.getZ();
			return switch (face.getAxis()) {
				// EAST, UP and SOUTH faces sit on the far side of the cell. For example, pos (10,
				// 64, 3), EAST, u 0.25, v 0.75 gives (11, 64.25, 3.75).
				case X -> new Vec3(x + (face == Direction.EAST ? 1 : 0), y + u, z + v);
				case Y -> new Vec3(x + u, y + (face == Direction.UP ? 1 : 0), z + v);
				case Z -> new Vec3(x + u, y + v, z + (face == Direction.SOUTH ? 1 : 0));
			};
		}

	}

	/**
	 * Whether the hit coordinate on the face can change the result: half, slab type
	 * and door hinge properties read it.
	 */
	private static boolean needsFineHit(BlockState wanted) {
		return wanted.hasProperty(BlockStateProperties.HALF)
				|| wanted.hasProperty(BlockStateProperties.SLAB_TYPE)
				|| wanted.hasProperty(BlockStateProperties.DOUBLE_BLOCK_HALF)
				|| wanted.hasProperty(BlockStateProperties.DOOR_HINGE);
	}

	/**
	 * The attach surfaces to try: the non-air neighbours' faces toward the target,
	 * then the target's own faces, sorted seed first, then those that need no sneak,
	 * then neighbours before the target itself.
	 */
	private static List<Anchor> anchors(ClientLevel level, BlockPos target, @Nullable BlockHitResult seed) {
		final List<Anchor> out = new ArrayList<>();
		final BlockState here = level.getBlockState(target);
		for (final Direction side : Direction.values()) {
			final BlockPos neighbour = target.relative(side);
			final BlockState state = level.getBlockState(neighbour);
			if (state.isAir()) {
				continue; // nothing there to click against
			}
			// the face of the neighbour that faces the target
			final Direction face = side.getOpposite();
			// The seed flag is set only when both the block and the face equal the seed hit's.
			final boolean isSeed = seed != null
					&& seed.getBlockPos().equals(neighbour) && seed.getDirection() == face;
			out.add(new Anchor(neighbour, face, Interactive.eatsRightClick(level, neighbour, state), isSeed));
		}
		for (final Direction face : Direction.values()) {
			final boolean isSeed = seed != null
					&& seed.getBlockPos().equals(target) && seed.getDirection() == face;
			out.add(new Anchor(target, face, Interactive.eatsRightClick(level, target, here), isSeed));
		}
		// List.sort is stable, so anchors with equal keys keep their Direction.values() order.
		out.sort(Comparator
				.comparing((Anchor s) -> s.seed() ? 0 : 1)
				.thenComparing(s -> s.mustSneak() ? 1 : 0)
				.thenComparing(s -> s.pos().equals(target) ? 1 : 0));
		return out;
	}

	/**
	 * The aims to consider, most-preferred first: the current aim, then (when
	 * turning is allowed) the yaw/pitch candidates in both sneak states, sorted by
	 * keeping the current sneak state, then by pitch and yaw distance from the
	 * current aim.
	 */
	private static List<LookSpoof.Pose> poses(LocalPlayer player, BlockState wanted) {
		final float yaw = player.getYRot();
		final float pitch = player.getXRot();
		final boolean sneak = player.isShiftKeyDown();

		final List<LookSpoof.Pose> out = new ArrayList<>();
		// After sorting the current pose still comes first: it has the current sneak state, zero
		// distance, and was inserted before any equal candidate.
		out.add(new LookSpoof.Pose(yaw, pitch, sneak));
		// Without turning, only the current aim is tried, in both sneak states and unsorted.
		if (!Pacing.mayTurn()) {
			// only the other sneak state
			out.add(new LookSpoof.Pose(yaw, pitch, !sneak));
			return out;
		}

		final float[] yaws = wanted.hasProperty(BlockStateProperties.ROTATION_16) ? YAW_16 : YAW_4;
		// With turning, this gives up to 16 yaws times 5 pitches times 2 sneak states, which is
		// 160 candidates plus the current pose.
		final float[] pitches = needsPitch(wanted) ? PITCH : new float[]{pitch};
		for (final float y : yaws) {
			for (final float p : pitches) {
				out.add(new LookSpoof.Pose(y, p, sneak));
				out.add(new LookSpoof.Pose(y, p, !sneak));
			}
		}
		// The sneak state ranks before angle, so keeping sneak at any angle beats flipping it at
		// the current aim.
		out.sort(Comparator
				.comparingDouble((LookSpoof.Pose pose) -> pose.sneak() == sneak ? 0 : 1)
				.thenComparingDouble(pose -> Math.abs(wrap(pose.pitch() - pitch)))
				.thenComparingDouble(pose -> Math.abs(wrap(pose.yaw() - yaw))));
		return out;
	}

	/** Whether pitch matters at all - otherwise one pitch is enough. */
	private static boolean needsPitch(BlockState wanted) {
		return wanted.hasProperty(BlockStateProperties.FACING)
				|| wanted.hasProperty(BlockStateProperties.FACING_HOPPER)
				|| wanted.hasProperty(BlockStateProperties.ATTACH_FACE)
				|| wanted.hasProperty(BlockStateProperties.VERTICAL_DIRECTION)
				|| wanted.hasProperty(BlockStateProperties.ORIENTATION)
				|| wanted.hasProperty(BlockStateProperties.AXIS)
				|| wanted.hasProperty(BlockStateProperties.BELL_ATTACHMENT)
				|| wanted.hasProperty(BlockStateProperties.HANGING);
	}

	private static double wrap(double degrees) {
		// Java's % keeps the sign of the dividend. For example, 347.5 wraps to -12.5, and -270
		// wraps to 90.
		double value = degrees % 360.0;
		if (value > 180.0) {
			value -= 360.0;
		}
		if (value < -180.0) {
			value += 360.0;
		}
		return value;
	}

}
