package com.meldario.layerlist.easyplace;

import com.meldario.layerlist.mixin.IMixinClientLevel;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;

/**
 * Read access to the client's block-update prediction sequence.
 *
 * <p>Reads the current sequence of the client level's
 * {@link net.minecraft.client.multiplayer.prediction.BlockStatePredictionHandler}
 * through the {@link IMixinClientLevel} accessor.
 */
@Environment(EnvType.CLIENT)
public final class Predictions {

	/** {@link #current} when no world is loaded or the sequence cannot be read. */
	public static final int NONE = -1;

	private Predictions() {
	}

	/**
	 * @return the current prediction sequence, or {@link #NONE} when no world is
	 * loaded or the prediction handler cannot be read
	 */
	public static int current() {
		final ClientLevel level = Minecraft.getInstance().level;
		// Without a loaded level there is no prediction handler to read.
		if (level == null) {
			return NONE;
		}
		try {
			// LinkageError is caught as well, so an accessor that fails to resolve yields NONE
			// instead of crashing.
			return ((IMixinClientLevel) level).layerlist$predictions().currentSequence();
		} catch (final RuntimeException | LinkageError readFailure) {
			// the accessor failed on this client; report no sequence
			return NONE;
		}
	}

}
