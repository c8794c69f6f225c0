/*
 * Draws a card of key hints in the bottom-right corner, above the hotbar, as a malilib in-game GUI
 * overlay renderer. register() adds the single instance once. Each overlay pass checks that the
 * tool is active, that no screen is open, that the option is on and that the HUD is visible. It
 * then builds the hint lines from the tool's drag state, measures them and draws them
 * right-aligned inside the card.
 */
package com.meldario.layerlist.zonefocus.tool;

import com.meldario.layerlist.shaded.ui.Strings;
import com.meldario.layerlist.ui.Draw;
import com.meldario.layerlist.ui.Theme;
import com.meldario.layerlist.zonefocus.ZoneFocusOptions;

import fi.dy.masa.malilib.event.RenderEventHandler;
import fi.dy.masa.malilib.interfaces.IRenderer;
import fi.dy.masa.malilib.render.GuiContext;
import fi.dy.masa.malilib.util.GuiUtils;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.util.profiling.ProfilerFiller;

/**
 * Small dark card of key hints in the bottom-right corner, drawn only while the tool is active.
 * Lines may include the {@link ToolIcon#drawMouseWheel} glyph.
 */
@Environment(EnvType.CLIENT)
public final class ToolKeyHints implements IRenderer {

    /**
     * This is the only instance, and it is the one register() hands to malilib.
     */
    private static final ToolKeyHints INSTANCE = new ToolKeyHints();

    /**
     * PAD is the inner padding of the card, and GLYPH_GAP is the space on each side of the
     * mouse-wheel glyph.
     */
    private static final int PAD = 3;
    private static final int GLYPH_GAP = 3;
    /** Clear of the hotbar so the card never sits on the slots. */
    private static final int BOTTOM_GAP = 34;
    private static final int MARGIN = 4;

    private ToolKeyHints() {}

    public static void register() {
        RenderEventHandler.getInstance().registerInGameGuiRenderer(INSTANCE);
    }

    @Override
    public void onExtractGuiOverlayPost(GuiContext ctx, float partialTicks, ProfilerFiller profiler) {
        Minecraft mc = Minecraft.getInstance();
        // Each of these checks returns before anything is measured or drawn.
        if (!ZoneTool.getInstance().isActive()) return;
        if (GuiUtils.getCurrentScreen() != null) return; // don't draw over an open screen
        if (!ZoneFocusOptions.TOOL_KEY_HINTS.getBooleanValue()) return;
        if (mc.player == null || mc.gui.hud.isHidden()) return; // respect a hidden HUD

        draw(ctx.getGuiGraphics(), ctx.fontRenderer(), lines());
    }

    /** One hint line: text, then the wheel glyph, then (optionally) the text after it. */
    private record Hint(String beforeWheel, boolean wheel, String afterWheel) {}

    /** While dragging only the dragging hint is shown; otherwise the drag, save and wheel hints. */
    private static List<Hint> lines() {
        // The capacity of 4 is enough for the three lines built here at most.
        List<Hint> lines = new ArrayList<>(4);
        boolean drawing = ZoneTool.getInstance().getPreviewBox() != null;
        if (drawing) {
            lines.add(new Hint(Strings.plain("layerlist.zf.hint.dragging"), false, ""));
            return lines;
        }
        lines.add(new Hint(Strings.plain("layerlist.zf.hint.drag"), false, ""));
        lines.add(new Hint(Strings.plain("layerlist.zf.hint.save"), false, ""));
        lines.add(new Hint(Strings.plain("layerlist.zf.hint.wheel_before"), true, Strings.plain("layerlist.zf.hint.wheel_after")));
        return lines;
    }

    private static void draw(GuiGraphicsExtractor gfx, Font font, List<Hint> lines) {
        int sw = GuiUtils.getScaledWindowWidth();
        int sh = GuiUtils.getScaledWindowHeight();
        // Each row is as tall as the taller of the font line and the mouse glyph, plus 2; a
        // lineHeight of 9 against a glyph of 10 gives 12.
        int lineH = Math.max(font.lineHeight, ToolIcon.MOUSE_HEIGHT) + 2;

        int textW = 0;
        // The card width follows the widest line, measured by width(), which also counts the
        // glyph.
        for (Hint l : lines) textW = Math.max(textW, width(font, l));
        // With 3 lines and lineH 12 this gives 6 + 36 + 2 = 44.
        int h = PAD * 2 + lineH * lines.size() + 2;
        int w = PAD * 2 + textW + MARGIN;

        // x is clamped to 0 when the card is wider than the screen; y is not clamped.
        int x = Math.max(0, sw - w - MARGIN);
        int y = sh - BOTTOM_GAP - h;

        GuiContext ctx = GuiContext.fromGuiGraphics(gfx);
        Draw.card(ctx, x, y, w, h, 6, Theme.PANEL, Theme.EDGE);

        for (int i = 0; i < lines.size(); i++) {
            Hint l = lines.get(i);
            // Each line is right-aligned at the card's right edge minus PAD and 2, so lines of
            // different widths end flush.
            int tx = x + w - PAD - 2 - width(font, l);
            int ly = y + PAD + i * lineH;
            // Text is centred in the row minus its 2-pixel spacing; for lineH 12 and a font height
            // of 9 the offset is (12 - 2 - 9) / 2 = 0.
            int tY = ly + (lineH - 2 - font.lineHeight) / 2;
            gfx.text(font, l.beforeWheel(), tx, tY, Theme.TEXT);
            tx += font.width(l.beforeWheel());
            if (l.wheel()) {
                tx += GLYPH_GAP;
                // The glyph is drawn at the top of the row rather than at the text baseline
                // offset.
                ToolIcon.drawMouseWheel(gfx, tx, ly);
                tx += ToolIcon.MOUSE_WIDTH + GLYPH_GAP;
                gfx.text(font, l.afterWheel(), tx, tY, Theme.TEXT);
            }
        }
    }

    /**
     * This must add up the same advances draw() uses (text, gap, glyph, gap, text), or the right
     * alignment drifts.
     */
    private static int width(Font font, Hint l) {
        int w = font.width(l.beforeWheel());
        if (l.wheel()) w += GLYPH_GAP + ToolIcon.MOUSE_WIDTH + GLYPH_GAP + font.width(l.afterWheel());
        return w;
    }
}
