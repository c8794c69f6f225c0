package com.meldario.layerlist.ghost;

import com.meldario.layerlist.config.LayerListConfigs;

import fi.dy.masa.litematica.config.Configs;
import fi.dy.masa.litematica.util.SchematicWorldRefresher;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * The lean mode for inner-side drawing of translucent ghost blocks. It applies
 * only while Litematica's translucent rendering and translucent inner sides
 * options are on, and steps back when the standalone ghostalpha mod is
 * installed.
 */
@Environment(EnvType.CLIENT)
public final class LeanInnerSides
{
	private LeanInnerSides() {}

	/**
	 * Whether the lean mode is currently in charge; false whenever the
	 * standalone ghostalpha mod is installed or a config cannot be read.
	 */
	public static boolean active()
	{
		try
		{
			// The standalone check comes first, so while that mod is installed the config options
			// are never read.
			return !GhostAlphaModule.standalonePresent()
					&& LayerListConfigs.GHOST_LEAN_INNER_SIDES.getBooleanValue()
					&& Configs.Visuals.RENDER_BLOCKS_AS_TRANSLUCENT.getBooleanValue()
					&& Configs.Visuals.RENDER_TRANSLUCENT_INNER_SIDES.getBooleanValue();
		}
		catch (final RuntimeException | LinkageError e)
		{
			return false;
		}
	}

	/**
	 * Rebuilds the schematic renderers through Litematica's own refresher;
	 * failures are ignored.
	 */
	public static void refreshRenderers()
	{
		try
		{
			// LinkageError is caught too, so a missing Litematica class or method leaves the
			// renderers as they are.
			SchematicWorldRefresher.INSTANCE.updateAll();
		}
		catch (final RuntimeException | LinkageError ignored)
		{
		}
	}
}
