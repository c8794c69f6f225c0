/*
 * Shows a modal that decides how one schematic placement is cut into zones, then applies the cut
 * and opens the zone list. The cut is either a slice count per axis or a zone size per axis,
 * stored in static ZoneFocusOptions fields that apply reads. initGui builds the mode toggles, a
 * minus/plus pair for each of the three axis rows, and the apply and cancel buttons, while
 * drawContents paints the rows, number fields, summary chips and a top-down diagram. Typing goes
 * into a per-screen draft that is committed by Enter, Tab, a click outside the field, a step
 * button, a scroll or apply. Each value change ends in reinit so the widgets match the options.
 */
package com.meldario.layerlist.zonefocus.gui;

import com.meldario.layerlist.shaded.ui.Strings;
import com.meldario.layerlist.ui.Draw;
import com.meldario.layerlist.ui.Theme;
import com.meldario.layerlist.ui.ZfButton;
import com.meldario.layerlist.ui.ZfScreen;
import com.meldario.layerlist.zonefocus.ZoneFocusOptions;
import com.meldario.layerlist.zonefocus.render.ZoneRenderer;
import com.meldario.layerlist.zonefocus.zone.ZoneBox;
import com.meldario.layerlist.zonefocus.zone.ZoneManager;

import com.mojang.blaze3d.platform.InputConstants;

import fi.dy.masa.litematica.schematic.placement.SchematicPlacement;
import fi.dy.masa.litematica.schematic.placement.SubRegionPlacement;
import fi.dy.masa.litematica.selection.Box;
import fi.dy.masa.malilib.gui.GuiBase;
import fi.dy.masa.malilib.render.GuiContext;
import fi.dy.masa.malilib.util.StringUtils;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Split modal for a schematic placement.
 * Each axis can be edited by scrolling, with the step buttons, or by typing directly into its number field.
 */
@Environment(EnvType.CLIENT)
public class GuiZoneSplit extends ZfScreen {
    /**
     * Layout sizes in GUI pixels; rowStep is CARD_H + CARD_GAP, so each axis row sits 24 px below
     * the previous one.
     */
    private static final int CARD_H = 20;
    private static final int CARD_GAP = 4;
    private static final int BUTTON_H = 18;
    private static final int STEP_W = 18;
    private static final int FIELD_W = 44;

    /**
     * The placement's enclosing box is read again on every draw, so the size chips and the diagram
     * follow changes to the placement.
     */
    private final SchematicPlacement placement;
    /**
     * Set in initGui and used by drawing, inField and onMouseScrolled, so clicks and scrolls land
     * on the rows that are painted.
     */
    private int rowsY;
    private int rowStep = CARD_H + CARD_GAP;

    /**
     * -1 means no field is open; otherwise 0, 1 or 2 for X, Y or Z, the same indices that getValue
     * and setValue use.
     */
    private int editingAxis = -1;
    /**
     * Draft text of the open field, holding at most three ASCII digits; nothing reaches the
     * options until commitEdit.
     */
    private final StringBuilder editBuffer = new StringBuilder();

    public GuiZoneSplit(@Nullable Screen parent, SchematicPlacement placement) {
        super(parent);
        this.placement = placement;
        this.title = Strings.plain("layerlist.zf.gui.split_title");
        this.crumb = "Material HUD \u00B7 Zone Focus";
    }

