/*
 * Tracks Easy Place activity in static fields that belong to one client level. The fields are a
 * nesting counter for Litematica's easy-place action with its last entry time, a counter for this
 * module's own clicks, clicks waiting for a server ack, and refusal counts per cell. markClicked
 * records a click before it is sent, and onAck settles every mark whose sequence the server
 * acknowledged. onClientTick then judges the settled marks against the level on the next tick, so
 * a cell that kept its old state adds a refusal. refused reports a cell that reached REFUSAL_LIMIT
 * within the memory window.
 */
package com.meldario.layerlist.easyplace;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Util;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * What Easy Place is doing right now: whether Litematica's easy-place action is
 * running, whether a click is this module's own, and which clicks still wait for
 * the server.
 *
 * <p>A click is marked before it is sent, with the cell's state and the prediction
 * sequence the click will carry. The server's ack for that sequence settles the
 * mark; a settled mark whose cell still shows the old state counts as a refusal.
 */
@Environment(EnvType.CLIENT)
public final class AutoPlaceState {

	private AutoPlaceState() {
	}

	/** Refusals at one cell after which it is left alone. */
	private static final int REFUSAL_LIMIT = 3;

	/** How long refusals at a cell are remembered after the last one. */
	private static final long REFUSAL_MEMORY_MS = 30_000L;

	/** Marks older than this are dropped, acked or not. */
	private static final long MARK_MAX_MS = 5_000L;

	/** At most this many marks are kept; the oldest go first. */
	private static final int MARK_LIMIT = 256;

	/** Stands for "never" in the time stamps. */
	private static final long NEVER = Long.MIN_VALUE;

	/** One click awaiting the server. */
	private static final class Mark {
		/**
		 * Compared by identity, which works because the game keeps one shared instance per block
		 * state.
		 */
		final BlockState before;
		/**
		 * Util.getMillis() time of the mark, used by the pending window and by the MARK_MAX_MS
		 * expiry.
		 */
		final long at;
		/**
		 * The sequence the click is expected to carry, or Predictions.NONE when no current
		 * sequence was known at mark time.
		 */
		final int sequence;
		/**
		 * Set by onAck; a settled mark is judged on the next tick, or sooner when another click at
		 * the same cell replaces it.
		 */
		boolean settled;

		Mark(final BlockState before, final long at, final int sequence) {
			this.before = before;
			this.at = at;
			this.sequence = sequence;
		}
	}

	/** Refusals counted at one cell. */
	private static final class Refusal {
		/**
		 * Refusals since the cell last changed; refused() turns true once this reaches
		 * REFUSAL_LIMIT.
		 */
		int count;
		/**
		 * Time of the latest refusal; the entry is dropped once REFUSAL_MEMORY_MS have passed
		 * after it.
		 */
		long last;
	}

	/** Nesting depth of Litematica's easy-place action. */
	private static int depth;

	/** When the easy-place action was last entered. */
	private static long lastEnter = NEVER;

	/** Nesting depth of this module's own clicks. */
	private static int own;

	/** Pending clicks by cell, oldest first. */
	private static final Map<BlockPos, Mark> MARKS = new LinkedHashMap<>();

	/**
	 * Refusal counts by cell; an entry goes away when a judged click finds the cell changed, when
	 * it ages out, or on reset.
	 */
	private static final Map<BlockPos, Refusal> REFUSALS = new HashMap<>();

	/** The level the state belongs to. */
	@Nullable
	private static ClientLevel levelOf;

	/** Litematica's easy-place action starts. */
	public static void enter() {
		depth++;
		// The time stamp keeps isAutomated true for a window after the action has ended.
		lastEnter = Util.getMillis();
	}

	/** Litematica's easy-place action ends; an exit without an enter does nothing. */
	public static void exit() {
		// The guard keeps depth from going negative, including after onClientTick has forced it to
		// 0 mid-action.
		if (depth > 0) {
			depth--;
		}
	}

	/**
	 * Whether easy place is in use: inside its action, or entered no more than
	 * {@code windowMs} ago.
	 */
	public static boolean isAutomated(int windowMs) {
		// The NEVER check avoids subtracting Long.MIN_VALUE, which would overflow; with windowMs
		// 200 and an entry 150 ms ago, 150 <= 200 gives true.
		return depth > 0 || (lastEnter != NEVER && Util.getMillis() - lastEnter <= windowMs);
	}

	/** Whether the click now under way comes from inside Litematica's easy-place action. */
	public static boolean ourClick() {
		return depth > 0;
	}

	/** Whether the click now under way is one of this module's own (see {@link #ownClick}). */
	public static boolean isOwnClick() {
		return own > 0;
	}

	/** Runs {@code body} as this module's own click and returns its result. */
	public static <T> T ownClick(Supplier<T> body) {
		// A counter rather than a flag, so nested ownClick calls stay "own" until the outermost
		// returns; finally rebalances it even when body throws.
		own++;
		try {
			return body.get();
		} finally {
			own--;
		}
	}

