package com.meldario.layerlist.ui;

import com.meldario.layerlist.shaded.ui.ModSwitcher;

import fi.dy.masa.malilib.gui.GuiBase;
import fi.dy.masa.malilib.gui.button.ButtonBase;
import fi.dy.masa.malilib.gui.button.IButtonActionListener;
import fi.dy.masa.malilib.render.GuiContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Themed base screen. Draws the translucent backdrop and rounded panel,
 * lays out a content column, hosts a footer status strip, and renders the
 * shared mod-section switcher.
 */
@Environment(EnvType.CLIENT)
public abstract class ZfScreen extends GuiBase {
    /** Content column width cap. */
    protected static final int MAX_WIDTH = 560;

    /** Screen-space panel bounds, recomputed each {@link #initGui}. */
    protected int panelX;
    protected int panelY;
    protected int panelWidth;
    protected int panelHeight;

    /** Optional breadcrumb drawn upper-cased above the panel. */
    protected String crumb = "";
    /** Optional subtitle beside the title. */
    protected String subtitle = "";
    /** Footer status line; colour via {@link #messageColor}. */
    protected String message = "";
    protected int messageColor = Theme.GREEN;

    /** When true the content column sits flush left instead of centred. */
    protected boolean alignLeft;

    /** When true the panel is pinned to the top-left corner at full height. */
    protected boolean edgePinned;

    /** Shared mod-section switcher. */
    @Nullable
    protected ModSwitcher switcher;

    /** Every button added via {@link #addButton}, in add order; scanned for hover tips. */
    private final List<ButtonBase> hoverable = new ArrayList<>();

    protected ZfScreen(@Nullable Screen parent) {
        this.setParent(parent);
    }

    // -------------------------------------------------------------------
    // Layout
    // -------------------------------------------------------------------

    @Override
    public void initGui() {
        super.initGui();
        // Panel bounds must be set before the switcher is laid out. The switcher is given the
        // screen width and the panel's right edge.
        layout();
        if (switcher != null) {
            switcher.layout(this.width, panelX + panelWidth);
        }
    }

    /** Content column width cap. */
    protected int maxWidth() {
        return MAX_WIDTH;
    }

    /** Inner padding used when drawing content inside the column. */
    protected int pad() {
        return Theme.PAD;
    }

    /** Recomputes the panel bounds. Override to change the vertical layout. */
    protected void layout() {
        // Pinned mode ignores alignLeft and gutters. Its width is capped by the screen and its
        // height is the full screen.
        if (edgePinned) {
            this.panelX = 0;
            this.panelY = 0;
            this.panelWidth = Math.min(maxWidth(), this.width);
            this.panelHeight = this.height;
            return;
        }
        // Screens narrower than 380 px use a 6 px gutter and a 16 px top offset. Wider screens use
        // 14 and 22.
        int gutter = this.width < 380 ? 6 : 14;
        // The 160 px floor can exceed a very narrow screen. Example at width 1000: avail 972,
        // panelW 560, centred panelX 220.
        int avail = Math.max(160, this.width - gutter * 2);
        int panelW = Math.min(avail, maxWidth());
        this.panelX = alignLeft ? gutter : (this.width - panelW) / 2;
        this.panelWidth = panelW;
        this.panelY = this.width < 380 ? 16 : 22;
        // The panel is never shorter than 120 px, even when that runs past the screen bottom.
        this.panelHeight = Math.max(120, this.height - this.panelY - gutter);
    }

    /** Left edge of the content column, inset for padding. */
    protected int contentX() {
        return panelX + pad();
    }

    /** Width of the content column, inset for padding. */
    protected int contentWidth() {
        return panelWidth - pad() * 2;
    }

    /** Y of the first row below the title block. */
    protected int contentY() {
        return panelY + (subtitle.isEmpty() ? 26 : 28);
    }

    /** Bottom bound for content (leaves room above the footer). */
    protected int contentBottom() {
        return panelY + panelHeight - pad();
    }

    /** Y where the footer separator sits. */
    protected int footerY() {
        // The footer reserves 20 px, or 32 px when a message line is shown.
        return contentBottom() - (message.isEmpty() ? 20 : 32);
    }

    // -------------------------------------------------------------------
    // Helpers for subclasses
    // -------------------------------------------------------------------

    /** Adds a {@link ZfButton}, flashing it whenever it is pressed. */
    protected ZfButton button(int x, int y, int width, int height, String label, Runnable action) {
        ZfButton b = new ZfButton(x, y, width, height, label);
        // The flash is triggered before the action runs.
        addButton(b, (widget, mouseButton) -> {
            if (widget instanceof ZfButton zf) {
                zf.flash();
            }
            action.run();
        });
        return b;
    }

    /** Adds a full-width list row button. */
    protected ZfButton row(int y, String label, String icon, String keyHint, Runnable action) {
        // List rows are 22 px tall, not Theme.ROW_H. style() comes last and leaves the label
        // left-aligned.
        return button(contentX(), y, contentWidth(), 22, label, action)
                .icon(icon).keyHint(keyHint).style(ZfButton.Style.ROW);
    }

    /** Sets a status message shown in the footer in the default green. */
    protected void setMessage(String text) {
        // Null becomes empty so the isEmpty checks keep working.
        this.message = text == null ? "" : text;
        this.messageColor = Theme.GREEN;
    }

    /** Sets a status message with an explicit colour (e.g. red for errors). */
    protected void setMessage(String text, int color) {
        this.message = text == null ? "" : text;
        this.messageColor = color;
    }

    // -------------------------------------------------------------------
    // Rendering
    // -------------------------------------------------------------------