    @Override
    public void initGui() {
        super.initGui();

        ZoneBox box = ZoneManager.enclosingBox(placement);
        // When enclosingBox returns null, the subtitle shows the no-placement message instead of
        // the size.
        this.subtitle = box == null ? Strings.plain("layerlist.zf.message.no_placement") :
                StringUtils.translate("layerlist.zf.gui.schematic_size", box.sizeX(), box.sizeY(), box.sizeZ());
        this.setMessage(Strings.plain("layerlist.zf.gui.split_hint"), Theme.FAINT);

        int x = contentX();
        int w = contentWidth();
        int y = contentY();
        // Two toggles share the width around one gap; for example, w = 200 gives half = 98, and
        // the second toggle starts at x + 102.
        int half = (w - CARD_GAP) / 2;
        // Captured once so that the active mode gets the PRIMARY style; each toggle writes the
        // static flag and rebuilds the screen so the styles swap.
        boolean bySize = ZoneFocusOptions.SPLIT_BY_SIZE;
        this.button(x, y, half, BUTTON_H,
                Strings.plain("layerlist.zf.gui.mode_count"),
                () -> {
                    ZoneFocusOptions.SPLIT_BY_SIZE = false;
                    reinit();
                }).style(bySize ? ZfButton.Style.GHOST : ZfButton.Style.PRIMARY);
        this.button(x + half + CARD_GAP, y, half, BUTTON_H,
                Strings.plain("layerlist.zf.gui.mode_size"),
                () -> {
                    ZoneFocusOptions.SPLIT_BY_SIZE = true;
                    reinit();
                }).style(bySize ? ZfButton.Style.PRIMARY : ZfButton.Style.GHOST);

        // Axis rows begin 8 px below the toggles, at y + 26.
        this.rowsY = y + BUTTON_H + 8;
        this.rowStep = CARD_H + CARD_GAP;
        for (int i = 0; i < 3; ++i) {
            final int rowY = this.rowsY + i * this.rowStep;
            this.axisRow(rowY, i);
        }

        String applyText = Strings.plain("layerlist.zf.gui.split_apply");
        String cancelText = Strings.plain("layerlist.zf.gui.cancel");
        // Cancel is at least 70 px wide and apply takes the rest, capped at 200; for example, w =
        // 300 with a 40 px label gives cancelW = 70 and applyW = min(200, 226) = 200.
        int cancelW = Math.max(70, this.getStringWidth(cancelText) + 24);
        int applyW = Math.min(200, w - cancelW - CARD_GAP);
        this.button(x, this.footerY(), applyW, BUTTON_H, applyText, () -> {
            // Commits first so that a typed but unconfirmed value is included in the split.
            this.commitEdit();
            this.apply();
        }).style(ZfButton.Style.PRIMARY);
        this.button(x + applyW + CARD_GAP, this.footerY(), cancelW, BUTTON_H, cancelText,
                () -> this.closeGui(true)).style(ZfButton.Style.GHOST);
    }

    private void apply() {
        // The mode flag decides which triple of option fields is handed to ZoneManager.
        if (ZoneFocusOptions.SPLIT_BY_SIZE) {
            ZoneManager.getInstance().splitBySize(this.placement,
                    ZoneFocusOptions.SPLIT_SIZE_X,
                    ZoneFocusOptions.SPLIT_SIZE_Y,
                    ZoneFocusOptions.SPLIT_SIZE_Z);
        } else {
            ZoneManager.getInstance().splitGrid(this.placement,
                    ZoneFocusOptions.SPLIT_X,
                    ZoneFocusOptions.SPLIT_Y,
                    ZoneFocusOptions.SPLIT_Z);
        }
        // Saves the options, both triples and the mode, after splitting. The zone list replaces
        // this screen and receives this screen's parent.
        new ZoneFocusOptions().save();
        GuiBase.openGui(new GuiZoneList(this.getParent()));
    }

    private void axisRow(int rowY, int axis) {
        // The right edge is inset by 10 px; plus starts at right - 18 and minus at right - 80,
        // which leaves a 44 px slot between them for the number field.
        int right = contentX() + contentWidth() - 10;
        int plus = right - STEP_W;
        int minus = plus - STEP_W - FIELD_W;
        this.button(plus, rowY + 1, STEP_W, BUTTON_H, "+", () -> {
            // Commits the open draft first so change() steps from the typed value rather than the
            // stale stored one.
            commitEdit();
            change(axis, 1);
            reinit();
        }).style(ZfButton.Style.SQUARE);
        this.button(minus, rowY + 1, STEP_W, BUTTON_H, "\u2212", () -> {
            commitEdit();
            change(axis, -1);
            reinit();
        }).style(ZfButton.Style.SQUARE);
    }

