package com.meldario.layerlist.zonefocus.tool;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.gui.GuiGraphicsExtractor;

/**
 * Hand-drawn glyphs for the build tool: a select cursor for the on state and a padlock for the
 * off state, plus a small mouse-wheel for the key-hint overlay.
 */
@Environment(EnvType.CLIENT)
public final class ToolIcon {

    public static final int SIZE = 14;
    public static final int MOUSE_WIDTH = 7;
    public static final int MOUSE_HEIGHT = 10;

    private static final int COLOR_SELECT = 0xFF50D0FF;   // accent blue
    private static final int COLOR_LOCK = 0xFF3C3C44;     // dark shackle + body
    private static final int COLOR_HOLE = 0xFF8B8B8B;     // keyhole, lifted against the body
    private static final int COLOR_MOUSE = 0xFFFFFFFF;    // white, pops on the dark hint card
    private static final int COLOR_WHEEL = 0xFFFF5555;    // red scroll wheel

    private ToolIcon() {}

    /** A select-cursor (hollow-frame + center pip, open so it never looks filled). */
    public static void drawSelect(GuiGraphicsExtractor gfx, int x, int y) {
        // Each bracket arm is 4 pixels long. At SIZE 14 this leaves a 6-pixel gap in the middle of
        // each edge (14 - 2*4).
        int len = 4;
        // four hollow corner brackets
        rect(gfx, x, y, len, 1, COLOR_SELECT);
        rect(gfx, x, y, 1, len, COLOR_SELECT);
        rect(gfx, x + SIZE - len, y, len, 1, COLOR_SELECT);
        rect(gfx, x + SIZE - 1, y, 1, len, COLOR_SELECT);
        rect(gfx, x, y + SIZE - 1, len, 1, COLOR_SELECT);
        rect(gfx, x, y + SIZE - len, 1, len, COLOR_SELECT);
        rect(gfx, x + SIZE - len, y + SIZE - 1, len, 1, COLOR_SELECT);
        rect(gfx, x + SIZE - 1, y + SIZE - len, 1, len, COLOR_SELECT);
        // the position pip
        rect(gfx, x + SIZE / 2 - 1, y + SIZE / 2 - 1, 2, 2, COLOR_SELECT);
    }

    /** A clean padlock: shackle, a closed body, and a keyhole. */
    public static void drawLock(GuiGraphicsExtractor gfx, int x, int y) {
        int bx = x + 1;               // 12-wide body
        int by = y + 6;
        // The shackle spans columns bx+2..bx+9 and rows y..y+5, meeting the body at y+6. The body
        // runs to y+13, filling all 14 rows.
        rect(gfx, bx + 2, y, 8, 1, COLOR_LOCK);          // shackle top
        rect(gfx, bx + 2, y, 1, 6, COLOR_LOCK);          // shackle left
        rect(gfx, bx + 9, y, 1, 6, COLOR_LOCK);          // shackle right
        rect(gfx, bx, by, 12, 8, COLOR_LOCK);            // body (solid, closed)
        rect(gfx, bx + 5, by + 2, 2, 4, COLOR_HOLE);     // keyhole (contrast, not a background hole)
    }

    /** A hollow mouse outline with its scroll wheel. */
    public static void drawMouseWheel(GuiGraphicsExtractor gfx, int x, int y) {
        int w = MOUSE_WIDTH;
        int h = MOUSE_HEIGHT;
        // The edges start one pixel in, so the four corners stay empty and the outline reads as
        // rounded.
        rect(gfx, x + 1, y, w - 2, 1, COLOR_MOUSE);          // top
        rect(gfx, x + 1, y + h - 1, w - 2, 1, COLOR_MOUSE);  // bottom
        rect(gfx, x, y + 1, 1, h - 2, COLOR_MOUSE);          // left
        rect(gfx, x + w - 1, y + 1, 1, h - 2, COLOR_MOUSE);  // right
        // Column w / 2 = 3 is the middle of the 7 columns; the wheel covers rows 2 to 4.
        rect(gfx, x + w / 2, y + 2, 1, 3, COLOR_WHEEL);      // scroll wheel indicator
    }

    private static void rect(GuiGraphicsExtractor gfx, int x, int y, int w, int h, int color) {
        // fill takes end coordinates, so width and height are turned into x + w and y + h.
        gfx.fill(x, y, x + w, y + h, color);
    }
}
