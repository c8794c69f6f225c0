/*
 * Packed 0xAARRGGBB colours and pixel layout constants are shared by the UI drawing code. alpha
 * and mix derive hover, disabled and selection tints from these bases at render time, with their
 * factor clamped to 0..1 by clamp.
 */
package com.meldario.layerlist.ui;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Centralised colours plus layout constants shared by the screens in the UI package.
 */
@Environment(EnvType.CLIENT)
public final class Theme {
    // ---- Surfaces (0xAARRGGBB) ------------------------------------------
    public static final int BG = 0xE0101012;
    public static final int PANEL = 0xE61B1B1F;
    public static final int PANEL_DEEP = 0xF0121215;
    public static final int EDGE = 0x29FFFFFF;
    public static final int EDGE_SOFT = 0x1AFFFFFF;
    public static final int ROW = 0x12FFFFFF;
    public static final int ROW_HOVER = 0x24FFFFFF;
    public static final int ROW_DEEP = 0x40000000;

    // ---- Ink -------------------------------------------------------------
    public static final int TEXT = 0xFFFFFFFF;
    public static final int MUTED = 0x99FFFFFF;
    public static final int FAINT = 0x57FFFFFF;
    public static final int OFF = 0x40FFFFFF;

    // ---- Accents ---------------------------------------------------------
    public static final int GREEN = 0xFF4ADE80;
    public static final int GREEN_FILL = 0x2B4ADE80;
    public static final int GREEN_EDGE = 0x8C4ADE80;
    public static final int BLUE = 0xFF7AA8F5;
    public static final int BLUE_FILL = 0x387AA8F5;
    public static final int BLUE_EDGE = 0x8C7AA8F5;
    public static final int RED = 0xFFF87171;
    public static final int ORANGE = 0xFFFB923C;
    public static final int YELLOW = 0xFFFACC15;
    public static final int CYAN = 0xFF67E8F9;

    // ---- Layout ----------------------------------------------------------
    public static final int PAD = 10;
    public static final int GAP = 4;
    /** Default row height. */
    public static final int ROW_H = 18;
    public static final int RADIUS = 5;
    public static final int RADIUS_BIG = 8;

    private Theme() {
    }

    /** Scales a color's alpha by {@code alpha} (0f–1f). */
    public static int alpha(int color, float alpha) {
        // The unsigned shift keeps the sign bit from spreading into the alpha byte. For example,
        // an alpha byte of 0xFF scaled by 0.5 gives 127 (0x7F), and the RGB bytes are kept
        // unchanged.
        int a = (int) (((color >>> 24) & 0xFF) * clamp(alpha));
        return (a << 24) | (color & 0x00FFFFFF);
    }

    /** Linear blend of two colors. */
    public static int mix(int from, int to, float t) {
        float k = clamp(t);
        int result = 0;
        // Each of the four channels, alpha included, is interpolated separately over shifts 0, 8,
        // 16 and 24. The clamped factor keeps each channel within 0..255, and truncation rounds
        // down: 0 to 255 at t = 0.5 gives 127.
        for (int shift = 0; shift <= 24; shift += 8) {
            int a = (from >>> shift) & 0xFF;
            int b = (to >>> shift) & 0xFF;
            result |= ((int) (a + (b - a) * k)) << shift;
        }
        return result;
    }

    private static float clamp(float v) {
        // Out-of-range factors snap to the nearest bound, so callers may pass unchecked products
        // such as hv * 0.8f.
        return v < 0f ? 0f : (v > 1f ? 1f : v);
    }
}
