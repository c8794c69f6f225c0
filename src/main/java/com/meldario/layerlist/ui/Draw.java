/*
 * Rounded shapes, progress bars, tags, pixel icons and text layout are all built from plain
 * rectangle fills on a GuiContext, and every fill goes through rect. The rounded shapes clamp
 * their radius with radius() and take per-row corner insets from INSETS. card combines round and
 * roundEdge, and panel, chip and tooltip-like surfaces build on it. The text helpers measure with
 * Font.width to space, truncate or right-align strings.
 */
package com.meldario.layerlist.ui;

import fi.dy.masa.malilib.render.GuiContext;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.gui.Font;

/** Drawing primitives built on GuiContext fills. */
@Environment(EnvType.CLIENT)
public final class Draw {
    /** Horizontal inset (from the left edge) for each row of a quarter circle, indexed by radius. */
    private static final int[][] INSETS = {
            {}, {0}, {1, 0}, {2, 1, 0}, {2, 1, 0, 0}, {3, 2, 1, 0, 0},
            {3, 2, 1, 1, 0, 0}, {4, 2, 1, 1, 0, 0, 0}, {4, 3, 2, 1, 1, 0, 0, 0},
    };

    private Draw() {
    }

    public static void rect(GuiContext ctx, int x, int y, int w, int h, int color) {
        // Zero or negative sizes draw nothing, so callers can pass derived sizes such as w - inset
        // * 2 or h - r * 2 without checking them first.
        if (w <= 0 || h <= 0) {
            return;
        }
        ctx.fill(x, y, x + w, y + h, color);
    }

    /** Filled rounded rectangle; radius is clamped to what fits. */
    public static void round(GuiContext ctx, int x, int y, int w, int h, int radius, int color) {
        // For example, a radius of 8 on a 20x10 box clamps to min(10, 5) = 5.
        int r = radius(radius, w, h);
        if (r == 0) {
            rect(ctx, x, y, w, h, color);
            return;
        }
        int[] insets = INSETS[r];
        // Each of the r top rows, and its mirrored bottom row, is narrowed by that row's inset on
        // both sides.
        for (int j = 0; j < r; j++) {
            int inset = insets[j];
            rect(ctx, x + inset, y + j, w - inset * 2, 1, color);
            rect(ctx, x + inset, y + h - 1 - j, w - inset * 2, 1, color);
        }
        // The middle band of h - 2r rows is drawn at full width between the two corner zones.
        rect(ctx, x, y + r, w, h - r * 2, color);
    }

    /** One-pixel rounded outline. */
    public static void roundEdge(GuiContext ctx, int x, int y, int w, int h, int radius, int color) {
        int r = radius(radius, w, h);
        // Square outline: the side edges start at y + 1 and run h - 2 rows, so they do not redraw
        // the top and bottom rows.
        if (r == 0) {
            rect(ctx, x, y, w, 1, color);
            rect(ctx, x, y + h - 1, w, 1, color);
            rect(ctx, x, y + 1, 1, h - 2, color);
            rect(ctx, x + w - 1, y + 1, 1, h - 2, color);
            return;
        }
        int[] insets = INSETS[r];
        // Row at which the vertical sides begin: the first row whose inset is 0. When row 0
        // already has inset 0 (r = 1), the sides start at the top.
        int straight = insets[0] == 0 ? 0 : firstZero(insets);
        // The top and bottom edges run only between the corner zones, from x + r to x + w - r.
        rect(ctx, x + r, y, w - r * 2, 1, color);
        rect(ctx, x + r, y + h - 1, w - r * 2, 1, color);
        rect(ctx, x, y + straight, 1, h - straight * 2, color);
        rect(ctx, x + w - 1, y + straight, 1, h - straight * 2, color);
        for (int j = 0; j < r; j++) {
            int inset = insets[j];
            // The segment for row j spans from this row's inset to the previous row's inset. For
            // row 0 the previous value is r, which joins the corner to the start of the top edge.
            // For example, r = 3 gives one-pixel steps at x+2, x+1 and x.
            int prev = j == 0 ? r : insets[j - 1];
            if (prev == inset) {
                continue;
            }
            int len = prev - inset;
            rect(ctx, x + inset, y + j, len, 1, color);
            // The right-hand copy starts at x + w - prev, mirroring the left segment about the
            // box's centre.
            rect(ctx, x + w - prev, y + j, len, 1, color);
            rect(ctx, x + inset, y + h - 1 - j, len, 1, color);
            rect(ctx, x + w - prev, y + h - 1 - j, len, 1, color);
        }
    }

    /** Fill plus an optional rim in one call — the standard "card". */
    public static void card(GuiContext ctx, int x, int y, int w, int h, int radius, int fill, int edge) {
        round(ctx, x, y, w, h, radius, fill);
        // An edge colour of 0 skips the rim.
        if (edge != 0) {
            roundEdge(ctx, x, y, w, h, radius, edge);
        }
    }