	/**
	 * Records a click at {@code pos} that is about to be sent, with the state the
	 * cell shows before it.
	 */
	public static void markClicked(BlockPos pos, BlockState current) {
		// The position is made immutable so a mutable position used as a map key cannot change
		// later.
		final BlockPos key = pos.immutable();
		// Removing first moves the cell to the end of the insertion order, so a repeated click
		// counts as the newest mark.
		final Mark old = MARKS.remove(key);
		// A settled mark not yet judged is judged now, against the state the new click starts from.
		if (old != null && old.settled) {
			judge(key, old, current);
		}
		// The click about to go out starts the next prediction, so it carries the following sequence.
		final int now = Predictions.current();
		// With a current sequence of 41, the mark gets 42; an unknown current stays NONE, and such
		// a mark is settled by any ack.
		final int sequence = now == Predictions.NONE ? Predictions.NONE : now + 1;
		MARKS.put(key, new Mark(current, Util.getMillis(), sequence));
		// Trims from the oldest end; with 257 marks, the first one inserted is dropped without
		// being judged.
		final Iterator<Mark> it = MARKS.values().iterator();
		while (MARKS.size() > MARK_LIMIT && it.hasNext()) {
			it.next();
			it.remove();
		}
	}

	/**
	 * Whether a click at {@code pos} younger than {@code windowMs} still waits for
	 * the server: its ack has not come and, when its sequence is unknown, the cell
	 * still shows the state it had before the click.
	 */
	public static boolean isConfirmationPending(BlockPos pos, BlockState worldState, int windowMs) {
		// A zero or negative window turns the wait off entirely.
		if (windowMs <= 0) {
			return false;
		}
		final Mark mark = MARKS.get(pos);
		// A mark older than the window no longer blocks, though it stays stored until it is
		// settled or MARK_MAX_MS passes.
		if (mark == null || mark.settled || Util.getMillis() - mark.at > windowMs) {
			return false;
		}
		// With a known sequence, only the ack ends the wait; without one, a cell that has already
		// changed counts as confirmed.
		return mark.sequence != Predictions.NONE || worldState == mark.before;
	}

	/**
	 * The server acknowledged every prediction up to {@code sequence}. A mark made
	 * without a known sequence is settled by the first ack after it.
	 */
	public static void onAck(int sequence) {
		// Judged on the next tick: the level shows the server's states only once the ack is handled.
		for (final Mark mark : MARKS.values()) {
			// Acks are cumulative: an ack of 45 settles marks 42 and 45 but not 46.
			if (mark.sequence == Predictions.NONE || mark.sequence <= sequence) {
				mark.settled = true;
			}
		}
	}

	/** Whether the server refused clicks at {@code pos} too often. */
	public static boolean refused(BlockPos pos) {
		final Refusal refusal = REFUSALS.get(pos);
		return refusal != null && refusal.count >= REFUSAL_LIMIT;
	}

	/**
	 * Judges settled marks, drops old marks and refusals, and resets everything when
	 * the level changes. A depth left over at the end of a tick came from an action
	 * that threw; it is reset.
	 */
	public static void onClientTick(Minecraft mc) {
		final ClientLevel level = mc.level;
		// Any change of the level object, including to or from null, clears marks and refusals,
		// because their positions belong to the old world.
		if (level != levelOf) {
			levelOf = level;
			reset();
		}
		// lastEnter is kept, so isAutomated stays true for its window after this reset.
		depth = 0;
		if (level == null) {
			return;
		}
		final long now = Util.getMillis();
		final Iterator<Map.Entry<BlockPos, Mark>> marks = MARKS.entrySet().iterator();
		while (marks.hasNext()) {
			final Map.Entry<BlockPos, Mark> e = marks.next();
			final Mark mark = e.getValue();
			// Settled marks are judged against the level as it stands now and then removed;
			// unsettled ones live at most MARK_MAX_MS.
			if (mark.settled) {
				judge(e.getKey(), mark, level.getBlockState(e.getKey()));
				marks.remove();
			} else if (now - mark.at > MARK_MAX_MS) {
				marks.remove();
			}
		}
		// Once forgotten, a refused cell is tried again.
		REFUSALS.values().removeIf(r -> now - r.last > REFUSAL_MEMORY_MS);
	}

	/** A cell that kept its old state was refused; a changed cell clears its refusals. */
	private static void judge(BlockPos pos, Mark mark, BlockState stateNow) {
		// Any other state, even another state of the same block, counts as accepted and clears the
		// count.
		if (stateNow != mark.before) {
			REFUSALS.remove(pos);
			return;
		}
		final Refusal refusal = REFUSALS.computeIfAbsent(pos, p -> new Refusal());
		// The third unchanged judgement at a cell gives a count of 3, which makes refused() true.
		refusal.count++;
		refusal.last = Util.getMillis();
		EpDebug.say("сервер отказал " + EpDebug.at(pos) + " (" + refusal.count + " из " + REFUSAL_LIMIT + ")");
	}

	/**
	 * The own counter is left alone here; ownClick's finally always brings it back to zero.
	 */
	private static void reset() {
		depth = 0;
		lastEnter = NEVER;
		MARKS.clear();
		REFUSALS.clear();
	}
}
