/*
 * Pure helpers with no state: clamping, and changes to a packed ARGB colour that scale one part
 * while leaving the other bits as they were.
 */
package com.meldario.layerlist.shaded.ui;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Small math and colour helpers shared by the settings widgets.
 */
@Environment(EnvType.CLIENT)
public final class Ui {
    private Ui() {
    }

    /** {@code v} limited to {@code [min,max]}; callers pass {@code min <= max}. */
    public static int clamp(int v, int min, int max) {
        return v < min ? min : v > max ? max : v;
    }

    /** {@code v} limited to {@code [0,1]}. */
    public static float clamp01(float v) {
        return v < 0f ? 0f : v > 1f ? 1f : v;
    }

    /**
     * {@code argb} with its alpha byte scaled by {@code factor} (clamped to [0,1]) and truncated;
     * RGB kept. Example: {@code alpha(0x80FFFFFF, 0.5f)} gives {@code 0x40FFFFFF}.
     */
    public static int alpha(int argb, float factor) {
        // The unsigned shift keeps a high alpha such as 0x80 positive; a signed shift would bring
        // the sign bit down and give a negative alpha.
        int a = (int) ((argb >>> 24) * clamp01(factor));
        return (a << 24) | (argb & 0x00FFFFFF);
    }

    /**
     * {@code argb} with each colour channel scaled by {@code 1 - amount} (clamped to [0,1]);
     * alpha kept. Used for the pressed look.
     */
    public static int darken(int argb, float amount) {
        // Example: darken(0xFF804020, 0.5f) keeps half of each channel, giving 0xFF402010;
        // fractions are truncated, so a channel of 0x01 becomes 0.
        float keep = 1f - clamp01(amount);
        int r = (int) (((argb >> 16) & 0xFF) * keep);
        int g = (int) (((argb >> 8) & 0xFF) * keep);
        int b = (int) ((argb & 0xFF) * keep);
        return (argb & 0xFF000000) | (r << 16) | (g << 8) | b;
    }
}
