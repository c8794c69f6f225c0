/*
 * Lets the player drag the layer HUD panel to a new screen position and snaps it to screen edges
 * and centre lines. The constructor records the configured position and custom flag on entry. posX
 * and posY are a working copy that the mouse handlers change through moveTo, and drawContents
 * previews it every frame. When the screen closes, removed() writes back either the working copy
 * or the entered values, depending on saveOnClose, and then saves the config. Done sets
 * saveOnClose to true, while Cancel and Escape set it to false.
 */
package com.meldario.layerlist.gui;

import com.meldario.layerlist.config.LayerListConfigs;
import com.meldario.layerlist.config.LayerListDefaults;
import com.meldario.layerlist.hud.LayerHudRenderer;
import com.meldario.layerlist.shaded.ui.ModSwitcher;
import com.meldario.layerlist.shaded.ui.Nav;
import com.meldario.layerlist.shaded.ui.Strings;
import com.meldario.layerlist.ui.Draw;
import com.meldario.layerlist.ui.Theme;
import com.meldario.layerlist.ui.ZfButton;
import com.meldario.layerlist.ui.ZfScreen;
import com.mojang.blaze3d.platform.InputConstants;

import fi.dy.masa.malilib.render.GuiContext;
import fi.dy.masa.malilib.util.GuiUtils;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Screen for dragging the HUD to a new position.
 */
@Environment(EnvType.CLIENT)
public class GuiHudPosition extends ZfScreen {
    /**
     * A drag coordinate within 6 px of a stop snaps to it: x = 5 snaps to 0, but x = 7 does not.
     */
    private static final int SNAP_DISTANCE = 6;
    private static final int HANDLE_PAD = 3;
    private static final int BUTTON_H = 18;
    private static final int PANEL_H = 96;
    private static final int MIN_PANEL_W = 240;
    private static final int MAX_PANEL_W = 560;
    private static final int CHIP_STEP = 14;

    /**
     * These hold the config as it was when the screen opened, so that Cancel or Escape can undo
     * both the drag and the custom flag set on grab.
     */
    private final int enteredX;
    private final int enteredY;
    private final boolean enteredCustom;

    /**
     * This working position is copied from the config when the instance is created and is written
     * back only in removed().
     */
    private int posX = LayerListConfigs.HUD_POS_X;
    private int posY = LayerListConfigs.HUD_POS_Y;

    private boolean dragging;
    private int grabOffsetX;
    private int grabOffsetY;
    private boolean snappedX;
    private boolean snappedY;
    /**
     * Defaults to true, so any close that does not go through Cancel or Escape keeps the dragged
     * position.
     */
    private boolean saveOnClose = true;

    private GuiHudPosition(@Nullable Screen parent) {
        super(parent);
        this.title = Strings.plain("layerlist.gui.move_hud.title");
        this.crumb = "Litematica Material HUD";
        this.alignLeft = true;
        this.switcher = new ModSwitcher("layerlist");
        this.enteredX = LayerListConfigs.HUD_POS_X;
        this.enteredY = LayerListConfigs.HUD_POS_Y;
        this.enteredCustom = LayerListConfigs.HUD_CUSTOM_POSITION.getBooleanValue();
    }

    /**
     * The current screen becomes the parent, so going back returns to it. The keybind entry point
     * below has no parent to return to.
     */
    public static void openFromSettings() {
        Screen current = GuiUtils.getCurrentScreen();
        Nav.open(new GuiHudPosition(current), current);
    }

    public static void openFromKeybind() {
        Nav.open(new GuiHudPosition(null), null);
    }

    @Override
    protected int maxWidth() {
        // Width needed is the widest of the two hints, the button row and the title plus 60.
        // Padding is added on both sides and the result is clamped to 240..560. For example, need
        // 300 with pad 8 gives 316.
        int need = getStringWidth(Strings.plain("layerlist.gui.move_hud.hint_default"));
        need = Math.max(need, getStringWidth(Strings.plain("layerlist.gui.move_hud.hint_custom")));
        need = Math.max(need, buttonsWidth());
        need = Math.max(need, getStringWidth(this.title) + 60);
        return Math.max(MIN_PANEL_W, Math.min(MAX_PANEL_W, need + pad() * 2));
    }

    private int buttonsWidth() {
        return labelWidth("layerlist.gui.move_hud.done")
                + labelWidth("layerlist.gui.move_hud.reset")
                + labelWidth("layerlist.gui.move_hud.cancel") + 8;
    }

    /** Button width: label plus padding. */
    private int labelWidth(String labelKey) {
        return getStringWidth(Strings.plain(labelKey)) + 24;
    }

    @Override
    protected void layout() {
        // The panel sits at the bottom left. For a height of 100 and margin 14, the height is
        // min(96, max(60, 74)) = 74, and panelY is max(20, 100 − 14 − 74 = 12) = 20.
        int margin = (this.width < 380 ? 6 : 14);
        int available = Math.max(160, this.width - margin * 2);
        this.panelWidth = Math.min(available, maxWidth());
        this.panelHeight = Math.min(PANEL_H, Math.max(60, this.height - 26));
        this.panelX = margin;
        this.panelY = Math.max(20, this.height - margin - this.panelHeight);
    }

