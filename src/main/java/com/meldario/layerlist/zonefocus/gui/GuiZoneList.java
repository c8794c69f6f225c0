/*
 * Shows ZoneManager's listed zones as a paged list, ordered by a sort mode held in a static field
 * so it outlives the screen. initGui lays out two button rows from the bottom up and derives
 * rowsPerPage from the space left above them. drawContents renders rows from the same viewIndices
 * order that rowAt uses for hit testing. Clicks, scrolling and buttons change page, sort or hidden
 * state, and reinit rebuilds the buttons so their labels stay current. The zone grid is shown from
 * initGui until removed, and the hovered zone is sent to ZoneRenderer as a preview every frame.
 */
package com.meldario.layerlist.zonefocus.gui;

import com.meldario.layerlist.shaded.ui.Strings;
import com.meldario.layerlist.ui.Anim;
import com.meldario.layerlist.ui.Draw;
import com.meldario.layerlist.ui.Theme;
import com.meldario.layerlist.ui.ZfButton;
import com.meldario.layerlist.ui.ZfScreen;
import com.meldario.layerlist.zonefocus.render.ZoneRenderer;
import com.meldario.layerlist.zonefocus.zone.ZoneBox;
import com.meldario.layerlist.zonefocus.zone.ZoneManager;
import com.meldario.layerlist.zonefocus.zone.ZoneScanner;

import fi.dy.masa.malilib.render.GuiContext;
import fi.dy.masa.malilib.util.StringUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Zonenliste: pro Zeile Sichtbarkeits-Knopf, Nummer, Maße, optional
 * Fortschrittsbalken, Prozent, Restanzahl und Entfernung. Hover animiert (Anim).
 *
 * Klick auf eine Zeile macht die Zone aktiv.
 * Das Mausrad blättert die Liste Seite für Seite.
 */
@Environment(EnvType.CLIENT)
public class GuiZoneList extends ZfScreen {
    /** Zeilenabstand im Panel; zu wenig Platz → mehr Seiten */
    private static final int ROW_STEP = 20;
    /**
     * Each row is 17 px tall inside a 20 px step, so offsets 18 and 19 form a gap where rowAt
     * returns -1.
     */
    private static final int ROW_HEIGHT = 17;
    /**
     * The same size is used for drawing the toggle and for its click hit test in onMouseClicked.
     */
    private static final int TOGGLE_SIZE = 9;
    private static final int BAR_WIDTH = 74;
    private static final int PERCENT_W = 28;
    private static final int LEFT_W = 62;
    private static final int DIST_W = 44;

    /** Anzeigereihenfolge: 0 Nummer, 1 Fortschritt, 2 verbleibend, 3 Entfernung */
    private static int sortMode = 0;

    /**
     * There is one animation per on-screen row slot, not per zone, and the array length caps
     * rowsPerPage at 16.
     */
    private final Anim[] rowHover = new Anim[16];
    /**
     * Zero-based; drawContents clamps it and flip wraps it around.
     */
    private int page;
    private int listY;
    /**
     * Placeholder until initGui computes the real value from the panel height.
     */
    private int rowsPerPage = 10;

    public GuiZoneList(@Nullable Screen parent) {
        super(parent);
        this.title = Strings.plain("layerlist.zf.gui.zone_list_title");
        this.crumb = "Material HUD \u00b7 Zone Focus";
        for (int i = 0; i < this.rowHover.length; i++) {
            this.rowHover[i] = new Anim(90f);
        }
    }

