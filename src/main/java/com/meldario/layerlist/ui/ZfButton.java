/*
 * The button draws itself as a rounded card whose fill and rim colours are recomputed every frame
 * from its style, two eased animations, selection and enabled state. The fluent setters configure
 * style, glyph, key hint, dot and accent before rendering. Inside render, the dot and icon push
 * the label's left edge right, and the key hint pulls its right edge left. The label is then
 * truncated to fit the remaining space and drawn left-aligned or centred.
 */
package com.meldario.layerlist.ui;

import fi.dy.masa.malilib.gui.button.ButtonGeneric;
import fi.dy.masa.malilib.render.GuiContext;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.jetbrains.annotations.Nullable;

/**
 * Themed malilib button: flat rounded card with a rim, a coloured status
 * dot, a left icon glyph and a right key-hint. Hover eased via {@link Anim};
 * a {@link #flash() flash} gives press feedback.
 */
@Environment(EnvType.CLIENT)
public class ZfButton extends ButtonGeneric {
    /** Visual weight of the button. */
    public enum Style {
        /** Stacked list row: dark fill until hover. */
        ROW,
        /** Hero / primary action: filled accent. */
        PRIMARY,
        /** Quiet bordered button: label centred, edge lights on hover. */
        GHOST,
        /** Compact square button: centred label, tighter corners. */
        SQUARE
    }

    /**
     * The two animations are advanced once per render call. hover follows mouse-over while
     * enabled, and press stays on for 130 ms after flash().
     */
    private final Anim hover = new Anim(110f);
    private final Anim press = new Anim(90f);

    private Style style = Style.ROW;
    private String icon = "";
    private String keyHint = "";
    private int dotColor;
    private int accent = Theme.GREEN;
    private boolean center;
    /**
     * Starts at 0, so the press window is closed until flash() is first called.
     */
    private long pressedAt;

    public ZfButton(int x, int y, int width, int height, String text) {
        super(x, y, width, height, text, new String[0]);
        // The default malilib background is turned off because render draws its own card.
        this.setRenderDefaultBackground(false);
        this.textCentered = false;
    }

    public ZfButton style(Style s) {
        this.style = s;
        // Choosing a style resets centring: PRIMARY, GHOST and SQUARE centre the label and ROW
        // does not. A later centered() call overrides it.
        this.center = s == Style.PRIMARY || s == Style.GHOST || s == Style.SQUARE;
        return this;
    }

    public ZfButton icon(String glyph) {
        this.icon = glyph == null ? "" : glyph;
        return this;
    }

    public ZfButton keyHint(@Nullable String hint) {
        this.keyHint = hint == null ? "" : hint;
        return this;
    }

    public ZfButton dot(int color) {
        this.dotColor = color;
        return this;
    }

    public ZfButton accent(int color) {
        this.accent = color;
        return this;
    }

    public ZfButton centered(boolean value) {
        this.center = value;
        return this;
    }

    /** Triggers a quick accent flash; call from the click handler. */
    public void flash() {
        this.pressedAt = System.currentTimeMillis();
    }

    @Override
    public void render(GuiContext ctx, int mouseX, int mouseY, boolean selected) {
        if (!visible) {
            return;
        }
        this.hovered = isMouseOver(mouseX, mouseY);
        boolean lit = hovered && enabled;
        float hv = hover.update(lit);
        // pv affects only the rim of ROW and SQUARE buttons, which lights at the stronger of hover
        // and press.
        float pv = press.update(System.currentTimeMillis() - pressedAt < 130);

        int fill;
        int edge;
        switch (style) {
            case PRIMARY -> {
                fill = Theme.mix(Theme.GREEN_FILL, Theme.alpha(accent, 0.34f), hv);
                edge = Theme.alpha(accent, 0.55f + 0.35f * hv);
            }
            case GHOST -> {
                fill = Theme.alpha(Theme.ROW_HOVER, hv * 0.8f);
                edge = Theme.mix(Theme.EDGE, Theme.alpha(accent, 0.75f), hv);
            }
            default -> {
                fill = Theme.mix(Theme.ROW, Theme.ROW_HOVER, hv);
                edge = Theme.alpha(accent, 0.72f * Math.max(hv, pv));
            }
        }
        // Selection is applied after the style colours, and the disabled look is applied last, so
        // a disabled button never shows hover or selection tints.
        if (selected) {
            fill = Theme.mix(fill, Theme.BLUE_FILL, 0.75f);
            edge = Theme.BLUE_EDGE;
        }
        if (!enabled) {
            fill = Theme.ROW;
            edge = Theme.EDGE_SOFT;
        }

        int corner = style == Style.SQUARE ? 4 : Theme.RADIUS;
        Draw.card(ctx, x, y, width, height, corner, fill, edge);

        int textY = y + (height - fontHeight) / 2 + 1;
        int textColor = enabled ? Theme.TEXT : Theme.OFF;
        // SQUARE has no side inset, buttons 15 px high or less get 5 px, and taller ones get 9 px.
        // The right margin is at least 4 px, for example 8 px when the inset is 9.
        int inset = style == Style.SQUARE ? 0 : (height <= 15 ? 5 : 9);
        int contentLeft = x + inset;
        int contentRight = x + width - Math.max(4, inset - 1);

        // Status dot
        if (dotColor != 0) {
            // A 4 px dot followed by a 6 px gap shifts the label right. A dotColor of 0 means no
            // dot.
            int d = 4;
            float dv = 0.55f + 0.45f * hv;
            Draw.round(ctx, contentLeft, y + (height - d) / 2, d, d, 1,
                    Theme.alpha(enabled ? dotColor : Theme.OFF, dv));
            contentLeft += d + 6;
        }
        // Leading icon
        if (!icon.isEmpty()) {
            int iconColor = Theme.mix(Theme.MUTED, accent, hv);
            ctx.drawString(textRenderer, icon, contentLeft, textY, iconColor, false);
            contentLeft += textRenderer.width(icon) + 6;
        }
        // Trailing key hint
        if (!keyHint.isEmpty()) {
            Draw.textRight(ctx, textRenderer, keyHint, contentRight, textY, Theme.FAINT);
            contentRight -= textRenderer.width(keyHint) + 8;
        }

        // The available width never drops below 8 px. Centred labels are truncated to the space
        // between icon and hint but are positioned against the full button width.
        String shown = Draw.fit(textRenderer, displayString, Math.max(8, contentRight - contentLeft));
        if (center) {
            int labelWidth = textRenderer.width(shown);
            int labelX = x + (width - labelWidth) / 2;
            ctx.drawString(textRenderer, shown, labelX, textY, textColor, false);
        } else {
            ctx.drawString(textRenderer, shown, contentLeft, textY, textColor, false);
        }
    }
}