    protected void drawScreenBackground(GuiContext ctx, int mouseX, int mouseY) {
        Draw.screen(ctx, this.width, this.height);
        Draw.panel(ctx, panelX, panelY, panelWidth, panelHeight);
    }

    /** Breadcrumb above the panel, then the title with an optional subtitle beside it. */
    protected void drawTitle(GuiContext ctx, int mouseX, int mouseY, float partialTicks) {
        // The crumb is drawn 12 px above the panel, so it is shown only when panelY is at least
        // 20. It is hidden in the narrow (16) and pinned (0) layouts.
        if (!crumb.isEmpty() && panelY >= 20) {
            Draw.tracked(ctx, this.font, crumb.toUpperCase(Locale.ROOT),
                    panelX + 2, panelY - 12, Theme.FAINT, 1);
        }
        int x = contentX();
        int y = panelY + pad();
        String title = Draw.fit(this.font, this.getTitleString(), contentWidth());
        ctx.drawString(this.font, title, x, y, Theme.TEXT, false);
        if (!subtitle.isEmpty()) {
            // The subtitle starts 8 px after the fitted title. It is dropped entirely unless more
            // than 40 px remain.
            int tx = x + this.font.width(title) + 8;
            int room = contentX() + contentWidth() - tx;
            if (room > 40) {
                ctx.drawString(this.font, Draw.fit(this.font, subtitle, room),
                        tx, y, Theme.MUTED, false);
            }
        }
    }

    /** Gives the mod-switcher the first chance at clicks. */
    @Override
    public boolean onMouseClicked(MouseButtonEvent click, boolean doubleClick) {
        // The switcher sees every click first. A consumed click never reaches the widgets.
        if (switcher != null && switcher.click(click, doubleClick)) {
            return true;
        }
        return super.onMouseClicked(click, doubleClick);
    }

    /** Routes keys to the mod-switcher first, then to the MaLiLib widget list. */
    @Override
    public boolean onKeyTyped(KeyEvent input) {
        if (switcher != null && switcher.key(input)) {
            return true;
        }
        return super.onKeyTyped(input);
    }

    @Override
    public boolean onMouseScrolled(double mouseX, double mouseY, double horizontal, double vertical) {
        if (switcher != null && switcher.scroll(mouseX, mouseY, horizontal, vertical)) {
            return true;
        }
        return super.onMouseScrolled(mouseX, mouseY, horizontal, vertical);
    }

    /**
     * Renders the switcher, then the first hovered button's tip as a custom card near the
     * cursor.
     */
    protected void drawButtonHoverTexts(GuiContext ctx, int mouseX, int mouseY, float partialTicks) {
        // The switcher is drawn in this pass, before the tip, so the tip lands on top of it.
        if (switcher != null) {
            switcher.render(ctx, mouseX, mouseY);
        }
        if (!this.shouldRenderHoverStuff()) {
            return;
        }
        // Scans in add order and shows only the first hovered button's tip.
        for (ButtonBase button : hoverable) {
            if (button.hasHoverText() && button.isMouseOver()) {
                drawTip(ctx, this.font, button.getHoverStrings(), mouseX, mouseY, this.width, this.height);
                return;
            }
        }
    }

    /** Draws {@code lines} as a small card near the cursor, like a themed tooltip. */
    private static void drawTip(GuiContext ctx, Font font, List<String> lines,
                                int mouseX, int mouseY, int screenW, int screenH) {
        int w = 0;
        for (String line : lines) {
            w = Math.max(w, font.width(line));
        }
        int pad = 6;
        int tipW = w + pad * 2;
        // 10 px per line plus padding. The first line's text sits 2 px above the pad.
        int tipH = lines.size() * 10 + pad;
        // Prefers 10 px right of the cursor and 6 px above it, clamped 4 px inside the screen. A
        // tip wider than the screen is pinned to the left margin.
        int tx = Math.max(4, Math.min(mouseX + 10, screenW - tipW - 4));
        int ty = Math.max(4, Math.min(mouseY - 6, screenH - tipH - 4));
        Draw.card(ctx, tx, ty, tipW, tipH, Theme.RADIUS, Theme.PANEL_DEEP, Theme.EDGE);
        for (int i = 0; i < lines.size(); i++) {
            // The first line is drawn as a heading in full text colour, the rest muted.
            ctx.drawString(font, lines.get(i), tx + pad, ty + pad - 2 + i * 10,
                    i == 0 ? Theme.TEXT : Theme.MUTED, false);
        }
    }

    /** Registers the button with MaLiLib's widget list AND our own hover list. */
    @Override
    public <T extends ButtonBase> T addButton(T button, IButtonActionListener listener) {
        // Every button here must also be dropped in clearElements. Otherwise stale buttons would
        // keep showing tips.
        hoverable.add(button);
        return super.addButton(button, listener);
    }

    /** Clears the widgets and the hover list together. */
    @Override
    protected void clearElements() {
        super.clearElements();
        hoverable.clear();
    }

    /** Draws the separated status footer; subclasses add buttons below it if needed. */
    protected void drawFooter(GuiContext ctx) {
        int fy = footerY();
        // The separator sits 7 px above footerY. The message line is anchored 9 px above
        // contentBottom instead.
        Draw.rect(ctx, contentX(), fy - 7, contentWidth(), 1, Theme.EDGE_SOFT);
        if (!message.isEmpty()) {
            String shown = Draw.fit(this.font, message, contentWidth());
            ctx.drawString(this.font, shown, contentX(), contentBottom() - 9, messageColor, false);
        }
    }
}
