package com.meldario.layerlist.ghost;

import fi.dy.masa.litematica.config.Configs;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * The one knob for ghost-block transparency: a single 0-100 percentage where
 * 0 means normal opaque rendering and 100 fully transparent.
 *
 * It drives Litematica's translucent ghost rendering through its config
 * setters: the ghost alpha value and the translucent-rendering toggle.
 */
@Environment(EnvType.CLIENT)
public final class GhostAlpha
{
	private GhostAlpha() {}

	/** The highest transparency percentage. */
	public static final int FULL = 100;

	/** The current transparency percentage (0 = opaque, 100 = fully transparent). */
	public static int transparency()
	{
		// translucent rendering off means ghosts are drawn opaque
		if (!Configs.Visuals.RENDER_BLOCKS_AS_TRANSLUCENT.getBooleanValue())
		{
			return 0;
		}
		// Alpha is opacity from 0 to 1, inverted here into a percentage, so alpha 0.25 reads as
		// 75. The clamp keeps an out-of-range alpha within 0-100.
		return clamp(FULL - (int) Math.round(Configs.Visuals.GHOST_BLOCK_ALPHA.getDoubleValue() * 100.0));
	}

	/**
	 * Sets and applies a percentage (0-100): 0 turns translucent rendering off,
	 * anything else sets the alpha and turns translucent rendering on.
	 */
	public static void setTransparency(final int value)
	{
		final int wanted = clamp(value);
		// Zero only switches translucency off and leaves the stored alpha untouched.
		if (wanted <= 0)
		{
			Configs.Visuals.RENDER_BLOCKS_AS_TRANSLUCENT.setBooleanValue(false);
		}
		else
		{
			// Converts the percentage back to alpha: 30 becomes 0.70, and 100 becomes 0.0.
			Configs.Visuals.GHOST_BLOCK_ALPHA.setDoubleValue((FULL - wanted) / 100.0);
			Configs.Visuals.RENDER_BLOCKS_AS_TRANSLUCENT.setBooleanValue(true);
		}
	}

	/**
	 * Nudges transparency by a delta, clamped to 0-100, and saves the configs.
	 */
	public static int nudge(final int delta)
	{
		// While translucency is off, the current value reads 0, so a nudge of +5 starts from 0 and
		// yields 5.
		final int value = clamp(transparency() + delta);
		setTransparency(value);
		// setTransparency does not save; only nudge writes the file.
		save();
		return value;
	}

	/** Whether ghost blocks are currently drawn translucent. */
	public static boolean isTranslucent()
	{
		return transparency() > 0;
	}

	/**
	 * Whether Litematica's rendering, schematic rendering or schematic block
	 * rendering is switched off.
	 */
	public static boolean ghostsHidden()
	{
		return !Configs.Visuals.ENABLE_RENDERING.getBooleanValue()
				|| !Configs.Visuals.ENABLE_SCHEMATIC_RENDERING.getBooleanValue()
				|| !Configs.Visuals.ENABLE_SCHEMATIC_BLOCKS.getBooleanValue();
	}

	/**
	 * Restores Litematica's defaults for the ghost alpha, translucent rendering,
	 * translucent inner sides and translucent resorting options.
	 */
	public static void resetToDefault()
	{
		Configs.Visuals.GHOST_BLOCK_ALPHA.resetToDefault();
		Configs.Visuals.RENDER_BLOCKS_AS_TRANSLUCENT.resetToDefault();
		Configs.Visuals.RENDER_TRANSLUCENT_INNER_SIDES.resetToDefault();
		Configs.Visuals.RENDER_ENABLE_TRANSLUCENT_RESORTING.resetToDefault();
	}

	/** Saves Litematica's config file immediately; failures are ignored. */
	public static void save()
	{
		try
		{
			Configs.saveToFile();
		}
		catch (final RuntimeException | LinkageError ignored)
		{
		}
	}

	private static int clamp(final int value)
	{
		return Math.max(0, Math.min(FULL, value));
	}
}