    @Override
    public void initGui() {
        super.initGui();

        this.subtitle = "X " + this.posX + " · Y " + this.posY;
        this.message = Strings.plain(
                LayerListConfigs.HUD_CUSTOM_POSITION.getBooleanValue()
                        ? "layerlist.gui.move_hud.hint_custom"
                        : "layerlist.gui.move_hud.hint_default");
        this.messageColor = Theme.MUTED;

        int room = contentWidth() - 8;
        int done = labelWidth("layerlist.gui.move_hud.done");
        int reset = labelWidth("layerlist.gui.move_hud.reset");
        int cancel = labelWidth("layerlist.gui.move_hud.cancel");
        int total = done + reset + cancel;
        // When the labels overflow, each width is scaled by room / total. For room 150 and widths
        // 60/80/60, this gives done 45 and reset 60. Cancel takes the remainder, 45, so the row
        // fits unless the 30 px minimum applies.
        if (total > room) {
            done = Math.max(30, done * room / total);
            reset = Math.max(30, reset * room / total);
            cancel = Math.max(30, room - done - reset);
        }
        int x = contentX();
        int y = footerY();
        button(x, y, done, BUTTON_H, Strings.plain("layerlist.gui.move_hud.done"), () -> {
            this.saveOnClose = true;
            Nav.back();
        }).style(ZfButton.Style.PRIMARY).accent(Theme.GREEN);
        x += done + 4;
        button(x, y, reset, BUTTON_H, Strings.plain("layerlist.gui.move_hud.reset"), () -> {
            // Reset writes the defaults to the config at once, and reinit refreshes the subtitle
            // and the hint to match.
            LayerListDefaults.clearCustomPosition();
            this.posX = LayerListDefaults.HUD_POS_X;
            this.posY = LayerListDefaults.HUD_POS_Y;
            this.dragging = false;
            reinit();
        }).style(ZfButton.Style.GHOST).accent(Theme.BLUE);
        x += reset + 4;
        button(x, y, cancel, BUTTON_H, Strings.plain("layerlist.gui.move_hud.cancel"), () -> {
            this.saveOnClose = false;
            Nav.back();
        }).style(ZfButton.Style.GHOST).accent(Theme.RED);
    }

    private void reinit() {
        // Existing elements are cleared before initGui adds the three buttons again.
        clearElements();
        initGui();
    }

    @Override
    public void removed() {
        super.removed();
        if (this.saveOnClose) {
            LayerListConfigs.HUD_POS_X = this.posX;
            LayerListConfigs.HUD_POS_Y = this.posY;
        } else {
            LayerListConfigs.HUD_POS_X = this.enteredX;
            LayerListConfigs.HUD_POS_Y = this.enteredY;
            LayerListConfigs.HUD_CUSTOM_POSITION.setBooleanValue(this.enteredCustom);
        }
        // Saving runs in both branches, so a cancel also persists the restored values, including
        // the custom flag.
        new LayerListConfigs().save();
    }

    @Override
    public boolean onMouseClicked(MouseButtonEvent click, boolean doubleClick) {
        // The superclass handles the click first, so the buttons win over a HUD that lies under
        // them.
        if (super.onMouseClicked(click, doubleClick)) return true;
        int mouseX = (int) click.x();
        int mouseY = (int) click.y();
        int[] size = LayerHudRenderer.getPanelScreenSize();
        // This hit test uses half-open ranges: a click at posX + width is outside.
        if (mouseX >= this.posX && mouseY >= this.posY
                && mouseX < this.posX + size[0] && mouseY < this.posY + size[1]) {
            this.dragging = true;
            this.grabOffsetX = mouseX - this.posX;
            this.grabOffsetY = mouseY - this.posY;
            // The custom flag turns on at grab time rather than on release. This is why removed()
            // restores enteredCustom on cancel.
            LayerListConfigs.HUD_CUSTOM_POSITION.setBooleanValue(true);
            return true;
        }
        return false;
    }

    @Override
    public boolean onMouseDragged(MouseButtonEvent click, double dragX, double dragY) {
        if (this.dragging) {
            // Subtracting the grab offset keeps the point that was clicked under the cursor
            // instead of jumping the panel's corner to it.
            moveTo((int) click.x() - this.grabOffsetX, (int) click.y() - this.grabOffsetY);
            return true;
        }
        return super.onMouseDragged(click, dragX, dragY);
    }

    @Override
    public boolean onMouseReleased(MouseButtonEvent click) {
        // Any release ends the drag, whichever button it is.
        this.dragging = false;
        return super.onMouseReleased(click);
    }

    @Override
    public boolean onKeyTyped(KeyEvent input) {
        // The mod switcher gets the key first. Escape is handled only if the switcher did not
        // consume the key.
        if (this.switcher != null && this.switcher.key(input)) return true;
        // Escape closes without saving, the same as Cancel.
        if (input.key() == InputConstants.KEY_ESCAPE) {
            this.saveOnClose = false;
            Nav.back();
            return true;
        }
        return super.onKeyTyped(input);
    }

