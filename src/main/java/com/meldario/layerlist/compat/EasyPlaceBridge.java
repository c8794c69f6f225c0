package com.meldario.layerlist.compat;

import com.meldario.layerlist.config.LayerListConfigs;

import fi.dy.masa.malilib.config.IConfigBase;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.jetbrains.annotations.Nullable;

/**
 * Resolves Easy Place option references and persists them.
 */
@Environment(EnvType.CLIENT)
public final class EasyPlaceBridge
{
    private EasyPlaceBridge() {}

    /** Resolves an option by name among the Easy Place options. */
    @Nullable
    public static IConfigBase option(String name)
    {
        for (IConfigBase config : LayerListConfigs.EP_OPTIONS)
        {
            // Names are compared exactly and case-sensitively, and the first match wins; an
            // unknown name yields null.
            if (config.getName().equals(name)) return config;
        }
        return null;
    }

    /** Saves LayerListMod's own config file. */
    public static void saveOwn()
    {
        // A new instance performs the save; none is kept.
        new LayerListConfigs().save();
    }
}
