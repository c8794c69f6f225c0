package com.meldario.layerlist.easyplace;

import com.meldario.layerlist.config.LayerListConfigs;

import java.util.function.Supplier;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;

import org.jetbrains.annotations.Nullable;

/**
 * Sends a turned pose one tick ahead in the movement packet, so that following
 * clicks wanting the same aim can ride it with only the sneak state spoofed,
 * instead of each click announcing its own turn.
 *
 * <p>A held pose is dropped when automated building stops, the attack key is held,
 * or no click rode it for a few ticks. When a deferred pose is not sent in time,
 * the feature turns itself off for a while and clicks fall back to the per-click
 * spoof.
 */
@Environment(EnvType.CLIENT)
public final class PoseAhead {

	private PoseAhead() {
	}

	/** The deferred pose waiting to go out with the next movement packet. */
	@Nullable
	private static LookSpoof.Pose wanted;

	/** What was last sent - clicks with the same aim ride it. */
	@Nullable
	private static LookSpoof.Pose sent;

	/** Ticks since the last click used the held pose. */
	private static int idle;

	/** How many ticks a held pose survives without a click riding it. */
	private static final int HOLD_TICKS = 4;

	/** How many ticks a deferred pose may wait for its packet. */
	private static final int WAIT_LIMIT = 2;

	/** How long the feature stays off after a deferred pose was not sent. */
	private static final int STALL_TICKS = 40;

	/** Remaining stall, counted down every tick. */
	private static int stalled;

	/** Ticks an unsent deferred pose has been held across. */
	private static int waiting;

	public static boolean enabled() {
		// a recent undelivered deferral keeps this off until the stall runs out
		return stalled <= 0
				&& LayerListConfigs.EP_POSE_AHEAD.getBooleanValue()
				&& Pacing.mayTurn();
	}

	/**
	 * Takes over an aim that differs from the player's current one and has not been
	 * sent yet, holding it for the next movement packet.
	 *
	 * @return {@code true} when the aim is held instead of applied now
	 */
	public static boolean deferring(LocalPlayer player, LookSpoof.Pose pose) {
		// Nothing is deferred when the aim is already the player's own or has already been sent.
		if (!enabled() || sameAim(LookSpoof.Pose.of(player), pose) || ready(pose)) {
			return false;
		}
		// A newer deferral replaces any held one and restarts both the idle and wait counts.
		wanted = pose;
		idle = 0;
		waiting = 0;
		return true;
	}

	/**
	 * @return whether {@code pose} has the same aim as the pose already sent
	 */
	public static boolean ready(LookSpoof.Pose pose) {
		// Only yaw and pitch are compared, which is why a ready pose needs just the sneak state
		// spoofed.
		return sent != null && sameAim(sent, pose);
	}

	/**
	 * Runs {@code body} under {@code pose}: through {@link LookSpoof#sneakOnly} when
	 * the aim was already sent, otherwise through {@link LookSpoof#announced}.
	 *
	 * @return the body's result
	 */
	public static <T> T applied(LocalPlayer player, LookSpoof.Pose pose, Supplier<T> body) {
		// Riding the sent aim counts as use, so idle resets only on this path.
		if (!enabled() || !ready(pose)) {
			return LookSpoof.announced(player, pose, body);
		}
		idle = 0;
		return LookSpoof.sneakOnly(player, pose, body);
	}

	/**
	 * The pose to put into the outgoing movement packet.
	 *
	 * @return the deferred pose, else the last sent one; {@code null} when disabled
	 */
	@Nullable
	public static LookSpoof.Pose forPacket() {
		if (!enabled()) {
			return null;
		}
		// With nothing deferred, the last sent aim keeps going out, so later clicks can still ride
		// it.
		return wanted != null ? wanted : sent;
	}

	/** Records the pose that went out in a movement packet. */
	public static void packetSent(LookSpoof.Pose pose) {
		sent = pose;
		// A sent pose replaces whatever was held.
		wanted = null;
	}

	/**
	 * Counts down the stall, gives up on a deferred pose that was not sent within
	 * {@link #WAIT_LIMIT} ticks, and drops held state once building stops, attack is
	 * held or no click used it for {@link #HOLD_TICKS} ticks.
	 */
	public static void onClientTick(Minecraft mc) {
		if (stalled > 0) {
			stalled--;
		}
		// waiting starts at 0 when a pose is deferred. On the third tick without a packet it
		// reaches 3, which is past WAIT_LIMIT.
		if (wanted != null && ++waiting > WAIT_LIMIT) {
			// The deferred pose never went out - fall back to the per-click spoof for a while.
			EpDebug.say("\u043f\u043e\u0437\u0430 \u043d\u0430 \u0442\u0438\u043a \u0432\u043f\u0435\u0440\u0451\u0434: \u043f\u0430\u043a\u0435\u0442 \u0434\u0432\u0438\u0436\u0435\u043d\u0438\u044f \u043d\u0435 \u0443\u0448\u0451\u043b, \u043e\u0442\u043a\u0430\u0442 \u043a \u043e\u0431\u044b\u0447\u043d\u043e\u0439 \u043f\u043e\u0434\u043c\u0435\u043d\u0435");
			clear();
			// While stalled, enabled() is false, so forPacket returns null and applied always
			// announces.
			stalled = STALL_TICKS;
			return;
		}
		// With nothing held, idle is not counted.
		if (sent == null && wanted == null) {
			return;
		}
		final boolean building = AutoPlaceState.isAutomated(
				LayerListConfigs.EP_AUTOMATION_WINDOW.getIntegerValue());
		final boolean attacking = mc.options != null && mc.options.keyAttack.isDown();
		// With HOLD_TICKS 4, held state is dropped on the fifth consecutive tick without a click
		// riding it.
		if (!building || attacking || ++idle > HOLD_TICKS) {
			clear();
		}
	}

	/** Drops all held state. */
	public static void clear() {
		wanted = null;
		sent = null;
		idle = 0;
		waiting = 0;
	}

	private static boolean sameAim(LookSpoof.Pose a, LookSpoof.Pose b) {
		// Exact float comparison: any difference in yaw or pitch counts as a new aim, and sneak is
		// ignored.
		return a.yaw() == b.yaw() && a.pitch() == b.pitch();
	}

}
