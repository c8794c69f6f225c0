/*
 * Spaces Easy Place clicks in time. mark stamps each paced click, and tooSoon stays true until one
 * interval at the configured rate has passed. Before the first mark nothing is too soon.
 */
package com.meldario.layerlist.easyplace;

import com.meldario.layerlist.config.LayerListConfigs;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.util.Util;

/**
 * The pace of Easy Place clicks ({@link LayerListConfigs#EP_PLACE_RATE} blocks per
 * second) and whether clicks may turn the reported look
 * ({@link LayerListConfigs#EP_NO_TURN}).
 */
@Environment(EnvType.CLIENT)
public final class Pacing {

	private Pacing() {
	}

	/** Whether {@link #mark} was ever called. */
	private static boolean marked;

	/** When the last paced click went out. */
	private static long lastMs;

	/** Whether less than one click interval has passed since the last {@link #mark}. */
	public static boolean tooSoon() {
		// At a rate of 4 the interval is 250 ms, so a click 180 ms after the last mark is too
		// soon.
		return marked && Util.getMillis() - lastMs < intervalMs();
	}

	/** Stamps a paced click now. */
	public static void mark() {
		marked = true;
		lastMs = Util.getMillis();
	}

	/** Whether a click may report a look other than the player's. */
	public static boolean mayTurn() {
		return !LayerListConfigs.EP_NO_TURN.getBooleanValue();
	}

	/** Milliseconds per click at the set rate: 10 blocks per second give 100. */
	private static long intervalMs() {
		// Rates below 1 count as 1, giving 1000 ms and no division by zero; integer division
		// rounds down, so a rate of 3 gives 333 ms.
		return 1000L / Math.max(1, LayerListConfigs.EP_PLACE_RATE.getIntegerValue());
	}
}