    // The number field sits between the minus and plus buttons.
    private int fieldX() {
        int right = contentX() + contentWidth() - 10;
        // Gives right - 60, 2 px past the minus button's right edge at right - 62; with the field
        // drawn 40 px wide, it ends 2 px before plus at right - 18.
        return right - STEP_W - FIELD_W + 2;
    }

    private static final int FIELD_H = BUTTON_H;

    /**
     * Hit box is the 40 px drawn field width by the full 20 px card height, with inclusive edges,
     * and it uses the same rowsY and rowStep as drawing.
     */
    private boolean inField(double mouseX, double mouseY, int row) {
        int rowY = this.rowsY + row * this.rowStep;
        return mouseX >= fieldX() && mouseX <= fieldX() + FIELD_W - 4
                && mouseY >= rowY && mouseY <= rowY + CARD_H;
    }

    /**
     * Seeds the draft with the current value, so typed digits are appended to it; for example, 4
     * followed by '2' becomes 42. With three digits already present, Backspace is needed before
     * new digits are accepted.
     */
    private void startEdit(int axis) {
        this.editingAxis = axis;
        this.editBuffer.setLength(0);
        this.editBuffer.append(getValue(axis));
    }

    /**
     * Does nothing when no field is open. An empty draft leaves the option unchanged, and setValue
     * clamps whatever parses.
     */
    private void commitEdit() {
        if (this.editingAxis < 0) {
            return;
        }
        if (!this.editBuffer.isEmpty()) {
            try {
                setValue(this.editingAxis, Integer.parseInt(this.editBuffer.toString()));
            } catch (NumberFormatException ignored) {
            }
        }
        this.editingAxis = -1;
        this.editBuffer.setLength(0);
    }

    /**
     * Drops the draft; the stored option keeps its value.
     */
    private void cancelEdit() {
        this.editingAxis = -1;
        this.editBuffer.setLength(0);
    }

    /**
     * Changes only the draft, not the option, clamping to 1..512 in size mode or 1..64 in count
     * mode; for example, a draft of 64 in count mode plus 1 stays 64. When the draft is empty, the
     * step starts from the stored value.
     */
    private void nudgeEdit(int delta) {
        int value;
        try {
            value = this.editBuffer.isEmpty() ? getValue(this.editingAxis)
                    : Integer.parseInt(this.editBuffer.toString());
        } catch (NumberFormatException invalidNumber) {
            value = getValue(this.editingAxis);
        }
        value = clamp(value + delta, 1, ZoneFocusOptions.SPLIT_BY_SIZE ? 512 : 64);
        this.editBuffer.setLength(0);
        this.editBuffer.append(value);
    }

    @Override
    public boolean onMouseClicked(MouseButtonEvent click, boolean doubleClick) {
        // A click on a different field commits the current draft and opens that field; a click on
        // the open field keeps its draft. Either case consumes the click.
        for (int row = 0; row < 3; ++row) {
            if (this.inField(click.x(), click.y(), row)) {
                if (this.editingAxis != row) {
                    commitEdit();
                    startEdit(row);
                }
                return true;
            }
        }
        // Any click outside the fields commits before the base screen handles it, so pressing
        // apply or a step button sees the committed value.
        commitEdit();
        return super.onMouseClicked(click, doubleClick);
    }

    @Override
    public boolean onKeyTyped(KeyEvent input) {
        // While a field is open, every key is consumed through the default branch, so Escape only
        // cancels the edit and does not close the screen.
        if (this.editingAxis >= 0) {
            switch (input.key()) {
                case InputConstants.KEY_RETURN:
                case InputConstants.KEY_NUMPADENTER:
                    commitEdit();
                    return true;
                case InputConstants.KEY_ESCAPE:
                    cancelEdit();
                    return true;
                case InputConstants.KEY_TAB:
                    // Computed before commitEdit, which resets editingAxis to -1; the modulo wraps
                    // from Z (2) back to X (0).
                    int next = (this.editingAxis + 1) % 3;
                    commitEdit();
                    startEdit(next);
                    return true;
                case InputConstants.KEY_UP:
                    nudgeEdit(1);
                    return true;
                case InputConstants.KEY_DOWN:
                    nudgeEdit(-1);
                    return true;
                case InputConstants.KEY_BACKSPACE:
                    if (!this.editBuffer.isEmpty()) {
                        this.editBuffer.setLength(this.editBuffer.length() - 1);
                    }
                    return true;
                default:
                    return true;
            }
        }
        return super.onKeyTyped(input);
    }

