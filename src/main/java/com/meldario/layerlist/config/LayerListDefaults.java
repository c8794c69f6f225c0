/*
 * Keeps the HUD default values and the reset routines that copy them, along with every option
 * default, back into the shared statics of LayerListConfigs.
 */
package com.meldario.layerlist.config;

import com.meldario.layerlist.zonefocus.ZoneFocusOptions;

import fi.dy.masa.malilib.config.IConfigBase;
import fi.dy.masa.malilib.config.IConfigResettable;
import fi.dy.masa.malilib.config.options.ConfigHotkey;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public final class LayerListDefaults {
    public static final boolean HUD_ENABLED = true;
    public static final int HUD_POS_X = 4;
    public static final int HUD_POS_Y = 4;

    private LayerListDefaults() {}

    /**
     * Resets options, hotkeys, the HUD fields and the Zone Focus settings, then saves immediately.
     */
    public static void resetEverything() {
        for (IConfigBase config : LayerListConfigs.OPTIONS) {
            // Entries that do not implement IConfigResettable are skipped rather than failing the
            // loop.
            if (config instanceof IConfigResettable resettable)
                resettable.resetToDefault();
        }

        for (ConfigHotkey hotkey : LayerListConfigs.HOTKEYS) {
            hotkey.resetToDefault();
        }

        LayerListConfigs.HUD_ENABLED = HUD_ENABLED;

        LayerListConfigs.HUD_POS_X = HUD_POS_X;
        LayerListConfigs.HUD_POS_Y = HUD_POS_Y;
        ZoneFocusOptions.resetEverything();

        // A throwaway instance is enough because save only touches static state.
        new LayerListConfigs().save();
    }

    /**
     * Turns the custom position off and restores the default coordinates without saving, so the
     * change lasts only until the next save or load.
     */
    public static void clearCustomPosition() {
        LayerListConfigs.HUD_CUSTOM_POSITION.setBooleanValue(false);
        LayerListConfigs.HUD_POS_X = HUD_POS_X;
        LayerListConfigs.HUD_POS_Y = HUD_POS_Y;
    }
}
