package com.meldario.layerlist.shaded.ui;

import fi.dy.masa.malilib.render.GuiContext;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;

/**
 * Static draw primitives for the settings screen — rounded shapes as row-stacked rectangles, bitmap
 * glyphs, borders, focus rings, and small color/text helpers.
 *
 * The glyphs are {@code String[]} bitmaps where {@code #} marks a pixel. All helpers take the
 * {@link GuiContext}; coordinates are screen pixels.
 */
@Environment(EnvType.CLIENT)
public final class Paint {
    private Paint() {
    }

    /** Reset "circular arrow" mask: a 7-wide ring with a head. */
    public static final String[] RESET_ICON = {
            " ####  ",
            "##  ## ",
            "#    # ",
            "#     #",
            "#    ##",
            "##  ###",
            " ####  "
    };

    /** Left-pointing chevron, 4×7. */
    public static final String[] CHEVRON_LEFT = {
            "   #", "  ##", " ## ", "##  ", " ## ", "  ##", "   #"
    };

    /** Right-pointing chevron, 4×7. */
    public static final String[] CHEVRON_RIGHT = {
            "#   ", "##  ", " ## ", "  ##", " ## ", "##  ", "#   "
    };

    /** Draws a {@code #} bitmap at its top-left in {@code color}. */
    public static void icon(GuiContext ctx, String[] mask, int x, int y, int color) {
        for (int row = 0; row < mask.length; row++) {
            String s = mask[row];
            for (int col = 0; col < s.length(); col++) {
                // Each '#' is a 1×1 rect and any other character is left transparent; rows may
                // differ in length.
                if (s.charAt(col) == '#') rect(ctx, x + col, y + row, 1, 1, color);
            }
        }
    }

    /** Draws the reset glyph top-left at {@code (x, y)} in {@code color}. */
    public static void resetGlyph(GuiContext ctx, int x, int y, int color) {
        icon(ctx, RESET_ICON, x, y, color);
    }

    public static void rect(GuiContext ctx, int x, int y, int w, int h, int color) {
        // Zero or negative sizes and a zero alpha byte draw nothing, so a color of 0 means no
        // fill.
        if (w <= 0 || h <= 0 || (color >>> 24) == 0) return;
        ctx.fill(x, y, x + w, y + h, color);
    }

    /**
     * Per-row x-inset of a rounded corner: {@code ARC[r][i]} is row i's inset for radius {@code r};
     * {@code r = 0} draws square.
     */
    private static final int[][] ARC = {
            {},
            {0},
            {1, 0},
            {2, 1, 0},
            {2, 1, 0, 0},
            {3, 2, 1, 0, 0},
            {3, 2, 1, 1, 0, 0},
            {4, 2, 1, 1, 0, 0, 0},
            {4, 3, 2, 1, 1, 0, 0, 0}
    };

    /** Filled rectangle with all four corners rounded by {@code radius} (≤8). */
    public static void round(GuiContext ctx, int x, int y, int w, int h, int radius, int color) {
        // The radius is capped at 8 (the ARC table) and at half the shorter side. A negative
        // radius becomes 0.
        int r = clampRadius(radius, w, h);
        if (r == 0) {
            rect(ctx, x, y, w, h, color);
            return;
        }
        // Example with r = 3: insets 2, 1, 0 shape the first and last three rows. The middle band
        // then starts at y + 3 and is h - 6 tall.
        int[] arc = ARC[r];
        for (int i = 0; i < r; i++) {
            int inset = arc[i];
            rect(ctx, x + inset, y + i, w - inset * 2, 1, color);             // top band
            rect(ctx, x + inset, y + h - 1 - i, w - inset * 2, 1, color);     // bottom band
        }
        // When h equals 2r this band has zero height, and rect skips it.
        rect(ctx, x, y + r, w, h - r * 2, color);
    }