    @Override
    public boolean onCharTyped(CharacterEvent input) {
        if (this.editingAxis >= 0) {
            char ch = (char) input.codepoint();
            // Only the digits 0 to 9 are accepted, up to three of them, so the largest draft is
            // 999, which setValue clamps to 512 or 64.
            if (ch >= '0' && ch <= '9' && this.editBuffer.length() < 3) {
                this.editBuffer.append(ch);
            }
            return true;
        }
        return super.onCharTyped(input);
    }

    @Override
    public boolean onMouseScrolled(double mouseX, double mouseY, double amountX, double amountY) {
        // The base screen gets the scroll first, and the rows react only to scrolls it leaves
        // unused.
        if (super.onMouseScrolled(mouseX, mouseY, amountX, amountY)) {
            return true;
        }
        if (amountY != 0 && mouseX >= contentX() && mouseX <= contentX() + contentWidth()) {
            // For example, rowsY = 50 and mouseY = 80 give row (30 / 24) = 1, the Y row. The
            // mouseY >= rowsY check is needed because the cast truncates toward zero, so 40 would
            // otherwise also give row 0. The 4 px gap under a card counts toward the row above it.
            // Scrolling up adds 1.
            int row = (int) ((mouseY - this.rowsY) / this.rowStep);
            if (row >= 0 && row <= 2 && mouseY >= this.rowsY) {
                commitEdit();
                change(row, amountY > 0 ? 1 : -1);
                this.reinit();
                return true;
            }
        }
        return false;
    }

    /**
     * Index 0 is X and 1 is Y; any other index falls through to Z.
     */
    private int getValue(int axis) {
        if (ZoneFocusOptions.SPLIT_BY_SIZE) {
            return switch (axis) {
                case 0 -> ZoneFocusOptions.SPLIT_SIZE_X;
                case 1 -> ZoneFocusOptions.SPLIT_SIZE_Y;
                default -> ZoneFocusOptions.SPLIT_SIZE_Z;
            };
        }

        return switch (axis) {
            case 0 -> ZoneFocusOptions.SPLIT_X;
            case 1 -> ZoneFocusOptions.SPLIT_Y;
            default -> ZoneFocusOptions.SPLIT_Z;
        };
    }

    /**
     * Clamping here keeps stored sizes in 1..512 and counts in 1..64, whatever the input path.
     */
    private void setValue(int axis, int value) {
        if (ZoneFocusOptions.SPLIT_BY_SIZE) {
            switch (axis) {
                case 0 -> ZoneFocusOptions.SPLIT_SIZE_X = clamp(value, 1, 512);
                case 1 -> ZoneFocusOptions.SPLIT_SIZE_Y = clamp(value, 1, 512);
                default -> ZoneFocusOptions.SPLIT_SIZE_Z = clamp(value, 1, 512);
            }
            return;
        }

        switch (axis) {
            case 0 -> ZoneFocusOptions.SPLIT_X = clamp(value, 1, 64);
            case 1 -> ZoneFocusOptions.SPLIT_Y = clamp(value, 1, 64);
            default -> ZoneFocusOptions.SPLIT_Z = clamp(value, 1, 64);
        }
    }