    /** Snap to anchors, then keep the panel on screen. */
    private void moveTo(int screenX, int screenY) {
        int[] size = LayerHudRenderer.getPanelScreenSize();
        this.snappedX = false;
        this.snappedY = false;

        // The stops per axis are the near edge, centred and the far edge. With width 400 and panel
        // 100 these are 0, 150 and 300. The first stop in range wins.
        int centerX = (this.width - size[0]) / 2;
        int centerY = (this.height - size[1]) / 2;
        int[] stopsX = {0, centerX, this.width - size[0]};
        int[] stopsY = {0, centerY, this.height - size[1]};

        for (int s : stopsX) {
            if (Math.abs(screenX - s) <= SNAP_DISTANCE) {
                screenX = s;
                this.snappedX = true;
                break;
            }
        }
        for (int s : stopsY) {
            if (Math.abs(screenY - s) <= SNAP_DISTANCE) {
                screenY = s;
                this.snappedY = true;
                break;
            }
        }
        // Clamping runs after snapping, so the snapped value is kept only if the renderer's clamp
        // leaves it unchanged.
        this.posX = LayerHudRenderer.clampScreenX(screenX, size[0]);
        this.posY = LayerHudRenderer.clampScreenY(screenY, size[1]);
    }

    protected void drawContents(GuiContext ctx, int mouseX, int mouseY, float partialTicks) {
        int[] size = LayerHudRenderer.getPanelScreenSize();
        // This matches the hit test in onMouseClicked, so the highlight shows exactly where a
        // click would grab.
        boolean hovered = mouseX >= this.posX && mouseY >= this.posY
                && mouseX < this.posX + size[0] && mouseY < this.posY + size[1];

        Draw.roundEdge(ctx, this.posX - HANDLE_PAD, this.posY - HANDLE_PAD,
                size[0] + HANDLE_PAD * 2, size[1] + HANDLE_PAD * 2, Theme.RADIUS,
                this.dragging || hovered ? Theme.GREEN : Theme.GREEN_EDGE);

        if (this.dragging) {
            // While snapped, a 1 px guide line is drawn through the panel's centre on that axis.
            if (this.snappedX) Draw.rect(ctx, this.posX + size[0] / 2, 0, 1, this.height, Theme.alpha(Theme.GREEN, 0.7f));
            if (this.snappedY) Draw.rect(ctx, 0, this.posY + size[1] / 2, this.width, 1, Theme.alpha(Theme.GREEN, 0.7f));
        }

        LayerHudRenderer.drawAtScreenPos(ctx, this.posX, this.posY);

        // The subtitle is refreshed every frame so the coordinates follow the drag; initGui sets
        // it only on build.
        this.subtitle = "X " + this.posX + " · Y " + this.posY;

        drawChips(ctx, size);
        drawFooter(ctx);
    }

    private void drawChips(GuiContext ctx, int[] size) {
        int x = contentX();
        int y = contentY();
        int limit = contentX() + contentWidth();
        for (Chip chip : chips(size)) {
            String text = Draw.fit(this.font, chip.text(), contentWidth() - 12);
            int width = getStringWidth(text) + 12;
            // A chip wraps to a new row only when it is not first on its row. Fit trims the text
            // to the content width minus 12, so a chip on its own row fits the width.
            if (x > contentX() && x + width > limit) {
                x = contentX();
                y += CHIP_STEP;
            }
            Draw.chip(ctx, this.font, text, x, y, chip.textColor(), chip.fill(), chip.edge());
            x += width + 4;
        }
    }

    private record Chip(String text, int textColor, int fill, int edge) {}

    /**
     * The chips list the position mode, the panel size in pixels and, only when it is not 1, the
     * HUD scale.
     */
    private List<Chip> chips(int[] size) {
        List<Chip> chips = new ArrayList<>(3);
        boolean custom = LayerListConfigs.HUD_CUSTOM_POSITION.getBooleanValue();
        chips.add(new Chip(
                Strings.plain(custom ? "layerlist.gui.move_hud.chip_custom" : "layerlist.gui.move_hud.chip_default"),
                custom ? Theme.GREEN : Theme.MUTED,
                custom ? Theme.GREEN_FILL : Theme.ROW,
                custom ? Theme.GREEN_EDGE : Theme.EDGE_SOFT));
        chips.add(new Chip(size[0] + "×" + size[1], Theme.BLUE, Theme.BLUE_FILL, Theme.BLUE_EDGE));
        double scale = LayerHudRenderer.getScale();
        // The 0.001 tolerance hides the scale chip for values that are effectively 1. A scale of
        // 1.25 shows as "1.25×".
        if (Math.abs(scale - 1.0) > 0.001) {
            chips.add(new Chip(String.format("%.2f×", scale), Theme.MUTED, Theme.ROW, Theme.EDGE_SOFT));
        }
        return chips;
    }
}