    /**
     * One-pixel outline of a rounded rectangle. The straight top/bottom/sides run between the
     * corners; the corners are stairsteps placed where the {@code ARC} insets change.
     */
    public static void roundBorder(GuiContext ctx, int x, int y, int w, int h, int radius, int color) {
        int r = clampRadius(radius, w, h);
        if (r == 0) {
            border(ctx, x, y, w, h, color);
            return;
        }
        int[] arc = ARC[r];
        // Side lines start at the first row whose inset is 0. Example: r = 4 with insets {2,1,0,0}
        // gives 2, so the sides run from y + 2 down to y + h - 2.
        int straight = arc[0] == 0 ? 0 : firstZero(arc);

        // The top and bottom edges span only between the corner columns, x + r to x + w - r.
        rect(ctx, x + r, y, w - r * 2, 1, color);
        rect(ctx, x + r, y + h - 1, w - r * 2, 1, color);
        rect(ctx, x, y + straight, 1, h - straight * 2, color);
        rect(ctx, x + w - 1, y + straight, 1, h - straight * 2, color);

        for (int i = 0; i < r; i++) {
            int inset = arc[i];
            // Row 0 steps in from r, so its stairstep spans r - arc[0] pixels.
            int previous = i == 0 ? r : arc[i - 1];
            // A row whose inset did not shrink needs no step, because the side line or the
            // previous step already covers it.
            if (previous <= inset) continue;
            int span = previous - inset;
            rect(ctx, x + inset, y + i, span, 1, color);
            // The mirror on the right starts at x + w - previous and spans the same width.
            rect(ctx, x + w - previous, y + i, span, 1, color);
            rect(ctx, x + inset, y + h - 1 - i, span, 1, color);
            rect(ctx, x + w - previous, y + h - 1 - i, span, 1, color);
        }
    }

    /** Filled rounded rectangle with a 1-pixel border in {@code edge} (fill then stroke). */
    public static void card(GuiContext ctx, int x, int y, int w, int h, int radius, int fill, int edge) {
        round(ctx, x, y, w, h, radius, fill);
        // An edge of 0 skips the border. The fill is drawn first so the stroke lands on top.
        if (edge != 0) roundBorder(ctx, x, y, w, h, radius, edge);
    }

    private static int clampRadius(int radius, int w, int h) {
        int r = Math.min(Math.min(radius, ARC.length - 1), Math.min(w, h) / 2);
        return Math.max(0, r);
    }

    private static int firstZero(int[] arc) {
        for (int i = 0; i < arc.length; i++) if (arc[i] == 0) return i;
        return arc.length;
    }

    /** 1-pixel outline of a rectangle. */
    public static void border(GuiContext ctx, int x, int y, int w, int h, int color) {
        if (w <= 0 || h <= 0) return;
        int t = 1;
        rect(ctx, x, y, w, t, color);
        rect(ctx, x, y + h - t, w, t, color);
        // The sides skip the top and bottom rows so corners are not painted twice, which would
        // show with translucent colors.
        rect(ctx, x, y + t, t, h - t * 2, color);
        rect(ctx, x + w - t, y + t, t, h - t * 2, color);
    }

    /** Keyboard-focus ring color. */
    private static final int FOCUS_RING = 0xFF4FA3FF;

    /**
     * Keyboard-focus outline drawn on the given frame.
     */
    public static void focus(GuiContext ctx, int x, int y, int w, int h) {
        roundBorder(ctx, x, y, w, h, 3, FOCUS_RING);
    }

    /** Linear blend of two ARGB colors at {@code t ∈ [0,1]}. */
    public static int mix(int a, int b, float t) {
        t = Ui.clamp01(t);
        int result = 0;
        // Blends all four channels, including alpha, and truncates each one. Example: 0xFF000000
        // to 0xFFFFFFFF at 0.5 gives 0xFF7F7F7F.
        for (int shift = 0; shift <= 24; shift += 8) {
            int ca = (a >>> shift) & 0xFF, cb = (b >>> shift) & 0xFF;
            result |= ((int) (ca + (cb - ca) * t)) << shift;
        }
        return result;
    }

