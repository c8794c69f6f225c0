package com.meldario.layerlist.compat;

import com.meldario.layerlist.config.LayerListConfigs;
import com.meldario.layerlist.zonefocus.ZoneFocusOptions;

import fi.dy.masa.malilib.config.IConfigBase;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.jetbrains.annotations.Nullable;

/**
 * Narrow bridge to the ZoneFocus module: option lookup by name and saving the own config.
 */
@Environment(EnvType.CLIENT)
public final class ZoneFocusBridge
{
    /**
     * Static helpers only; never instantiated.
     */
    private ZoneFocusBridge() {}

    /** Returns the ZoneFocus option with the given name, or null if there is none. */
    public static @Nullable IConfigBase option(String name)
    {
        for (IConfigBase config : ZoneFocusOptions.OPTIONS)
        {
            // Names are matched exactly and case-sensitively in OPTIONS order, and the first match
            // wins, so option names must stay unique.
            if (config.getName().equals(name)) return config;
        }

        return null;
    }

    /** Saves LayerList's config, which includes the ZoneFocus options. */
    public static void saveOwn()
    {
        new LayerListConfigs().save();
    }
}