    /** Full-screen backdrop dim. */
    public static void screen(GuiContext ctx, int screenWidth, int screenHeight) {
        rect(ctx, 0, 0, screenWidth, screenHeight, Theme.BG);
    }

    /** The main panel surface with its rim. */
    public static void panel(GuiContext ctx, int x, int y, int w, int h) {
        card(ctx, x, y, w, h, Theme.RADIUS_BIG, Theme.PANEL, Theme.EDGE);
    }

    /** Determinate progress bar; {@code progress} is 0..1. */
    public static void bar(GuiContext ctx, int x, int y, int w, int h, float progress, int color) {
        // The corner radius is capped at 3 and at half the bar height.
        int r = Math.min(3, h / 2);
        round(ctx, x, y, w, h, r, Theme.ROW_DEEP);
        // Progress is clamped to 0..1 and truncated, so w = 100 with progress 0.376 fills 37 px.
        int filled = (int) (w * Math.max(0f, Math.min(1f, progress)));
        if (filled > 0) {
            // A tiny fill is widened to at least 2r so its rounded ends still fit. For example, h
            // = 8 gives r = 3, so a 2 px fill is drawn 6 px wide.
            round(ctx, x, y, Math.max(filled, r * 2), h, r, color);
        }
    }

    /** Small rounded tag; returns its width. */
    public static int chip(GuiContext ctx, Font font, String text, int x, int y,
                           int textColor, int fill, int edge) {
        // The tag is 6 px of padding on each side of the text and 12 px high. The text sits 2 px
        // below its top.
        int w = font.width(text) + 12;
        int h = 12;
        card(ctx, x, y, w, h, 6, fill, edge);
        ctx.drawString(font, text, x + 6, y + 2, textColor, false);
        return w;
    }

    /** Pixel mask of the reset glyph; '#' cells are filled. */
    public static final String[] RESET_ICON = {
            " ####  ",
            "##  ## ",
            "#    # ",
            "#     #",
            "#    ##",
            "##  ###",
            " ####  "
    };

    /** Draws a '#' pixel mask at ({@code x}, {@code y}) in {@code color}. */
    public static void icon(GuiContext ctx, String[] art, int x, int y, int color) {
        // Rows of the mask map to y offsets and characters to x offsets. Any character other than
        // '#' is left empty, and rows may differ in length.
        for (int row = 0; row < art.length; row++) {
            String line = art[row];
            for (int col = 0; col < line.length(); col++) {
                if (line.charAt(col) == '#') {
                    rect(ctx, x + col, y + row, 1, 1, color);
                }
            }
        }
    }

    /** Draws text letter-spaced by {@code spacing} px. */
    public static void tracked(GuiContext ctx, Font font, String text, int x, int y, int color, int spacing) {
        int cursor = x;
        for (int i = 0; i < text.length(); i++) {
            // Each character is drawn and measured on its own so the extra spacing can be added
            // after every glyph.
            String glyph = String.valueOf(text.charAt(i));
            ctx.drawString(font, glyph, cursor, y, color, false);
            cursor += font.width(glyph) + spacing;
        }
    }

    /** Width of {@code text} once tracked by {@link #tracked}. */
    public static int trackedWidth(Font font, String text, int spacing) {
        // There are n - 1 gaps for n characters, and an empty string gives max(0, -1) = 0. The
        // base width is measured on the whole string.
        return font.width(text) + Math.max(0, text.length() - 1) * spacing;
    }

    /** Elides {@code text} with an ellipsis to fit {@code maxWidth}. */
    public static String fit(Font font, String text, int maxWidth) {
        if (font.width(text) <= maxWidth) {
            return text;
        }
        String ell = "\u2026";
        // The width of the ellipsis is reserved first. Characters are then added greedily until
        // the next one would overflow, so a very small budget leaves only the ellipsis.
        int budget = maxWidth - font.width(ell);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            if (font.width(out.toString() + text.charAt(i)) > budget) {
                break;
            }
            out.append(text.charAt(i));
        }
        return out + ell;
    }

    /** Draws right-aligned text ending at {@code rightX}. */
    public static void textRight(GuiContext ctx, Font font, String text, int rightX, int y, int color) {
        ctx.drawString(font, text, rightX - font.width(text), y, color, false);
    }

    private static int radius(int wanted, int w, int h) {
        // The radius is limited to half the shorter side and to the largest INSETS index (8). A
        // negative request becomes 0.
        int max = Math.min(w, h) / 2;
        return Math.max(0, Math.min(Math.min(wanted, INSETS.length - 1), max));
    }

    /**
     * Returns the index of the first zero inset, or the array length if there is none.
     */
    private static int firstZero(int[] insets) {
        for (int i = 0; i < insets.length; i++) {
            if (insets[i] == 0) {
                return i;
            }
        }
        return insets.length;
    }
}