    @Override
    public void initGui() {
        super.initGui();
        // Turned off again in removed().
        ZoneRenderer.setGridVisibleFromGui(true);

        ZoneManager manager = ZoneManager.getInstance();

        /* Hinweiszeile; während eines Scans zeigt sie den Fortschritt */
        this.setMessage(Strings.plain("layerlist.zf.gui.zone_list_hint"), Theme.FAINT);

        /* Zwei Reihen: oben Scan + Sortierung, unten Hidden + Show-All
           geteilt, Zurück schmal rechts. */
        int bottomReserved = 10 + (this.message.isEmpty() ? 0 : 12) + 18;
        // With the hint message present, bottomReserved is 10+12+18=40, so the lower row sits 40
        // px above the content bottom and the upper row 22 px higher (18 px button plus 4 px gap).
        int rowHidden = this.contentBottom() - bottomReserved;
        int rowScan = rowHidden - 22;
        // Example: listY=40 and rowScan=250 give (250-10-40)/20=10 rows; the result is clamped to
        // between 2 and the 16 hover slots.
        this.listY = this.contentY();
        // Die Liste endet 10 px über der oberen Knopfreihe; pro Seite nur ganze Zeilen.
        this.rowsPerPage = Math.max(2, Math.min(this.rowHover.length,
                (rowScan - 10 - this.listY) / ROW_STEP));

        int bx = this.contentX();
        int bw = this.contentWidth();

        /* Obere Reihe: Scan-Knopf, Sortier-Knopf mit Platz für seine längste Beschriftung. */
        String scanLabel = Strings.plain("layerlist.zf.gui.scan_zones");
        String sortNow = Strings.plain(sortLabelKey(sortMode));
        String sortLong = StringUtils.translate("layerlist.zf.gui.sort", sortNow);
        int gap = 4;
        // The scan button gets its label plus 20, capped so the sort button keeps sortWidth(), but
        // never below 96. Example: bw=300, label 80, sortWidth 110 gives min(100, 186)=100.
        int scanW = Math.max(96, Math.min(this.getStringWidth(scanLabel) + 20, bw - gap - this.sortWidth()));
        // The sort button takes the rest, 196 in that example, with at least 60 even if that
        // overruns a narrow panel.
        int sortW = Math.max(60, bw - gap - scanW);
        this.button(bx, rowScan, scanW, 18, scanLabel, () -> ZoneScanner.getInstance().requestScan())
                .style(ZfButton.Style.PRIMARY);
        /* Volle Beschriftung nur, wenn sie in den Knopf passt, sonst nur der Modus. */
        String sortLabel = sortW >= this.getStringWidth(sortLong) + 16 ? sortLong : sortNow;
        // Cycles 0→1→2→3→0 and returns to page 0. A rebuild is needed because the button label
        // names the mode.
        this.button(bx + scanW + gap, rowScan, sortW, 18, sortLabel,
                () -> { sortMode = (sortMode + 1) % 4; this.page = 0; this.reinit(); })
                .style(ZfButton.Style.GHOST);

        /* Untere Reihe: Hidden-Filter + Ein-Klick-Rückholung geteilt, Zurück rechts */
        String hiddenLabel = Strings.plain(manager.isShowHidden() ? "layerlist.zf.gui.hidden_shown" : "layerlist.zf.gui.hidden_collapsed");
        String showAllLabel = StringUtils.translate("layerlist.zf.gui.show_all_zones", manager.getHiddenCount());

        String back = Strings.plain("layerlist.zf.gui.back");
        // Example: bw=300 and back 56 leave 300-56-8=236, split into 118 and 118; each half gets
        // at least 90.
        int wBack = Math.max(56, this.getStringWidth(back) + 20);
        int left = bw - wBack - gap * 2;
        int wHidden = Math.max(90, left / 2);
        int wShow = Math.max(90, left - wHidden);

        int col = bx;
        this.button(col, rowHidden, wHidden, 18, hiddenLabel, () -> {
            manager.toggleShowHidden();
            this.page = 0;
            this.reinit();
        }).style(ZfButton.Style.GHOST);
        col += wHidden + gap;
        ZfButton show = this.button(col, rowHidden, wShow, 18, showAllLabel, () -> {
            manager.showAllZones();
            this.reinit();
        });
        show.style(ZfButton.Style.GHOST).accent(Theme.BLUE);
        // Nothing to bring back when no zone is hidden.
        show.setEnabled(manager.getHiddenCount() > 0);
        // Right-aligned at the panel edge, independent of col.
        this.button(bx + bw - wBack, rowHidden, wBack, 18, back, () -> this.closeGui(true)).style(ZfButton.Style.GHOST);
    }

    /** Mindestbreite des Sortier-Knopfs für seine längste Beschriftung. */
    private int sortWidth() {
        // Sized for the widest of all four full labels, so the layout does not shift when the mode
        // changes.
        return Math.max(60, this.longestSortWidth() + 22);
    }

    private int longestSortWidth() {
        int widest = 0;
        for (int m = 0; m < 4; m++) {
            widest = Math.max(widest, this.getStringWidth(
                    StringUtils.translate("layerlist.zf.gui.sort", Strings.plain(sortLabelKey(m)))));
        }
        return widest;
    }