    private void change(int axis, int delta) {
        setValue(axis, getValue(axis) + delta);
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Button styles, the subtitle and the layout fields are computed only in initGui, so a value
     * or mode change rebuilds every widget.
     */
    private void reinit() {
        this.clearElements();
        this.initGui();
    }

    protected void drawContents(GuiContext ctx, int mouseX, int mouseY, float partialTicks) {
        ZoneBox box = ZoneManager.enclosingBox(this.placement);
        // Without a box, only the message at the first row position and the footer are drawn.
        if (box == null) {
            ctx.text(this.font, Strings.plain("layerlist.zf.message.no_placement"),
                    this.contentX(), this.rowsY, Theme.RED, false);
            this.drawFooter(ctx);
            return;
        }

        String[] axes = {"X", "Y", "Z"};
        int x = this.contentX();
        int w = this.contentWidth();

        for (int i = 0; i < 3; ++i) {
            int rowY = this.rowsY + i * this.rowStep;
            Draw.card(ctx, x, rowY, w, CARD_H, 4, Theme.ROW, Theme.EDGE_SOFT);

            // Centers text in the 20 px card; for example, a 9 px font gives an offset of (20 - 9)
            // / 2 + 1 = 6.
            int textY = rowY + (CARD_H - this.fontHeight) / 2 + 1;
            String hint = StringUtils.translate(
                    ZoneFocusOptions.SPLIT_BY_SIZE
                            ? "layerlist.zf.gui.axis_size_hint"
                            : "layerlist.zf.gui.axis_count_hint",
                    axes[i]);

            ctx.text(this.font, axes[i], x + 8, textY, Theme.BLUE, false);
            // Trimming to w - 130 keeps the hint clear of the number field and the step buttons at
            // the right.
            ctx.text(this.font, Draw.fit(this.font, hint, w - 130), x + 20, textY, Theme.MUTED, false);
            this.drawField(ctx, i, rowY, textY, mouseX, mouseY);
        }

        // In size mode, each axis's slice count comes from ZoneManager.ceilDiv of the box size by
        // the zone size; in count mode, it is the count itself.
        int sliceX = ZoneFocusOptions.SPLIT_BY_SIZE
                ? ZoneManager.ceilDiv(box.sizeX(), ZoneFocusOptions.SPLIT_SIZE_X)
                : ZoneFocusOptions.SPLIT_X;
        int sliceY = ZoneFocusOptions.SPLIT_BY_SIZE
                ? ZoneManager.ceilDiv(box.sizeY(), ZoneFocusOptions.SPLIT_SIZE_Y)
                : ZoneFocusOptions.SPLIT_Y;
        int sliceZ = ZoneFocusOptions.SPLIT_BY_SIZE
                ? ZoneManager.ceilDiv(box.sizeZ(), ZoneFocusOptions.SPLIT_SIZE_Z)
                : ZoneFocusOptions.SPLIT_Z;
        // Floors the total at 1, so the volume chip below never divides by zero.
        int total = Math.max(1, sliceX * sliceY * sliceZ);

        int chipY = rowsY + 3 * rowStep + CARD_GAP;
        String sections = StringUtils.translate("layerlist.zf.gui.zone_list_header", total, 1, 1);
        int cx = x + Draw.chip(ctx, this.font, sections, x, chipY, Theme.GREEN,
                Theme.GREEN_FILL, Theme.GREEN_EDGE) + CARD_GAP;
        // Approximate zone size per axis by integer division, at least 1; for example, 100 blocks
        // in 3 slices gives 33. Each chip is drawn only if its text plus 14 px fits before x + w,
        // and cx advances by the width Draw.chip returns plus the gap.
        String zoneSize = Math.max(1, box.sizeX() / sliceX) + "\u00D7"
                + Math.max(1, box.sizeY() / sliceY) + "\u00D7"
                + Math.max(1, box.sizeZ() / sliceZ);
        if (cx + this.getStringWidth(zoneSize) + 14 <= x + w) {
            cx += Draw.chip(ctx, this.font, zoneSize, cx, chipY, Theme.BLUE,
                    Theme.BLUE_FILL, Theme.BLUE_EDGE) + CARD_GAP;
        }
        // Average blocks per zone, using the same integer division.
        String volume = String.valueOf(box.volume() / total);
        if (cx + this.getStringWidth(volume) + 14 <= x + w) {
            Draw.chip(ctx, this.font, volume, cx, chipY, Theme.MUTED,
                    Theme.ROW, Theme.EDGE_SOFT);
        }

        this.drawDiagram(ctx, box, sliceX, sliceY, sliceZ, chipY + 20);
        this.drawFooter(ctx);
    }

    private void drawField(GuiContext ctx, int axis, int rowY, int textY,
                           int mouseX, int mouseY) {
        int fx = fieldX();
        int fy = rowY + 1;
        int fw = FIELD_W - 4;
        int fh = FIELD_H;
        // The open field gets a blue border, and a hovered field gets a stronger edge than at
        // rest.
        boolean editing = this.editingAxis == axis;
        boolean hover = inField(mouseX, mouseY, axis);

        Draw.card(ctx, fx, fy, fw, fh, 4, Theme.ROW_DEEP,
                editing ? Theme.BLUE : (hover ? Theme.EDGE : Theme.EDGE_SOFT));

        String value = editing ? this.editBuffer.toString() : String.valueOf(getValue(axis));
        // An empty draft shows the stored value in the faint colour as a placeholder.
        int color = editing && this.editBuffer.isEmpty() ? Theme.FAINT : Theme.TEXT;
        if (editing && this.editBuffer.isEmpty()) {
            value = String.valueOf(getValue(axis));
        }
        int textX = fx + (fw - this.getStringWidth(value)) / 2;
        ctx.text(this.font, value, textX, textY, color, false);

        // The caret blinks, showing during every other 350 ms window.
        if (editing && (System.currentTimeMillis() / 350) % 2 == 0) {
            Draw.rect(ctx, textX + this.getStringWidth(value) + 1, fy + 4,
                    1, fh - 8, Theme.BLUE);
        }
    }

    private void drawDiagram(GuiContext ctx, ZoneBox box, int sliceX, int sliceY,
                             int sliceZ, int top) {
        int x = contentX();
        int w = contentWidth();
        // The diagram fills down to 10 px above the footer and is skipped when it would be under
        // 48 px tall or 80 px wide.
        int h = footerY() - 10 - top;
        if (h < 48 || w < 80) {
            return;
        }

        Draw.card(ctx, x, top, w, h, 5, Theme.PANEL_DEEP, Theme.EDGE);

        int padding = 10;
        int availW = w - padding * 2;
        int availH = h - padding * 2;
        // One uniform scale maps X to horizontal and Z to vertical. For example, a 180 × 100 area
        // and a 90 × 25 box give min(2, 4) = 2, so the view is 180 × 50 and is centered 25 px
        // down.
        double scale = Math.min(availW / (double) box.sizeX(),
                availH / (double) box.sizeZ());
        int viewW = Math.max(2, (int) Math.round(box.sizeX() * scale));
        int viewH = Math.max(2, (int) Math.round(box.sizeZ() * scale));
        int viewX = x + padding + (availW - viewW) / 2;
        int viewY = top + padding + (availH - viewH) / 2;

        // Each enabled sub-region is filled in blue. Max coordinates are inclusive, hence the + 1.
        // Sizes are differences of rounded edges, so neighbouring regions meet without gaps.
        for (Box placed : this.placement.getSubRegionBoxes(SubRegionPlacement.RequiredEnabled.PLACEMENT_ENABLED).values()) {
            ZoneBox region = ZoneBox.of(placed);
            int fillX = viewX + scaled(region.minX() - box.minX(), scale);
            int fillY = viewY + scaled(region.minZ() - box.minZ(), scale);
            int fillW = Math.max(1, scaled(region.maxX() + 1 - box.minX(), scale)
                    - scaled(region.minX() - box.minX(), scale));
            int fillH = Math.max(1, scaled(region.maxZ() + 1 - box.minZ(), scale)
                    - scaled(region.minZ() - box.minZ(), scale));
            Draw.rect(ctx, fillX, fillY, fillW, fillH, Theme.BLUE_FILL);
            outline(ctx, fillX, fillY, fillW, fillH, Theme.alpha(Theme.BLUE, 0.4f));
        }

        // Each slice is a start and inclusive end pair, which the + 1 below treats the same way as
        // region bounds.
        int[][] xSlices = ZoneManager.slices(box.minX(), box.maxX(), sliceX);
        int[][] zSlices = ZoneManager.slices(box.minZ(), box.maxZ(), sliceZ);

        // Only the first X/Z slice is highlighted in the renderer's active colour, and the label
        // "1" is drawn only if the cell is at least 14 × 12 px.
        int firstX = viewX + scaled(xSlices[0][0] - box.minX(), scale);
        int firstY = viewY + scaled(zSlices[0][0] - box.minZ(), scale);
        int firstW = Math.max(1, scaled(xSlices[0][1] + 1 - box.minX(), scale)
                - scaled(xSlices[0][0] - box.minX(), scale));
        int firstH = Math.max(1, scaled(zSlices[0][1] + 1 - box.minZ(), scale)
                - scaled(zSlices[0][0] - box.minZ(), scale));
        int active = ZoneRenderer.activeColor();
        Draw.rect(ctx, firstX, firstY, firstW, firstH, Theme.alpha(active, 0.16f));
        outline(ctx, firstX, firstY, firstW, firstH, Theme.alpha(active, 0.8f));
        if (firstW >= 14 && firstH >= 12) {
            ctx.text(this.font, "1", firstX + (firstW - this.getStringWidth("1")) / 2,
                    firstY + (firstH - this.fontHeight) / 2 + 1, active, false);
        }

        int divider = Theme.alpha(Theme.YELLOW, 0.8f);
        // A divider is drawn at the start of every slice after the first.
        for (int i = 1; i < xSlices.length; ++i) {
            int gridX = viewX + scaled(xSlices[i][0] - box.minX(), scale);
            Draw.rect(ctx, gridX, viewY, 1, viewH, divider);
        }
        for (int i = 1; i < zSlices.length; ++i) {
            int gridY = viewY + scaled(zSlices[i][0] - box.minZ(), scale);
            Draw.rect(ctx, viewX, gridY, viewW, 1, divider);
        }

        outline(ctx, viewX, viewY, viewW, viewH, Theme.alpha(Theme.BLUE, 0.55f));

        // minZ is at the top of the view, which is north in Minecraft, so an "N" with a small
        // arrow of three rects marks the top-right corner.
        int north = x + w - 16;
        int northY = top + 5;
        ctx.text(this.font, "N", north + 5, northY + 1, Theme.FAINT, false);
        Draw.rect(ctx, north, northY + 1, 1, 7, Theme.FAINT);
        Draw.rect(ctx, north - 1, northY + 2, 1, 2, Theme.FAINT);
        Draw.rect(ctx, north + 1, northY + 2, 1, 2, Theme.FAINT);

        // Y slices cannot appear in a top-down view, so their count is printed bottom-right when
        // there is more than one.
        if (sliceY > 1) {
            String text = "\u00D7" + sliceY;
            int wText = this.getStringWidth("Y ") + this.getStringWidth(text);
            int px = x + w - 8 - wText;
            int py = top + h - 13;
            ctx.text(this.font, "Y ", px, py, Theme.BLUE, false);
            ctx.text(this.font, text, px + this.getStringWidth("Y "), py, Theme.MUTED, false);
        }
    }

    private static int scaled(int value, double scale) {
        return (int) Math.round(value * scale);
    }

    /**
     * Draws a 1 px border whose sides skip the corner pixels already covered by the top and bottom
     * lines, so translucent colours are not blended twice there.
     */
    private static void outline(GuiContext ctx, int x, int y, int w, int h, int color) {
        Draw.rect(ctx, x, y, w, 1, color);
        Draw.rect(ctx, x, y + h - 1, w, 1, color);
        Draw.rect(ctx, x, y + 1, 1, h - 2, color);
        Draw.rect(ctx, x + w - 1, y + 1, 1, h - 2, color);
    }
}
