/*
 * Decides whether the built-in ZoneFocus code runs, reading the loader and config on each call.
 */
package com.meldario.layerlist.zonefocus;

import com.meldario.layerlist.config.LayerListConfigs;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;

/**
 * Built-in ZoneFocus module. It stays inactive while the standalone ZoneFocus mod is loaded.
 */
@Environment(EnvType.CLIENT)
public final class ZoneFocusModule
{
    public static final String STANDALONE_MOD_ID = "zonefocus";

    private ZoneFocusModule() {}

    public static boolean standalonePresent()
    {
        return FabricLoader.getInstance().isModLoaded(STANDALONE_MOD_ID);
    }

    /**
     * The standalone check comes first, so ZF_ENABLED is consulted only when that mod is absent;
     * config changes take effect on the next call.
     */
    public static boolean isActive()
    {
        return !standalonePresent() && LayerListConfigs.ZF_ENABLED.getBooleanValue();
    }
}