    /**
     * Mode 0 and any unknown value fall back to the number label.
     */
    private static String sortLabelKey(int mode) {
        switch (mode) {
            case 1:
                return "layerlist.zf.gui.sort_progress";
            case 2:
                return "layerlist.zf.gui.sort_left";
            case 3:
                return "layerlist.zf.gui.sort_distance";
            default:
                return "layerlist.zf.gui.sort_number";
        }
    }

    /** Gelistete Zonen in der Reihenfolge des aktiven Sortiermodus */
    private List<Integer> viewIndices() {
        ZoneManager manager = ZoneManager.getInstance();
        // Copied so that sorting never reorders the manager's own list; mode 0 keeps the listed
        // order.
        List<Integer> order = new ArrayList<>(manager.listedIndices());
        if (sortMode == 0) return order;

        ZoneScanner scanner = ZoneScanner.getInstance();
        Minecraft mc = Minecraft.getInstance();
        switch (sortMode) {
            // Ascending percent. Unscanned or empty zones map to Long.MAX_VALUE and sink to the
            // end, and because List.sort is stable they keep their listed order there.
            case 1 -> order.sort(Comparator.comparingLong(index -> {
                    /* Ungescannte nach unten, in Listenfolge */
                    ZoneScanner.Stats stats = scanner.getStats(index);
                    return stats == null || stats.total() == 0 ? Long.MAX_VALUE : stats.percent();
                }));
            // Negating sorts the most missing first: missing 500 becomes -500 and comes before
            // missing 20, which becomes -20.
            case 2 -> order.sort(Comparator.comparingLong(index -> {
                    ZoneScanner.Stats stats = scanner.getStats(index);
                    return stats == null || stats.total() == 0 ? Long.MAX_VALUE : -stats.missing();
                }));
            case 3 -> {
                // Without a player the break leaves the switch, and the listed order stays.
                if (mc.player == null) break;
                Vec3 playerPos = mc.player.position();
                // Squared distance keeps the same order as real distance and puts the nearest zone
                // first.
                order.sort(Comparator.comparingDouble(index ->
                        playerPos.distanceToSqr(manager.zoneBoxes().get(index).center())));
            }
            default -> { }
        }
        return order;
    }

    /** Baut die Knöpfe nach einer Änderung neu auf */
    private void reinit() {
        // Elements are cleared first so that initGui does not add a second set of buttons.
        this.clearElements();
        this.initGui();
    }

    private void flip(int direction) {
        int pages = this.pageCount(ZoneManager.getInstance().listedIndices().size());
        // floorMod wraps in both directions: page 0, direction -1 and 3 pages gives page 2.
        this.page = Math.floorMod(this.page + direction, pages);
    }

    private int pageCount(int rows) {
        // Ceiling division with at least one page, so flip's floorMod never gets zero. Example: 21
        // rows at 10 per page gives 3.
        return Math.max(1, (rows + this.rowsPerPage - 1) / this.rowsPerPage);
    }

    @Override
    public void removed() {
        super.removed();
        // Clears the hover preview so no highlight stays after the screen closes.
        ZoneRenderer.setPreviewIndex(-1);
        ZoneRenderer.setGridVisibleFromGui(false);
    }

    /**
     * Mausrad blättert Seiten, im Kreis.
     */
    @Override
    public boolean onMouseScrolled(double mx, double my, double hs, double vs) {
        if (super.onMouseScrolled(mx, my, hs, vs)) return true;
        if (vs != 0) {
            // Scrolling up (vs>0) goes back one page.
            this.flip(vs > 0 ? -1 : 1);
            return true;
        }
        return false;
    }

    /** Klick auf den Knopf schaltet die Sichtbarkeit; sonst wird die Zone aktiv (versteckte werden eingeblendet) */
    @Override
    public boolean onMouseClicked(MouseButtonEvent click, boolean doubleClick) {
        if (super.onMouseClicked(click, doubleClick)) return true;
        int mx = (int) click.x(), my = (int) click.y();
        int index = this.rowAt(mx, my);
        if (index < 0) return false;

        ZoneManager manager = ZoneManager.getInstance();
        // Matches the toggle drawn at contentX+6, TOGGLE_SIZE wide.
        if (mx >= this.contentX() + 6 && mx <= this.contentX() + 6 + TOGGLE_SIZE) {
            manager.toggleHidden(index);
            this.reinit();
            return true;
        }
        // A hidden zone is unhidden and rebuilt before it becomes active, so the active zone is
        // never hidden.
        if (manager.isHidden(index)) {
            manager.toggleHidden(index);
            this.reinit();
        }
        manager.setActiveIndex(index);
        return true;
    }

