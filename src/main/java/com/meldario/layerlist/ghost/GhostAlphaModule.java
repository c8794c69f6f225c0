package com.meldario.layerlist.ghost;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;

/**
 * Detects the standalone <b>ghostalpha</b> mod through a plain loader query
 * on its mod id.
 */
@Environment(EnvType.CLIENT)
public final class GhostAlphaModule
{
	private GhostAlphaModule() {}

	/** The standalone mod's id. */
	public static final String STANDALONE_MOD_ID = "ghostalpha";

	/** Whether the standalone mod is installed. */
	public static boolean standalonePresent()
	{
		// Queried on every call, not cached; LeanInnerSides.active() asks this each time it runs.
		return FabricLoader.getInstance().isModLoaded(STANDALONE_MOD_ID);
	}
}