    /**
     * Draws text at a fixed offset below the row top.
     */
    public static void rowText(GuiContext ctx, Font font, String text, int x, int rowTop, int color, boolean shadow) {
        // The fixed 6 px offset matches midText for a 20 px row: (20 - 8) / 2 = 6.
        ctx.drawString(font, text, x, rowTop + 6, color, shadow);
    }

    /** Draws the whole {@code texture} as a {@code size}×{@code size} square at {@code (x, y)}. */
    public static void texture(GuiContext ctx, Identifier texture, int x, int y, int size) {
        ctx.blit(RenderPipelines.GUI_TEXTURED, texture,
                x, y, 0.0F, 0.0F, size, size, size, size);
    }

    /** Draws text vertically centered in a {@code (x, y, w, h)} row. */
    public static void midText(GuiContext ctx, Font font, String text, int x, int y, int h, int color, boolean shadow) {
        // Assumes 8 px glyph height. Odd leftover space goes below the text.
        ctx.drawString(font, text, x, y + (h - 8) / 2, color, shadow);
    }

    /** Draws text right-aligned to {@code rightX}, vertically centered. */
    public static void midTextRight(
        GuiContext ctx,
        Font font,
        String text,
        int rightX,
        int y,
        int h,
        int color,
        boolean shadow
    ) {
        ctx.drawString(font, text, rightX - font.width(text), y + (h - 8) / 2, color, shadow);
    }

    private static final String ELLIPSIS = "…";

    /**
     * Trims {@code text} to fit {@code maxWidth} px, appending an ellipsis when cut.
     */
    public static String fit(Font font, String text, int maxWidth) {
        if (maxWidth <= 0) return "";
        if (font.width(text) <= maxWidth) return text;
        // Room for the ellipsis is reserved first; if even that does not fit, the result is empty.
        int budget = maxWidth - font.width(ELLIPSIS);
        if (budget <= 0) return "";
        StringBuilder cut = new StringBuilder();
        int width = 0;
        for (int i = 0; i < text.length(); i++) {
            // Measures one char at a time and stops at the first that would overflow the budget.
            int cw = font.width(String.valueOf(text.charAt(i)));
            if (width + cw > budget) break;
            cut.append(text.charAt(i));
            width += cw;
        }
        return cut + ELLIPSIS;
    }

    /**
     * Draws a label with the matched substring tinted {@code matchColor}. The arithmetic runs on
     * {@link #fit}'s clipped string, so a highlighted label never overflows its cell.
     */
    public static void highlighted(GuiContext ctx, Font font, String text, int matchFrom, int matchLen,
                                   int x, int rowTop, int color, int matchColor, int maxWidth) {
        String shown = fit(font, text, maxWidth);
        // The cut is where the kept text ends, before any ellipsis. A match that starts at or past
        // the cut shows as plain text; a match partly cut is tinted only up to the cut.
        int cut = shown.equals(text) ? shown.length() : shown.length() - ELLIPSIS.length();
        if (matchFrom < 0 || matchFrom >= cut) {
            rowText(ctx, font, shown, x, rowTop, color, true);
            return;
        }
        int end = Math.min(cut, matchFrom + matchLen);
        String head = shown.substring(0, matchFrom);
        String hot = shown.substring(matchFrom, end);
        String tail = shown.substring(end);
        int cx = x;
        rowText(ctx, font, head, cx, rowTop, color, true);
        cx += font.width(head);
        rowText(ctx, font, hot, cx, rowTop, matchColor, true);
        cx += font.width(hot);
        rowText(ctx, font, tail, cx, rowTop, color, true);
    }

    /** Whether {@code (mx,my)} is inside the {@code (x, y, w, h)} rectangle. */
    public static boolean hit(int mx, int my, int x, int y, int w, int h) {
        // Half-open bounds: the right and bottom edges are outside.
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }
}