    /** Zonenindex der Zeile unter dem Cursor, -1 wenn keine */
    private int rowAt(int mx, int my) {
        // Outside the panel's horizontal span no row matches.
        if (mx < this.contentX() || mx > this.contentX() + this.contentWidth()) return -1;
        int row = (my - this.listY) / ROW_STEP;
        // The my<listY check is needed because integer division truncates: an offset of -5 would
        // otherwise give row 0. Example: listY=40, my=77 gives offset 37, row 1, 37%20=17, a hit;
        // my=79 gives 19, in the gap.
        if (row < 0 || row >= this.rowsPerPage || my < this.listY || (my - this.listY) % ROW_STEP > ROW_HEIGHT) return -1;
        List<Integer> visible = this.viewIndices();
        // Maps the on-screen row to a position in the sorted list for the current page.
        int listIndex = this.page * this.rowsPerPage + row;
        return listIndex >= 0 && listIndex < visible.size() ? visible.get(listIndex) : -1;
    }

    @Override
    protected void drawContents(GuiContext ctx, int mouseX, int mouseY, float partialTicks) {
        ZoneManager manager = ZoneManager.getInstance();
        ZoneScanner scanner = ZoneScanner.getInstance();
        List<ZoneBox> boxes = manager.zoneBoxes();
        List<Integer> visible = this.viewIndices();
        Minecraft mc = Minecraft.getInstance();

        int hoverIndex = this.rowAt(mouseX, mouseY);
        // Set every frame; -1 clears the preview when the cursor is over no row.
        ZoneRenderer.setPreviewIndex(hoverIndex);

        int pages = this.pageCount(visible.size());
        // Pulls the page back after the list shrinks, for example after hiding zones; pages is at
        // least 1, so the result is never negative.
        this.page = Math.min(this.page, pages - 1);

        int hidden = manager.getHiddenCount();
        this.subtitle = hidden > 0
                ? StringUtils.translate("layerlist.zf.gui.zone_list_header_filtered", boxes.size(), hidden, this.page + 1, pages)
                : StringUtils.translate("layerlist.zf.gui.zone_list_header", boxes.size(), this.page + 1, pages);

        /* Spaltenbreiten je nach Panel-Breite: lieber Spalten streichen als die
           Zeile kaputt zu beschneiden */
        int cx = this.contentX(), cw = this.contentWidth();
        int right = cx + cw;
        // Optional columns are dropped on narrow panels: distance needs 300 px and a player,
        // remaining count 250, and the bar 340.
        boolean showDist = cw >= 300 && mc.player != null;
        boolean showLeft = cw >= 250;
        boolean showBar = cw >= 340;
        int rightEdge = right - 4;
        // Columns are placed from the right. Example: cx=0, cw=340 gives rightEdge 336, leftEdge
        // 292, percentEdge 228, barX 122, textX 21, textRight 116.
        int leftEdge = showDist ? rightEdge - DIST_W : rightEdge;
        int percentEdge = (showLeft ? leftEdge - LEFT_W : leftEdge) - 2;
        int barX = percentEdge - PERCENT_W - BAR_WIDTH - 4;
        int textX = cx + 6 + TOGGLE_SIZE + 6;
        int textRight = (showBar ? barX : percentEdge - PERCENT_W) - 6;

        for (int row = 0; row < this.rowsPerPage; row++) {
            int listIndex = this.page * this.rowsPerPage + row;
            // The last page may be only partly filled.
            if (listIndex >= visible.size()) break;
            int index = visible.get(listIndex);
            ZoneBox box = boxes.get(index);
            int y = this.listY + row * ROW_STEP;

            boolean active = index == manager.getActiveIndex();
            boolean hiddenZone = manager.isHidden(index);
            // The hover animation is tied to the row slot, so its state carries over when the page
            // changes.
            float hv = this.rowHover[row].update(index == hoverIndex);

            /* Zeilenkarte, aktive Zone hervorgehoben */
            int fill = active
                    ? Theme.mix(Theme.BLUE_FILL, Theme.alpha(Theme.BLUE, 0.32f), hv)
                    : Theme.mix(Theme.ROW, Theme.ROW_HOVER, hv);
            int edge = active ? Theme.BLUE_EDGE : Theme.alpha(Theme.GREEN_EDGE, hv * 0.8f);
            Draw.card(ctx, cx, y, cw, ROW_HEIGHT, 4, fill, edge);

            /* Sichtbarkeits-Knopf: gefüllter Punkt sichtbar, hohl versteckt */
            drawToggle(ctx, cx + 6, y + 4, hiddenZone);

            // Centres the text vertically in the 17 px card.
            int ty = y + (ROW_HEIGHT - this.fontHeight) / 2 + 1;
            int textColor = hiddenZone ? Theme.OFF : active ? Theme.TEXT : Theme.mix(Theme.MUTED, Theme.TEXT, 0.7f);
            int dim = hiddenZone ? Theme.OFF : Theme.MUTED;

            /* Nummer + Maße, bei Platznot nur mit Nummer */
            String label = StringUtils.translate("layerlist.zf.gui.zone_row", index + 1,
                    box.sizeX() + "×" + box.sizeY() + "×" + box.sizeZ());
            // If the label with sizes does not fit, the number-only label is used; Draw.fit below
            // still trims anything that remains too wide.
            if (this.getStringWidth(label) > textRight - textX) {
                label = StringUtils.translate("layerlist.zf.gui.zone_row_short", index + 1);
            }
            ctx.text(this.font, Draw.fit(this.font, label, Math.max(20, textRight - textX)), textX, ty, textColor, false);

            ZoneScanner.Stats stats = scanner.getStats(index);
            if (stats != null && stats.total() != 0) {
                // Example: total 200 with 50 missing gives 0.75.
                float progress = (float) (stats.total() - stats.missing()) / stats.total();
                boolean done = stats.missing() == 0;
                int barColor = hiddenZone ? Theme.OFF : done ? Theme.GREEN : Theme.BLUE;
                if (showBar) {
                    Draw.bar(ctx, barX, y + 6, BAR_WIDTH, 5, progress, barColor);
                }
                String pct = StringUtils.translate("layerlist.zf.gui.zone_percent", stats.percent());
                Draw.textRight(ctx, this.font, pct, percentEdge, ty, done ? Theme.GREEN : dim);
                if (showLeft) {
                    String missing = StringUtils.translate("layerlist.zf.gui.zone_left", stats.missing());
                    Draw.textRight(ctx, this.font, Draw.fit(this.font, missing, LEFT_W - 4), leftEdge, ty, dim);
                }
            } else {
                // Null stats means the zone has not been scanned; a total of 0 means it was
                // scanned but is empty.
                String status = Strings.plain(
                        stats == null ? "layerlist.zf.gui.zone_unknown" : "layerlist.zf.gui.zone_empty");
                Draw.textRight(ctx, this.font, Draw.fit(this.font, status, percentEdge - barX),
                        percentEdge, ty, Theme.FAINT);
            }

            if (showDist) {
                // Truncated to whole blocks.
                int distance = (int) Math.sqrt(mc.player.position().distanceToSqr(box.center()));
                String dist = distance + Strings.plain("layerlist.zf.gui.meters");
                Draw.textRight(ctx, this.font, dist, rightEdge, ty, dim);
            }
        }

        /* Während eines Scans zeigt die Hinweiszeile den Fortschritt */
        if (scanner.isScanning()) {
            // Refreshed every frame, so the hint returns as soon as the scan ends.
            this.setMessage(StringUtils.translate("layerlist.zf.gui.scanning",
                    scanner.getScannedZones(), scanner.getTotalZones()), Theme.BLUE);
        } else {
            this.setMessage(Strings.plain("layerlist.zf.gui.zone_list_hint"), Theme.FAINT);
        }

        this.drawFooter(ctx);
    }

    /**
     * Sichtbarkeits-Knopf: Ring, gefüllter Punkt heißt sichtbar.
     */
    private void drawToggle(GuiContext ctx, int x, int y, boolean hidden) {
        int rim = hidden ? Theme.OFF : Theme.BLUE_EDGE;
        // The ring is always drawn; the filled dot inside is added only for visible zones.
        Draw.roundEdge(ctx, x, y, TOGGLE_SIZE, TOGGLE_SIZE, 2, rim);
        if (!hidden) {
            Draw.round(ctx, x + 2, y + 2, 5, 5, 1, Theme.BLUE);
        }
    }
}
