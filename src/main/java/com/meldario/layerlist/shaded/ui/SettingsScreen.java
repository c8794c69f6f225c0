/*
 * Renders and drives a full-height settings panel for one mod on top of a SettingsModel. The panel
 * has a header with the title, action buttons and a search box, a tab strip that scrolls sideways
 * when it overflows, an optional status line, a scrolling list of section and option rows, and a
 * footer with Back and reset buttons. layout() derives every rectangle from the screen size and
 * rebuilds the rows, and the draw methods and click handlers read that same geometry, so hit tests
 * match what is drawn. Every value change goes through afterChange(), which refreshes used keys,
 * rescans keybind conflicts and lays out again. The chosen tab and the scroll offsets are kept in
 * static maps across screen instances, keyed by mod id.
 */
package com.meldario.layerlist.shaded.ui;

import com.mojang.blaze3d.platform.InputConstants;

import fi.dy.masa.malilib.event.InputEventHandler;
import fi.dy.masa.malilib.gui.GuiBase;
import fi.dy.masa.malilib.render.GuiContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Util;

import org.jetbrains.annotations.Nullable;

@Environment(EnvType.CLIENT)
public class SettingsScreen extends GuiBase {
    /**
     * Last selected tab index per mod id. It is static, so it outlives any one screen for as long
     * as the class stays loaded; the constructor reads it and selectTab writes it.
     */
    private static final Map<String, Integer> TAB_MEMORY = new HashMap<>();
    /**
     * Scroll offsets keyed by scrollKey(): one entry per mod and tab, plus one shared entry per
     * mod while searching. clampScroll writes here on every clamped scroll change.
     */
    private static final Map<String, Integer> SCROLL_MEMORY = new HashMap<>();

    /**
     * Per-key hover fades: update(key, hovered) returns a 0..1 factor that is used as an alpha
     * multiplier. Tab pills are keyed "tab#" plus their index, and option rows are keyed by option
     * key.
     */
    private final Anim.Pool hoverAnim = new Anim.Pool(110f);
    private final ModSwitcher switcher;
    protected final SettingsModel model;
    private final List<Model.Tab> tabs;
    @Nullable private String backLabelKey;
    /** Draws Back with an accent fill; only takes effect when a back label is set. */
    private boolean backHighlighted;
    /**
     * Knob position per toggle option key, a 0..1 factor that drawToggle turns into a knob offset
     * and a colour mix.
     */
    private final Anim.Pool knobAnim = new Anim.Pool(130f);
    /**
     * Conflict scan over the KEYBIND options of every tab. The constructor, initGui and
     * afterChange replace it as a whole, and row height, borders and tips look it up by option
     * key.
     */
    private Conflicts conflicts;

    /**
     * The panel is anchored at the top-left corner and takes the full screen height; only its
     * width varies with the screen.
     */
    private int panelX, panelY, panelW, panelH;
    /**
     * The inner content rail, inset 8 px from each side of the panel.
     */
    private int contentX, contentW;
    /**
     * Width of the control column: 110 on panels at least 300 wide, else 84. trackW() and the 36
     * px value field fill it exactly: 70+4+36 and 44+4+36.
     */
    private int ctrlW;
    /**
     * showReset hides the per-row reset buttons and previews on panels narrower than 240.
     * showSections hides section headers when the body is shorter than 60.
     */
    private boolean showReset, showSections;
    /**
     * Height of the tab strip row; layoutTabs sets it to 20 whether or not there are tabs.
     */
    private int tabsH;
    // The tab strip's clip band, kept apart from the content rail so it can scroll on overflow.
    private int tabStripX, tabStripW, tabScroll, tabScrollMax;
    /**
     * Status line height: 14 when model.status() returns a line and 0 otherwise.
     * drawScreenBackground lays out again when this would change.
     */
    private int statusH;
    /**
     * Footer height, 18 below a 200 px screen and 24 otherwise; footerTop() centres the 16 px
     * button row in it.
     */
    private int footerH;

    /**
     * bodyY and bodyH give the screen band that rows occupy. contentH is the total height of all
     * rows in content coordinates, the same space as row.y, so rowTop() adds bodyY and subtracts
     * scroll.
     */
    private int bodyY, bodyH, contentH;
    /**
     * Tab pills in strip coordinates, with x starting at 0 at the strip start; tabDrawX shifts
     * them by tabStripX and tabScroll.
     */
    private final List<TabBox> tabBoxes = new ArrayList<>();
    /**
     * Rows of the current tab, or the search results while search is non-empty, in top-to-bottom
     * order with increasing y.
     */
    private final List<Row> rows = new ArrayList<>();
    /**
     * The enabled option rows in row order. focus indexes into this list, and -1 means no row has
     * focus.
     */
    private final List<Row> focusRows = new ArrayList<>();
    /**
     * Cached status line, refreshed every frame by drawScreenBackground.
     */
    @Nullable private Model.Status status;

    /**
     * The chosen title variant. When it contains the dot separator, drawHeader colours the parts
     * on either side differently.
     */
    private String headerTitle = "";
    // Title variant and search box size are picked by layoutHeader; buttons that do not fit
    // go into the "more" dropdown.
    private int searchX, searchW;
    /**
     * Visible header buttons. placeHeaderButtons adds them right to left, so this list is in
     * reverse definition order.
     */
    private final List<HeadBox> headBoxes = new ArrayList<>();
    /**
     * The more button; null when every header button is visible.
     */
    @Nullable private HeadBox moreBox;
    /**
     * Header buttons that did not fit, in definition order, shown by the dropdown.
     * headerButtonsChanged compares this list's size plus headBoxes' size with the model's button
     * count.
     */
    private final List<Model.HeaderButton> hidden = new ArrayList<>();

    /**
     * Back button x and width; layoutFooter may narrow the width so Back never reaches the tab
     * reset button.
     */
    private int backX, backW;
    /**
     * Footer reset buttons. Reset all is right-anchored and the tab reset button sits 6 px to its
     * left.
     */
    private int tabResetX, tabResetW, allResetX, allResetW;
    /** The tab reset label, shortened step by step as the footer tightens. */
    private String tabResetLabel = "";

    /**
     * Index of the shown tab, kept within 0..tabs.size()-1, or 0 when there are no tabs.
     */
    private int tab;
    /**
     * Vertical scroll offset in pixels, held in 0..maxScroll() by clampScroll.
     */
    private int scroll;
    private int focus = -1;
    /**
     * True while typed characters go into the search box rather than to navigation.
     */
    private boolean searchFocus;
    /**
     * A non-empty search switches buildRows to flat results across every tab and switches
     * scrollKey() to the shared search slot.
     */
    private String search = "";
    /**
     * Integer row whose value field is being typed into. editText holds the typed digits until
     * commitEdit applies them.
     */
    @Nullable private Row editRow;
    private String editText = "";
    /**
     * Keybind row that is capturing input. captureKeys keeps the keys it had before capture so
     * that cancelCapture can put them back.
     */
    @Nullable private Row captureRow;
    private List<Integer> captureKeys = List.of();
    /**
     * Slider being dragged; onMouseDragged feeds the pointer x to applySlider until the mouse is
     * released.
     */
    @Nullable private Row dragRow;
    /**
     * True while the scrollbar thumb is dragged. dragScrollGrab is the last pointer y, so each
     * drag event moves by the difference.
     */
    private boolean dragScroll;
    private int dragScrollGrab;
    /**
     * Row whose control is held down; it is drawn darkened until onMouseReleased clears it.
     */
    @Nullable private Row pressedRow;
    private boolean dropdownOpen;

    /**
     * Millisecond deadline of the Reset all confirmation prompt. confirming() is true until then,
     * so the prompt goes away by itself 3 seconds after it opens.
     */
    private long confirmAllUntil;
    private long blinkUntil;
    /** The row whose typed value was last clamped; its field blinks until blinkUntil. */
    @Nullable private Row blinkRow;
    /**
     * jumpKey names the option that is tinted after a status-line jump; the tint lasts until
     * jumpUntil, 1 second after the jump.
     */
    private long jumpUntil;
    @Nullable private String jumpKey;
    /**
     * When the current hover target was first seen, used for the 400 ms tooltip delay. hoverTarget
     * is compared by identity.
     */
    private long hoverSince;
    @Nullable private Object hoverTarget;

    /**
     * Starts on the tab remembered for this mod id, clamped in case the tab count changed; with no
     * tabs the range collapses to 0..0.
     */
    public SettingsScreen(SettingsModel model) {
        this.model = model;
        this.tabs = model.tabs();
        this.title = model.modName();
        this.tab = Ui.clamp(TAB_MEMORY.getOrDefault(model.modId(), 0), 0, Math.max(0, tabs.size() - 1));
        // An initial scan so the conflicts field is set from construction on; initGui scans again.
        this.conflicts = Conflicts.scan(allKeybindOptions(), this::nameOf, model.maliModName());
        this.switcher = new ModSwitcher(model.modId());
    }

    /** Names the screen Back leads to on the Back button; null shows Close instead. */
    public SettingsScreen backLabel(@Nullable String key) { this.backLabelKey = key; return this; }

    /**
     * Clamps the index into the tab range: 7 with 3 tabs becomes 2, and -1 becomes 0. Only the
     * field is set; the rows follow at the next layout().
     */
    public SettingsScreen showTab(int index) { this.tab = Ui.clamp(index, 0, Math.max(0, tabs.size() - 1)); return this; }

    /**
     * Selects the first tab whose key equals the given one. An unknown key leaves the tab
     * unchanged.
     */
    public SettingsScreen showTab(String key) {
        for (int index = 0; index < tabs.size(); index++) {
            if (tabs.get(index).key.equals(key)) return showTab(index);
        }
        return this;
    }

    public int tabCount() { return tabs.size(); }

    /** Emphasise the Back button. */
    public SettingsScreen highlightBack(boolean on) { this.backHighlighted = on; return this; }

    @Override
    public void initGui() {
        // Rescans conflicts, restores the remembered scroll for the current tab or search, lays
        // out, then scrolls the strip so the current tab shows. showTabInStrip needs the tabBoxes
        // and tabScrollMax that layout() fills, so it has to come last.
        super.initGui();
        conflicts = Conflicts.scan(allKeybindOptions(), this::nameOf, model.maliModName());
        this.scroll = SCROLL_MEMORY.getOrDefault(scrollKey(), 0);
        layout();
        showTabInStrip(tab);
    }

    /** Recomputes everything derived from the screen size: geometry, header, tabs, rows and footer. */
    private void layout() {
        // Below the minimum panel width the panel takes the whole screen.
        this.panelW = width < 380 ? width : Math.min(panelWant(), width);
        this.panelX = 0;
        this.panelY = 0;
        this.panelH = this.height;
        this.contentX = this.panelX + 8;
        this.contentW = this.panelW - 16;

        // Worked example: on a 1000 px wide screen whose tabs want 420, panelWant() = min(420,
        // 500) = 420, giving contentW 404 and ctrlW 110. A 340 px screen is below 380, so the
        // panel takes all 340, with ctrlW still 110 and showReset true.
        this.ctrlW = this.panelW < 300 ? 84 : 110;
        this.showReset = this.panelW >= 240;
        // A shorter footer on short screens.
        this.footerH = height < 200 ? 18 : 24;

        // The order matters. The header and tabs fix tabsH and the status fixes statusH; both feed
        // bodyY and bodyH, which decide showSections for buildRows. layoutFooter reads the changed
        // count, and clampScroll needs the contentH that buildRows sets.
        layoutHeader();
        layoutTabs();
        this.status = model.status();
        this.statusH = status == null ? 0 : 14;

        // 26 is the header bar height used throughout. Example: a 240 px screen with a status line
        // and a 24 px footer gives bodyY 60 and bodyH 240-26-20-14-24 = 156, tall enough for
        // section headers.
        this.bodyY = this.panelY + 26 + this.tabsH + this.statusH;
        this.bodyH = Math.max(0, this.panelH - 26 - this.tabsH - this.statusH - this.footerH);
        this.showSections = this.bodyH >= 60;

        buildRows();
        layoutFooter();
        // The mod switcher is positioned against the screen width and the panel's right edge.
        this.switcher.layout(this.width, this.panelX + this.panelW);
        clampScroll();
    }

    /** The width the tab strip asks for, at least 360 and capped at half the screen (never below 360). */
    private int panelWant() { return Math.min(Math.max(360, tabsWant()), Math.max(360, this.width / 2)); }

    private int tabsWant() {
        // The natural strip width: every label at full width with 4 px padding, plus the 16 px the
        // rail loses to the panel inset. With no tabs it asks for nothing.
        return tabs.isEmpty() ? 0 : stripWidth(4, Integer.MAX_VALUE) + 16;
    }

    /**
     * Rebuilds the tab pills in up to three steps. First the padding narrows from 8 down to 2. If
     * the strip is still too wide, every label is capped at a common budget from labelBudget. If
     * it still overflows, the clip band gives up 10 px at each end to the arrows and tabScrollMax
     * becomes the hidden overflow.
     */
    private void layoutTabs() {
        this.tabBoxes.clear();
        this.tabsH = 20;
        this.tabStripX = this.contentX;
        this.tabStripW = this.contentW;
        this.tabScrollMax = 0;
        if (this.tabs.isEmpty()) {
            this.tabScroll = 0;
            return;
        }
        // Shrink the padding until the strip fits or the padding reaches its floor.
        int pad = 8;
        while (pad > 2 && this.stripWidth(pad, Integer.MAX_VALUE) > this.contentW) pad--;
        // Still too wide: ellipsize the labels to a common budget.
        int budget = this.stripWidth(pad, Integer.MAX_VALUE) <= this.contentW
                ? Integer.MAX_VALUE : labelBudget(pad);
        // Pills sit end to end from offset 0 with no gap between them, and each box keeps its
        // index in tabs.
        int tabY = this.panelY + 26;
        int offset = 0;
        for (int index = 0; index < this.tabs.size(); index++) {
            Model.Tab modelTab = this.tabs.get(index);
            String full = Strings.plain(modelTab.key);
            String label = Paint.fit(this.font, full, budget);
            int width = this.font.width(label) + pad * 2 + iconRoom(modelTab.icon);
            this.tabBoxes.add(new TabBox(index, label, full, offset, tabY, width, pad, modelTab.icon));
            offset += width;
        }
        if (offset > this.contentW) {
            // An overflowing strip leaves room for the scroll arrows at both ends.
            this.tabStripX = this.contentX + 10;
            this.tabStripW = Math.max(0, this.contentW - 20);
        }
        // Example: pills totalling 500 px in a 344 px rail overflow, so the band starts 10 px in,
        // is 324 px wide, and tabScrollMax is 176.
        this.tabScrollMax = Math.max(0, offset - this.tabStripW);
        // A scroll offset that is still within range is kept across the rebuild.
        clampTabScroll();
    }

    /**
     * Sum of the pill widths if every label were capped at budget pixels; Integer.MAX_VALUE means
     * no cap.
     */
    private int stripWidth(int pad, int budget) {
        int out = 0;
        for (Model.Tab modelTab : this.tabs) {
            out += Math.min(this.font.width(Strings.plain(modelTab.key)), budget) + pad * 2 + iconRoom(modelTab.icon);
        }
        return out;
    }

    /** The widest label budget that makes the whole strip fit at this padding, by binary search. */
    private int labelBudget(int pad) {
        int lo = 26; // smallest budget allowed
        int hi = 0;
        // The upper bound is the widest label, since a higher budget caps nothing more.
        for (Model.Tab modelTab : this.tabs) hi = Math.max(hi, this.font.width(Strings.plain(modelTab.key)));
        int best = lo;
        // Finds the largest budget at which the strip fits. Example: contentW 250, 2 px padding
        // and labels 120, 90 and 60 wide. Budget 89 gives 89+89+60+12 = 250, which fits; 90 gives
        // 252, which does not; so 89 is returned. If even 26 does not fit, 26 is still returned
        // and the strip scrolls.
        while (lo <= hi) {
            int mid = (lo + hi) / 2;
            if (stripWidth(pad, mid) <= this.contentW) {
                best = mid;
                lo = mid + 1;
            } else {
                hi = mid - 1;
            }
        }
        return best;
    }

    /**
     * Screen x of a pill: its strip coordinate shifted by the band start and the strip scroll.
     */
    private int tabDrawX(TabBox box) { return this.tabStripX + box.x - this.tabScroll; }

    private void clampTabScroll() {
        this.tabScroll = Ui.clamp(this.tabScroll, 0, this.tabScrollMax);
    }

    /** Scrolls the strip so the given tab is fully visible. */
    private void showTabInStrip(int index) {
        // Nothing to do when the strip does not overflow or the index has no pill.
        if (this.tabScrollMax <= 0 || index < 0 || index >= this.tabBoxes.size()) return;
        TabBox box = this.tabBoxes.get(index);
        // Scrolls left to the pill's start, or right just far enough to show its end. Example: a
        // 324 px band, a pill at 300 that is 60 wide, and scroll 0 give scroll 36.
        if (box.x < this.tabScroll) this.tabScroll = box.x;
        else if (box.x + box.w > this.tabScroll + this.tabStripW) this.tabScroll = box.x + box.w - this.tabStripW;
        clampTabScroll();
    }

    /**
     * y of the 8 px arrow icons, centred in the 20 px strip below the 26 px header.
     */
    private int arrowY() { return this.panelY + 26 + (20 - 8) / 2; }

    private void layoutHeader() {
        this.headBoxes.clear();
        this.hidden.clear();
        this.moreBox = null;

        List<Model.HeaderButton> buttons = model.headerButtons();
        String full = model.modName() + " \u00b7 " + Strings.t("settings");
        String[] titles = {full, model.modName(), Strings.t("settings")};

        // At most three buttons start out visible; any beyond that go behind the more button from
        // the first try.
        int visible = Math.min(buttons.size(), 3);
        boolean more = buttons.size() > visible;
        // Try each title variant with a wide then a narrow search box; if nothing fits, move
        // buttons into the dropdown from the end and try again.
        while (true) {
            for (String candidateTitle : titles) {
                for (int candidateW : new int[] {120, 80}) {
                    // Fit test: the title plus the icon on the left; the search box, buttons and
                    // more button on the right; 6 px between title and search box and 4 px before
                    // the buttons. Example: contentW 344, a 120 px title, no icon, buttons
                    // totalling 90 and a 120 px search box: 90 <= 344-120-6-120-4 = 94, so it
                    // fits.
                    int left = this.font.width(candidateTitle) + iconW();
                    int right = buttonsWidth(buttons, visible, more);
                    int gap = right > 0 ? 4 : 0;
                    if (right <= this.contentW - left - 6 - candidateW - gap) {
                        headerTitle = candidateTitle;
                        searchW = candidateW;
                        placeHeaderButtons(buttons, visible, more, candidateW);
                        return;
                    }
                }
            }
            if (visible == 0) {
                // Nothing fits: shortest title, narrow search box, every button in the dropdown.
                headerTitle = titles[2];
                searchW = 80;
                // Here more is true whenever there are any buttons, so all of them go into the
                // dropdown; with no buttons nothing is placed.
                placeHeaderButtons(buttons, 0, !buttons.isEmpty(), searchW);
                return;
            }
            visible--;
            more = buttons.size() > visible;
        }
    }

    /**
     * Width of the first visible buttons plus the more button, with 4 px between neighbours. It is
     * 0 when nothing shows, so no gap is charged.
     */
    private int buttonsWidth(List<Model.HeaderButton> buttons, int visible, boolean more) {
        int width = 0;
        for (int index = 0; index < visible; index++) width += headButtonWidth(Strings.plain(buttons.get(index).labelKey()));
        if (more) width += headButtonWidth(Strings.t("more"));
        int count = visible + (more ? 1 : 0);
        return count == 0 ? 0 : width + (count - 1) * 4;
    }

    /**
     * 22 px reserved for the mod icon, which is drawn 16 px wide.
     */
    private int iconW() { return model.icon() == null ? 0 : 22; }

    /**
     * Label width plus 6 px of padding on each side; labels are drawn at x+6.
     */
    private int headButtonWidth(String label) { return this.font.width(label) + 12; }

    /**
     * Lays out leftwards from the search box. The search box sits at the right edge of the rail,
     * then comes the more button, then the visible buttons from last to first, each followed by a
     * 4 px gap. The buttons from index visible onward go into hidden.
     */
    private void placeHeaderButtons(List<Model.HeaderButton> buttons, int visible, boolean more, int searchW) {
        this.searchX = this.contentX + this.contentW - searchW;
        int x = this.searchX - 4;
        if (more) {
            int width = headButtonWidth(Strings.t("more"));
            x -= width;
            this.moreBox = new HeadBox(null, Strings.t("more"), x, width, false);
            x -= 4;
            for (int index = visible; index < buttons.size(); index++) this.hidden.add(buttons.get(index));
        }
        // Placed right to left, so the buttons read in definition order towards the search box.
        for (int index = visible - 1; index >= 0; index--) {
            Model.HeaderButton button = buttons.get(index);
            String label = Strings.plain(button.labelKey());
            int width = headButtonWidth(label);
            x -= width;
            this.headBoxes.add(new HeadBox(button, label, x, width, button.foreign()));
            x -= 4;
        }
    }

    private void layoutFooter() {
        // Places Back at the left, Reset all at the right and the tab reset button 6 px left of
        // Reset all, then shrinks labels so none collide. It also sets footerBackLabel and
        // footerY, which drawFooter and clickFooter read.
        int baseY = footerTop();
        int right = this.contentX + this.contentW;

        String back = this.backLabelKey == null ? Strings.t("close") : Strings.t("back", Strings.plain(this.backLabelKey));
        this.backX = this.contentX;
        this.backW = this.font.width(back) + 12;

        String reset = Strings.t("reset.all");
        this.allResetW = this.font.width(reset) + 12;
        this.allResetX = right - this.allResetW;

        int changed = this.changedInTab(this.tab);
        // Ever shorter variants of the tab reset label; each keeps the count.
        String[] ladder = {
                Strings.t("reset.tab", changed),
                Strings.t("reset.tab.short", changed),
                Strings.t("reset.tab.tiny", changed)
        };
        this.tabResetLabel = ladder[0];
        this.tabResetW = this.font.width(this.tabResetLabel) + 12;
        for (String label : ladder) {
            // Example: allResetX 290, backX 8 and a 110 px label give room = 290-6-110-6-8 = 160,
            // so the long label is kept. If no label reaches 34, the loop ends on the tiny one.
            int width = this.font.width(label) + 12;
            // Stop at the first label that still leaves Back its minimum width.
            int room = this.allResetX - 6 - width - 6 - this.backX;
            this.tabResetLabel = label;
            this.tabResetW = width;
            if (room >= 34) break;
        }
        this.tabResetX = this.allResetX - 6 - this.tabResetW;

        // If Back still lacks its minimum, squeeze the tab reset button.
        int floor = Math.min(34, Math.max(0, this.contentW / 3));
        if (this.backX + floor + 6 > this.tabResetX) {
            int squeeze = this.backX + floor + 6 - this.tabResetX;
            // Never narrower than 12, the padding alone, which leaves the label no room at all.
            this.tabResetW = Math.max(12, this.tabResetW - squeeze);
            this.tabResetX = this.allResetX - 6 - this.tabResetW;
        }
        // The label is fitted again to whatever width remains after the squeeze.
        this.tabResetLabel = Paint.fit(this.font, this.tabResetLabel, Math.max(0, this.tabResetW - 12));
        // Back never overlaps the tab reset button.
        if (this.backX + this.backW > this.tabResetX - 6) {
            this.backW = Math.max(0, this.tabResetX - 6 - this.backX);
        }
        // The Back label is fitted to its width, which may have been reduced above.
        this.footerBackLabel = Paint.fit(this.font, back, Math.max(0, this.backW - 12));
        this.footerY = baseY;
    }

    /**
     * Width of the question plus a 4 px gap before yes.
     */
    private int confirmAskW() { return this.font.width(Strings.t("confirm.ask")) + 4; }

    /**
     * yes starts 6 px into the prompt, after the question.
     */
    private int confirmYesX() { return confirmX() + 6 + confirmAskW(); }

    /**
     * no follows yes after a 4 px gap.
     */
    private int confirmNoX() { return confirmYesX() + this.font.width(Strings.t("confirm.yes")) + 4; }

    /**
     * Full prompt width. confirmX and drawFooter use the larger of this and allResetW, so the
     * prompt always covers the button it replaces.
     */
    private int confirmW() {
        return confirmAskW() + this.font.width(Strings.t("confirm.yes")) + 4 + this.font.width(Strings.t("confirm.no")) + 12;
    }

    /** Right-anchored, like the Reset all button the prompt replaces. */
    private int confirmX() { return this.contentX + this.contentW - Math.max(this.allResetW, confirmW()); }

    /**
     * True for 3000 ms after Reset all is clicked, unless a footer click clears it sooner.
     */
    private boolean confirming() { return Util.getMillis() < this.confirmAllUntil; }

    private String footerBackLabel = "";
    private int footerY;

    // Top of the 16px button row, centred in the footer.
    private int footerTop() {
        // Example: panelH 240 with a 24 px footer gives 240-24+4 = 220.
        return this.panelY + this.panelH - this.footerH + (this.footerH - 16) / 2;
    }

    // ===== Rows =====

    private void buildRows() {
        // Rebuilds the rows from scratch: search results across all tabs while searching,
        // otherwise the current tab's sections. Each row's y is relative to the body top, and rows
        // are 2 px apart.
        this.rows.clear();
        this.focusRows.clear();
        int y = 0;

        if (!this.search.isEmpty()) {
            // Case-insensitive match: both the needle and the candidates in match() are lowercased
            // with Locale.ROOT.
            String needle = this.search.toLowerCase(Locale.ROOT);
            for (Model.Tab modelTab : this.tabs) {
                String tabName = Strings.plain(modelTab.key);
                for (Model.Section section : modelTab.sections) {
                    int swatchCol = swatchCol(section);
                    for (Model.Option option : section.options) {
                        int[] match = match(option, needle);
                        if (match == null) continue;
                        // The tab name goes in as tabPrefix so drawOption can show which tab a
                        // result lives in.
                        Row row = Row.option(option, section, tabName, match[0], match[1]);
                        row.swatchCol = swatchCol;
                        // Flat while searching: results have no section headers to nest under.
                        row.indent = 0;
                        row.h = rowHeight(option);
                        row.y = y;
                        y += row.h + 2;
                        this.rows.add(row);
                    }
                }
            }
        } else if (!this.tabs.isEmpty()) {
            // this.tab is in range here, since tabs is non-empty and every setter clamps it.
            Model.Tab modelTab = this.tabs.get(this.tab);
            boolean first = true;
            for (Model.Section section : modelTab.sections) {
                if (this.showSections) {
                    // Example with headers: the first header sits at 0 and its 20 px options at 18
                    // and 40; the next header follows at 62+10 = 72.
                    if (!first) y += 10;
                    Row header = Row.section(section);
                    header.y = y;
                    header.h = 14;
                    y += 14 + 4;
                    this.rows.add(header);
                }

                int swatchCol = swatchCol(section);
                for (Model.Option option : section.options) {
                    Row row = Row.option(option, section, null, -1, 0);
                    row.swatchCol = swatchCol;
                    // Child options are indented under their parent.
                    row.indent = option.child ? 8 : 0;
                    row.h = rowHeight(option);
                    row.y = y;
                    y += row.h + 2;
                    this.rows.add(row);
                }

                first = false;
            }
        }

        // The trailing 2 px gap after the last row is not part of the content; an empty list gives
        // 0.
        this.contentH = Math.max(0, y - 2);
        for (Row row : this.rows) {
            // Only enabled options can take keyboard focus; section rows and disabled options are
            // left out.
            if (row.kind == Row.Kind.OPTION && row.option != null && row.option.gate.get() == null) this.focusRows.add(row);
        }
        // Keeps focus inside the possibly shorter list; it becomes -1 when no row can take focus.
        if (this.focus >= this.focusRows.size()) this.focus = this.focusRows.size() - 1;

        // Point interaction targets at the rebuilt rows; they drop out if their option is gone.
        this.editRow = rowFor(this.editRow);
        this.captureRow = rowFor(this.captureRow);
        this.dragRow = rowFor(this.dragRow);
        this.pressedRow = rowFor(this.pressedRow);
        this.blinkRow = rowFor(this.blinkRow);
    }

    @Nullable
    private Row rowFor(@Nullable Row old) {
        if (old == null || old.option == null) return null;
        for (Row row : this.rows) if (row.option == old.option) return row;
        return null;
    }

    private int rowHeight(Model.Option option) {
        // A hard conflict gets a second line for its warning.
        Conflicts.Hit hit = this.conflicts.get(option.key);
        // 30 leaves 10 px below the 20 px control line for the warning that drawOption draws at
        // y+20.
        return hit != null && hit.hard() ? 30 : 20;
    }

    /**
     * Every option in the section gets a 12 px swatch column once any one of them has a non-zero
     * swatch, so names within the section line up.
     */
    private int swatchCol(Model.Section section) {
        for (Model.Option option : section.options) {
            if (option.swatch.getAsInt() != 0) return 12;
        }
        return 0;
    }

    /**
     * Screen y of a row: the body top plus its content y, minus scroll.
     */
    private int rowTop(Row row) { return this.bodyY + row.y - this.scroll; }

    /**
     * Example: contentX 8, contentW 344, reset shown and ctrlW 110 give 352-20-110 = 222. resetX()
     * is then 338, inside the 20 px column reserved for it.
     */
    private int ctrlX() { int right = this.contentX + this.contentW; return right - (this.showReset ? 20 : 0) - this.ctrlW; }

    private int resetX() { return this.contentX + this.contentW - 14; }

    /**
     * Keybind rows show the reset button even at their default; other options only once changed.
     */
    private boolean resetShown(Model.Option option) { return this.showReset && (!option.isDefault() || option.kind == Model.Kind.KEYBIND); }

    /** Room for the name, up to the control column. */
    private int nameW(Row row) { return Math.max(0, this.ctrlX() - 6 - (this.contentX + row.indent + row.swatchCol)); }

    // ===== Rendering =====

    protected void drawScreenBackground(GuiContext ctx, int mouseX, int mouseY) {
        // Re-layout when the status line appears or vanishes or the header buttons changed.
        Model.Status fresh = model.status();
        // Only a change in status height or in the header button count triggers a new layout; a
        // status of the same height just replaces the cached object.
        int freshH = fresh == null ? 0 : 14;
        if (freshH != this.statusH || headerButtonsChanged()) {
            layout();
        } else {
            this.status = fresh;
        }

        // Dim the whole screen behind the panel.
        Paint.rect(ctx, 0, 0, this.width, this.height, 0xB0000000);

        // The panel fill, then a 1 px line on its right edge.
        Paint.rect(ctx, this.panelX, this.panelY, this.panelW, this.panelH, 0xF0121215);
        Paint.rect(ctx, this.panelX + this.panelW - 1, this.panelY, 1, this.panelH, 0x40FFFFFF);
    }

    protected void drawTitle(GuiContext ctx, int mouseX, int mouseY, float partialTicks) {
        // The header draws the title.
    }

    protected void drawContents(GuiContext ctx, int mouseX, int mouseY, float partialTicks) {
        // Draw order is back to front: header, tabs, status, body and footer, then the dropdown
        // and the mod switcher on top.
        drawHeader(ctx, mouseX, mouseY);
        drawTabs(ctx, mouseX, mouseY);
        drawStatus(ctx, mouseX, mouseY);
        drawBody(ctx, mouseX, mouseY);
        drawFooter(ctx, mouseX, mouseY);

        if (this.dropdownOpen) drawDropdown(ctx, mouseX, mouseY);
        this.switcher.render(ctx, mouseX, mouseY);
    }

    // ----- Header -----

    private void drawHeader(GuiContext ctx, int mouseX, int mouseY) {
        // A 26 px header bar with a 1 px rule at its bottom.
        Paint.rect(ctx, this.panelX, this.panelY, this.panelW, 26, 0xF01A1A20);
        Paint.rect(ctx, this.panelX, this.panelY + 26 - 1, this.panelW, 1, 0x24FFFFFF);

        String titleText = headerTitle;
        // Only the full title variant contains the dot separator; the mod name and the settings
        // word are then drawn in their own colours.
        int middle = titleText.indexOf(" \u00b7 ");
        int centreY = this.panelY; // midText centres within the given height, here the bar's
        int titleX = this.contentX + iconW();
        Identifier icon = model.icon();
        if (icon != null) Paint.texture(ctx, icon, this.contentX, this.panelY + (26 - 16) / 2, 16);
        if (middle > 0) {
            String name = titleText.substring(0, middle);
            Paint.midText(ctx, this.font, name, titleX, centreY, 26, 0xFFE8E8EC, true);
            int segmentX = titleX + this.font.width(name);
            Paint.midText(ctx, this.font, " \u00b7 ", segmentX, centreY, 26, 0xFF787885, false);
            segmentX += this.font.width(" \u00b7 ");
            Paint.midText(ctx, this.font, titleText.substring(middle + " \u00b7 ".length()), segmentX, centreY, 26, 0xFF9A9AA6, false);
        } else {
            Paint.midText(ctx, this.font, titleText, titleX, centreY, 26, 0xFFE8E8EC, true);
        }

        // Buttons are 14 px tall, centred in the 26 px bar 6 px down.
        int by = this.panelY + (26 - 14) / 2;
        for (HeadBox box : this.headBoxes) drawHeadButton(ctx, box, by, mouseX, mouseY);
        if (this.moreBox != null) drawHeadButton(ctx, this.moreBox, by, mouseX, mouseY);

        drawSearch(ctx, mouseX, mouseY);
    }

    /**
     * Hover is tested on the same rectangle that clickHeader uses for the click.
     */
    private void drawHeadButton(GuiContext ctx, HeadBox box, int by, int mouseX, int mouseY) {
        // Foreign buttons use their own colour for text and border.
        boolean hover = Paint.hit(mouseX, mouseY, box.x, by, box.w, 14);
        int accent = box.foreign ? 0xFF9B7FE0 : 0xFF9A9AA6;
        if (hover) Paint.round(ctx, box.x, by, box.w, 14, 3, 0x14FFFFFF);
        Paint.roundBorder(ctx, box.x, by, box.w, 14, 3, box.foreign ? 0xFF9B7FE0 : 0x24FFFFFF);
        Paint.midText(ctx, this.font, box.label, box.x + 6, by, 14, hover ? 0xFFE8E8EC : accent, false);
    }

    /**
     * Shows the hint while the box is empty; otherwise it shows the text, with an underscore as
     * caret while focused. Both are fitted to the room right of the search glyph.
     */
    private void drawSearch(GuiContext ctx, int mouseX, int mouseY) {
        int by = this.panelY + (26 - 14) / 2;
        Paint.card(ctx, this.searchX, by, this.searchW, 14, 3, 0xF0121215, this.searchFocus ? 0xFF4FA3FF : 0x24FFFFFF);
        String iconText = "\u2315";
        Paint.midText(ctx, this.font, iconText, this.searchX + 4, by, 14, 0xFF787885, false);
        int textX = this.searchX + 4 + this.font.width(iconText) + 2;
        int room = this.searchX + this.searchW - 4 - textX;
        if (this.search.isEmpty()) {
            Paint.midText(ctx, this.font, Paint.fit(this.font, Strings.t("search.hint"), room), textX, by, 14, 0xFF787885, false);
        } else {
            String text = this.search + (this.searchFocus ? "_" : "");
            Paint.midText(ctx, this.font, Paint.fit(this.font, text, room), textX, by, 14, 0xFFE8E8EC, false);
        }
    }

    // ----- Tabs -----

    private void drawTabs(GuiContext ctx, int mouseX, int mouseY) {
        int y = this.panelY + 26;
        Paint.rect(ctx, this.panelX, y, this.panelW, this.tabsH, 0xF0121215);

        // Clip the pills to the strip band.
        ctx.enableScissor(this.tabStripX, y, this.tabStripX + this.tabStripW, y + 20);
        // Pills scrolled out of the band are still iterated but clipped, so hover needs the
        // pointer both on the pill and inside the band.
        for (TabBox box : this.tabBoxes) {
            int x = tabDrawX(box);
            boolean active = box.index == this.tab && this.search.isEmpty();
            // Only hoverable inside the visible band.
            boolean hover = Paint.hit(mouseX, mouseY, x, box.y, box.w, 20)
                    && mouseX >= this.tabStripX && mouseX < this.tabStripX + this.tabStripW;
            // The hover fade only runs on inactive tabs.
            float hoverT = this.hoverAnim.update("tab#" + box.index, hover && !active);

            if (hoverT > 0f) Paint.round(ctx, x, box.y + 2, box.w, 16, 3, Ui.alpha(0x14FFFFFF, hoverT));

            if (box.icon != null) Paint.texture(ctx, box.icon, x + box.pad, box.y + 4, 12);
            Paint.midText(ctx, this.font, box.label, x + box.pad + iconRoom(box.icon),
                    box.y, 20, active ? 0xFFE8E8EC : 0xFF9A9AA6, active);

            // A 2 px underline at the pill's bottom. It is never drawn while searching, since
            // results span all tabs.
            if (active) Paint.rect(ctx, x, box.y + 20 - 2, box.w, 2, 0xFF4FA3FF);

            // A dot marks a tab with changed options.
            if (changedInTab(box.index) > 0) {
                // The 3 px dot sits 2 px in from the pill's right edge.
                Paint.round(ctx, x + box.w - 3 - 2, box.y + 2, 3, 3, 1, 0xFFE0B341);
            }
        }
        ctx.disableScissor();
        // The arrows are drawn after the scissor is released because they sit outside the band.
        drawTabArrows(ctx, mouseX, mouseY);
        Paint.rect(ctx, this.panelX, y + this.tabsH - 1, this.panelW, 1, 0x24FFFFFF);
    }

    /** Scroll arrows at both ends of an overflowing strip; an arrow at the end of travel is dimmed. */
    private void drawTabArrows(GuiContext ctx, int mouseX, int mouseY) {
        // The arrows occupy 10 px at each end of the rail, the same gaps layoutTabs leaves beside
        // the band and clickTabs tests.
        if (this.tabScrollMax <= 0) return;
        int y = arrowY();
        int leftX = this.contentX;
        int rightX = this.contentX + this.contentW - 10;
        boolean canLeft = this.tabScroll > 0;
        boolean canRight = this.tabScroll < this.tabScrollMax;
        Paint.icon(ctx, Paint.CHEVRON_LEFT, leftX + 2, y,
                arrowColor(canLeft, Paint.hit(mouseX, mouseY, leftX, this.panelY + 26, 10, 20)));
        Paint.icon(ctx, Paint.CHEVRON_RIGHT, rightX + 10 - 4 - 2, y,
                arrowColor(canRight, Paint.hit(mouseX, mouseY, rightX, this.panelY + 26, 10, 20)));
    }

    private int arrowColor(boolean enabled, boolean hovered) {
        if (!enabled) return 0xFF55555F;
        return hovered ? 0xFFE8E8EC : 0xFF9A9AA6;
    }

    // ----- Status -----

    private void drawStatus(GuiContext ctx, int mouseX, int mouseY) {
        if (this.status == null) return;
        // The status band sits between the tab strip and the body; onMouseClicked handles clicks
        // on it.
        int y = this.panelY + 26 + this.tabsH;
        boolean hover = Paint.hit(mouseX, mouseY, this.panelX, y, this.panelW, 14);
        Paint.rect(ctx, this.panelX, y, this.panelW, 14, 0xF01A1A20);

        // A plate tinted in the status colour; highlighted on hover when it links to a tab.
        int plateX = this.contentX - 4, plateW = this.contentW + 8;
        int color = this.status.color();
        // The plate's fill and border are the status colour scaled to 0.12 and 0.45 alpha.
        Paint.card(ctx, plateX, y + 1, plateW, 12, 4, Ui.alpha(color, 0.12f), Ui.alpha(color, 0.45f));
        if (hover && this.status.tabKey() != null) Paint.round(ctx, plateX, y + 1, plateW, 12, 4, 0x14FFFFFF);

        Paint.round(ctx, this.contentX, y + 5, 4, 4, 2, color); // status dot
        int textX = this.contentX + 4 + 4;
        // The text is fitted to the rest of the rail after the 4 px dot and a 4 px gap.
        Paint.midText(ctx, this.font, Paint.fit(this.font, this.status.text(), this.contentX + this.contentW - textX), textX, y, 14, color, false);
    }

    // ----- Body -----

    private void drawBody(GuiContext ctx, int mouseX, int mouseY) {
        // The body clips to its own band.
        ctx.enableScissor(this.panelX, this.bodyY, this.panelX + this.panelW, this.bodyY + this.bodyH);

        if (this.rows.isEmpty() && !this.search.isEmpty()) {
            // Say so when a search finds nothing.
            String empty = Strings.t("search.empty");
            Paint.midText(ctx, this.font, empty, this.contentX + (this.contentW - this.font.width(empty)) / 2, this.bodyY, this.bodyH, 0xFF9A9AA6, false);
        }

        for (Row row : this.rows) {
            int y = rowTop(row);
            // Rows wholly above or below the body band are skipped; partly visible ones are drawn
            // and clipped by the scissor.
            if (y + row.h < this.bodyY || y > this.bodyY + this.bodyH) continue;
            switch (row.kind) {
                case SECTION -> drawSection(ctx, row, y);
                case OPTION -> drawOption(ctx, row, y, mouseX, mouseY);
            }
        }
        ctx.disableScissor();
        // The scrollbar sits outside the clipped band, 3 px right of the rail.
        drawScrollbar(ctx, mouseX, mouseY);
    }

    private void drawSection(GuiContext ctx, Row row, int y) {
        // The heading takes the warning colour while the section reports a warning. After the
        // title, the note mark and the warning, a 1 px rule runs to the right edge.
        Model.Section section = row.section;
        if (section == null) return;
        String warning = section.warning.get(), title = Strings.plain(section.key);
        boolean withNote = section.noteKey != null;
        int heading = warning == null ? 0xFF787885 : 0xFFE0902E;
        Paint.midText(ctx, this.font, title, this.contentX, y, 14, heading, false);
        int x = this.contentX + this.font.width(title) + 6;
        int right = this.contentX + this.contentW;
        // A "?" marks a section note; it brightens while the section is hovered.
        if (withNote) {
            Paint.midText(ctx, this.font, "?", x - 2, y, 14, this.hoverTarget == section ? 0xFFE8E8EC : 0xFF787885, false);
            x += this.font.width("?") + 4 - 2;
        }
        if (warning != null) {
            String fit = Paint.fit(this.font, warning, right - x);
            Paint.midText(ctx, this.font, fit, x, y, 14, 0xFFE0902E, false);
            x += this.font.width(fit) + 6;
        }
        // The rule is skipped when the warning fills the line.
        if (x < right) Paint.rect(ctx, x, y + 7, right - x, 1, 0x24FFFFFF);
    }

    private void drawOption(GuiContext ctx, Row row, int y, int mouseX, int mouseY) {
        Model.Option option = row.option;
        if (option == null) return;
        Model.Reason reason = option.gate.get();
        boolean off = reason != null;
        // Disabled rows never hover. The body-band check keeps rows that are scrolled under the
        // tabs or footer from reacting.
        boolean hover = !off && Paint.hit(mouseX, mouseY, this.panelX, y, this.panelW, row.h) && mouseY >= this.bodyY && mouseY < this.bodyY + this.bodyH;
        // focus >= 0 is needed because indexOf returns -1 for rows outside focusRows, such as
        // disabled ones, which would otherwise match the no-focus value -1.
        boolean focused = this.focusRows.indexOf(row) == this.focus && this.focus >= 0;

        int cardX = this.contentX - 4, cardW = this.contentW + 8;
        // Called for every drawn row each frame, so the fade also runs down once hover ends.
        float hoverT = this.hoverAnim.update(option.key, hover);
        boolean justJumped = this.jumpKey != null && this.jumpKey.equals(option.key) && Util.getMillis() < this.jumpUntil;

        if (focused || justJumped) {
            // Focus and a fresh jump get a stronger tint than hover.
            Paint.round(ctx, cardX, y, cardW, row.h, 3, 0x22FFFFFF);
        } else if (hoverT > 0f) {
            Paint.round(ctx, cardX, y, cardW, row.h, 3, Ui.alpha(0x14FFFFFF, hoverT));
        }

        // A 2 px bar at the panel's left edge marks a changed value; it spans the top 20 px even
        // on 30 px conflict rows.
        if (!option.isDefault()) Paint.rect(ctx, this.panelX, y, 2, 20, 0xFFE0B341);

        int nameX = this.contentX + row.indent;
        if (row.swatchCol > 0) {
            int swatch = option.swatch.getAsInt();
            // Swatches of disabled options are drawn at 0.40 alpha.
            if (swatch != 0) Paint.rect(ctx, nameX, y + (20 - 8) / 2, 8, 8, off ? Ui.alpha(swatch, 0.40f) : swatch);
            nameX += row.swatchCol;
        }

        int nameColor = off ? 0xFF55555F : 0xFFE8E8EC;
        String name = nameOf(option.key);

        int nameRoom = nameW(row);

        // Only search results carry a tabPrefix; the prefix width is taken from the name's room.
        if (row.tabPrefix != null) {
            String prefix = row.tabPrefix + " \u00b7 ";
            Paint.rowText(ctx, this.font, Paint.fit(this.font, prefix, nameRoom), nameX, y, 0xFF787885, false);
            int shift = this.font.width(prefix);
            nameX += shift;
            nameRoom -= shift;
        }
        // The highlight span comes from matchFrom and matchLen, which match() set during search.
        Paint.highlighted(ctx, this.font, name, row.matchFrom, row.matchLen, nameX, y, nameColor, 0xFF4FA3FF, nameRoom);

        // The preview is placed relative to where the fitted name ends.
        drawPreview(ctx, row, option, y, nameX + this.font.width(Paint.fit(this.font, name, nameRoom)));
        drawControl(ctx, row, option, y, off, mouseX, mouseY);
        // A focus ring around the 16 px control box.
        if (focused) Paint.focus(ctx, ctrlX(), y + 2, ctrlW, 16);

        if (resetShown(option)) {
            boolean changed = !option.isDefault();
            int rx = resetX(), ry = y + (20 - 14) / 2;
            boolean overReset = Paint.hit(mouseX, mouseY, rx, ry, 14, 14);
            Paint.roundBorder(ctx, rx, ry, 14, 14, 3, overReset ? 0xFFE0B341 : 0x24FFFFFF);
            Paint.resetGlyph(ctx, rx + (14 - 8) / 2, ry + (14 - 8) / 2, changed ? 0xFFE0B341 : 0xFF787885);
        }

        Conflicts.Hit hit = this.conflicts.get(option.key);
        if (hit != null && hit.hard()) {
            // The hard-conflict warning goes on the extra 10 px line, indented with the option.
            Paint.midText(ctx, this.font, Paint.fit(this.font, hit.label(), this.contentW - row.indent), this.contentX + row.indent, y + 20, 10, 0xFFE05B4A, false);
        }
    }

    private void drawPreview(GuiContext ctx, Row row, Model.Option option, int y, int textEnd) {
        // Skipped on narrow panels, where showReset is false, and when it would come closer than 6
        // px to the name.
        if (option.preview == null || !this.showReset) return;
        // Drawn whole between the name and the control, or not at all.
        int need = option.preview.width();
        int right = this.ctrlX() - 6;
        int x = right - need;
        if (x - 6 < textEnd) return;
        option.preview.draw(ctx, x, y, option);
    }

    private void drawControl(GuiContext ctx, Row row, Model.Option option, int y, boolean off, int mouseX, int mouseY) {
        int x = ctrlX();
        int ctrlY = y + 2;
        boolean pressed = this.pressedRow == row;
        // Each control is drawn in the column at ctrlX, 2 px below the row top.
        switch (option.kind) {
            case TOGGLE -> drawToggle(ctx, option, x, ctrlY, off, pressed);
            case INT -> drawInt(ctx, row, option, x, ctrlY, off, pressed);
            case DOUBLE -> drawDouble(ctx, row, option, x, ctrlY, off, pressed);
            case KEYBIND -> drawKeybind(ctx, row, option, x, ctrlY, off);
            case ACTION -> drawAction(ctx, x, ctrlY, off, pressed, mouseX, mouseY);
        }
    }

    private void drawAction(GuiContext ctx, int x, int ctrlY, boolean off, boolean pressed, int mouseX, int mouseY) {
        // The outlined button carries the translated open label; pressed darkens its colour by
        // 0.15 and disabled uses a grey.
        boolean hover = !off && Paint.hit(mouseX, mouseY, x, ctrlY, this.ctrlW, 16);
        int background;
        if (off) {
            background = 0xFF55555F;
        } else if (pressed) {
            background = Ui.darken(0xFF4FA3FF, 0.15f);
        } else {
            background = 0xFF4FA3FF;
        }
        if (hover) Paint.round(ctx, x, ctrlY, this.ctrlW, 16, 3, 0x14FFFFFF);
        Paint.roundBorder(ctx, x, ctrlY, this.ctrlW, 16, 3, off ? Ui.alpha(0x24FFFFFF, 0.5f) : background);
        String text = Paint.fit(this.font, Strings.t("open"), this.ctrlW - 8);
        Paint.midText(ctx, this.font, text, x + (this.ctrlW - this.font.width(text)) / 2, ctrlY, 16, background, false);
    }

    private void drawToggle(GuiContext ctx, Model.Option option, int x, int ctrlY, boolean off, boolean pressed) {
        // A 28x12 track. The knob slides 16 px, the track width minus the knob, as the animation
        // goes from 0 to 1, while the colour mixes from the off colour to the on colour.
        boolean on = option.bool != null && option.bool.get();
        float toggleT = this.knobAnim.update(option.key, on);
        int base = Paint.mix(0xFF6E6E7A, 0xFF57C97A, toggleT);
        int color = off ? Ui.alpha(base, 0.35f) : pressed ? Ui.darken(base, 0.15f) : base;
        int trackY = ctrlY + 2;
        Paint.round(ctx, x, trackY, 28, 12, 6, Ui.alpha(color, 0.5f));
        Paint.roundBorder(ctx, x, trackY, 28, 12, 6, color);
        // Example: at t 0.5 the knob sits 8 px in.
        int knobX = x + Math.round(16 * toggleT);
        Paint.round(ctx, knobX, trackY, 12, 12, 6, color);

        int labelX = x + 28 + 4;
        Paint.midText(ctx, this.font, Paint.fit(this.font, Strings.onOff(on), x + this.ctrlW - labelX), labelX, ctrlY, 16, off ? 0xFF55555F : 0xFF9A9AA6, false);
    }

    /**
     * Slider track width: 70 for the wide column and 44 for the narrow one, leaving room for the 4
     * px gap and the 36 px field.
     */
    private int trackW() { return this.ctrlW == 110 ? 70 : 44; }

    private void drawInt(GuiContext ctx, Row row, Model.Option option, int x, int ctrlY, boolean off, boolean pressed) {
        // The fraction comes from Num.toFraction with option.scale, the same scale applySlider
        // passes back to Num.fromFraction. While editing, the field shows the typed text instead
        // of the value, and after a clamped commit it blinks for 200 ms.
        Values.Int ref = option.number;
        if (ref == null) return;
        float t = Num.toFraction(ref.get(), ref.min(), ref.max(), option.scale);
        boolean editing = this.editRow == row;
        String text = editing ? this.editText : Num.compact(ref.get());

        drawSlider(ctx, x, ctrlY, t, off, pressed);
        drawField(ctx, x, ctrlY, text, off, editing, this.blinkRow == row && Util.getMillis() < this.blinkUntil);
    }

    /**
     * Doubles have no text editing on this screen, so the field is drawn without edit or blink
     * state.
     */
    private void drawDouble(GuiContext ctx, Row row, Model.Option option, int x, int ctrlY, boolean off, boolean pressed) {
        Values.Dbl ref = option.decimal;
        if (ref == null) return;
        float t = Num.toFraction(ref.get(), ref.min(), ref.max());

        drawSlider(ctx, x, ctrlY, t, off, pressed);
        drawField(ctx, x, ctrlY, Num.format(ref.get(), option.format), off, false, false);
    }

    private void drawSlider(GuiContext ctx, int x, int ctrlY, float t, boolean off, boolean pressed) {
        // Example: trackW 70 and t 0.5 give a 35 px fill and a handle at x+33. A non-zero fill is
        // drawn at least 4 px wide; a zero fill is not drawn.
        int trackW = trackW();
        int trackY = ctrlY + 6;
        int fill = off ? Ui.alpha(0xFF4FA3FF, 0.35f) : pressed ? Ui.darken(0xFF4FA3FF, 0.15f) : 0xFF4FA3FF;

        Paint.round(ctx, x, trackY, trackW, 4, 2, 0x18FFFFFF);
        int widthFill = Math.round(trackW * t);
        if (widthFill > 0) Paint.round(ctx, x, trackY, Math.max(widthFill, 4), 4, 2, fill);
        int handleX = x + Math.round((trackW - 4) * t);
        Paint.round(ctx, handleX, ctrlY + 2, 4, 12, 1, off ? 0xFF55555F : 0xFFE8E8EC);
    }

    private void drawField(GuiContext ctx, int x, int ctrlY, String text, boolean off, boolean editing, boolean blinking) {
        // The field sits 4 px right of the track; text is right-aligned and fitted to 28 px. The
        // border shows blink first, then editing, then the neutral colour.
        int fx = x + trackW() + 4;
        int border = blinking ? 0xFFE05B4A : editing ? 0xFF4FA3FF : 0x24FFFFFF;
        Paint.roundBorder(ctx, fx, ctrlY, 36, 16, 3, border);
        Paint.midTextRight(ctx, this.font, Paint.fit(this.font, editing ? text + "_" : text, 36 - 8), fx + 36 - 4, ctrlY, 16, off ? 0xFF55555F : 0xFFE8E8EC, false);
    }

    private void drawKeybind(GuiContext ctx, Row row, Model.Option option, int x, int ctrlY, boolean off) {
        // Border priority: capturing, then no conflict (a swatch tint, fainter when unset), then a
        // hard conflict, then a soft one. A soft conflict also gets an underline.
        Values.Key ref = option.hotkey;
        if (ref == null) return;
        boolean capturing = this.captureRow == row;
        Conflicts.Hit hit = this.conflicts.get(option.key);
        int swatch = option.swatch.getAsInt();

        boolean unset = ref.display().isEmpty();
        int faded = swatch == 0 ? 0x24FFFFFF : Ui.alpha(swatch, unset ? 0.28f : 0.62f);
        int baseBorder = capturing ? 0xFF4FA3FF : hit == null ? faded : hit.hard() ? 0xFFE05B4A : 0xFFE0902E;

        // A bound key is tinted with the option's swatch colour.
        if (!capturing && !unset && swatch != 0 && !off) Paint.round(ctx, x, ctrlY, this.ctrlW, 16, 3, Ui.alpha(swatch, 0.12f));
        Paint.roundBorder(ctx, x, ctrlY, this.ctrlW, 16, 3, baseBorder);

        String live = ref.display();
        // While capturing with no key pressed yet, the capture prompt shows; an empty display
        // outside capture becomes the not-set label in the dim colour.
        String text = capturing && live.isEmpty() ? Strings.t("key.capture") : live;
        int color = off ? 0xFF55555F : text.isEmpty() ? 0xFF9A9AA6 : 0xFFE8E8EC;
        if (text.isEmpty()) text = Strings.notSet();
        text = Paint.fit(this.font, text, this.ctrlW - 8);
        Paint.midText(ctx, this.font, text, x + (this.ctrlW - this.font.width(text)) / 2, ctrlY, 16, color, false);

        if (hit != null && !hit.hard()) Paint.rect(ctx, x, ctrlY + 16 - 1, this.ctrlW, 1, 0xFFE0902E);
    }

    private void drawScrollbar(GuiContext ctx, int mouseX, int mouseY) {
        // The thumb is proportional to the visible share but at least 16 px. Example: bodyH 156
        // and contentH 400 give a 60 px thumb; travel is 96 and maxScroll 244, so scroll 122 puts
        // the thumb 48 px down.
        if (!scrollable()) return;
        int x = this.contentX + this.contentW + 3;
        int thumbH = Math.max(16, this.bodyH * this.bodyH / this.contentH);
        int travel = this.bodyH - thumbH;
        int top = maxScroll() == 0 ? 0 : travel * this.scroll / maxScroll();
        Paint.round(ctx, x, this.bodyY, 4, this.bodyH, 2, 0x18FFFFFF);
        Paint.round(ctx, x, this.bodyY + top, 4, thumbH, 2, this.dragScroll ? 0x80FFFFFF : 0x50FFFFFF);
    }

    // ----- Footer -----

    private void drawFooter(GuiContext ctx, int mouseX, int mouseY) {
        int panelBottom = this.panelY + this.panelH - this.footerH;
        Paint.rect(ctx, this.panelX, panelBottom, this.panelW, this.footerH, 0xF01A1A20);
        Paint.rect(ctx, this.panelX, panelBottom, this.panelW, 1, 0x24FFFFFF);
        int by = this.footerY;

        boolean highlight = this.backHighlighted && this.backLabelKey != null;
        drawButton(ctx, this.backX, by, this.backW, this.footerBackLabel, highlight ? 0xFF57C97A : 0xFF9A9AA6, true, highlight, mouseX, mouseY);
        int changedInTab = changedInTab(this.tab);
        // The tab reset button is drawn disabled when the current tab has no changed options, the
        // same test clickFooter makes.
        drawButton(ctx, this.tabResetX, by, this.tabResetW, this.tabResetLabel, changedInTab > 0 ? 0xFF9A9AA6 : 0xFF55555F, changedInTab > 0, mouseX, mouseY);

        // While confirming, the question with yes/no replaces the Reset all button.
        if (confirming()) {
            int cw = Math.max(this.allResetW, confirmW());
            Paint.round(ctx, confirmX(), by, cw, 16, 3, 0xF0121215);
            Paint.roundBorder(ctx, confirmX(), by, cw, 16, 3, 0xFFE05B4A);
            Paint.midText(ctx, this.font, Strings.t("confirm.ask"), confirmX() + 6, by, 16, 0xFF9A9AA6, false);
            Paint.midText(ctx, this.font, Strings.t("confirm.yes"), confirmYesX(), by, 16,
                    Paint.hit(mouseX, mouseY, confirmYesX(), by, this.font.width(Strings.t("confirm.yes")), 16) ? 0xFFE8E8EC : 0xFFE05B4A, false);
            Paint.midText(ctx, this.font, Strings.t("confirm.no"), confirmNoX(), by, 16,
                    Paint.hit(mouseX, mouseY, confirmNoX(), by, this.font.width(Strings.t("confirm.no")), 16) ? 0xFFE8E8EC : 0xFF9A9AA6, false);
        } else {
            drawButton(ctx, this.allResetX, by, this.allResetW, Strings.t("reset.all"), 0xFFE05B4A, true, mouseX, mouseY);
        }
    }

    private void drawButton(GuiContext ctx, int x, int by, int w, String text, int color, boolean enabled, int mouseX, int mouseY) {
        drawButton(ctx, x, by, w, text, color, enabled, false, mouseX, mouseY);
    }

    /** A footer button; when filled, its background and border are tinted with its colour. */
    private void drawButton(GuiContext ctx, int x, int by, int w, String text, int color, boolean enabled, boolean filled, int mouseX, int mouseY) {
        // A width that layoutFooter squeezed to 0 draws nothing.
        if (w <= 0) return;
        boolean hover = enabled && Paint.hit(mouseX, mouseY, x, by, w, 16);
        if (filled) {
            Paint.round(ctx, x, by, w, 16, 3, Ui.alpha(color, hover ? 0.28f : 0.16f));
        } else if (hover) {
            Paint.round(ctx, x, by, w, 16, 3, 0x14FFFFFF);
        }
        Paint.roundBorder(ctx, x, by, w, 16, 3, filled ? Ui.alpha(color, hover ? 1f : 0.7f) : enabled ? 0x24FFFFFF : Ui.alpha(0x24FFFFFF, 0.5f));
        Paint.midText(ctx, this.font, Paint.fit(this.font, text, w - 12), x + 6, by, 16, enabled ? color : 0xFF55555F, false);
    }

    private void drawDropdown(GuiContext ctx, int mouseX, int mouseY) {
        // Geometry must match clickDropdown, which computes it again for hit testing: the widest
        // hidden label plus 12, 14 px per entry, and kept inside the screen's right and bottom
        // edges.
        if (this.moreBox == null || this.hidden.isEmpty()) return;

        int width = 0;
        for (Model.HeaderButton button : this.hidden) width = Math.max(width, this.font.width(Strings.plain(button.labelKey())) + 12);
        int height = this.hidden.size() * 14;
        // Opens below the header at the "more" button, kept on screen.
        int x = Math.min(this.moreBox.x, this.width - width);
        int y = Math.min(this.panelY + 26, this.height - height);
        Paint.card(ctx, x, y, width, height, 4, 0xF01A1A20, 0x24FFFFFF);

        for (int index = 0; index < this.hidden.size(); index++) {
            Model.HeaderButton button = this.hidden.get(index);
            int by = y + index * 14;
            boolean hover = Paint.hit(mouseX, mouseY, x, by, width, 14);
            if (hover) Paint.round(ctx, x, by, width, 14, 3, 0x14FFFFFF);
            Paint.midText(ctx, this.font, Strings.plain(button.labelKey()), x + 6, by, 14, button.foreign() ? 0xFF9B7FE0 : 0xFF9A9AA6, false);
        }
    }

    // ----- Hover texts -----

    protected void drawButtonHoverTexts(GuiContext ctx, int mouseX, int mouseY, float partialTicks) {
        // A row target is tried before a clipped tab pill; rowAt only answers inside the body
        // band, below the strip.
        Row hoverRow = rowAt(mouseX, mouseY);
        Object target = tipTarget(hoverRow);
        if (target == null) target = clippedTabAt(mouseX, mouseY);

        // A new target restarts the 400 ms delay. Targets are Option or Section objects, which
        // survive a row rebuild, so relayouts do not restart the delay.
        if (target != this.hoverTarget) {
            this.hoverTarget = target;
            this.hoverSince = Util.getMillis();
        }
        if (target == null || Util.getMillis() - this.hoverSince < 400L) return;

        // Option targets reach the default branch, which also adds the section note while
        // searching.
        List<TipLine> tip = switch (target) {
            case Model.Section section -> tipFor(section);
            case TabBox box -> List.of(new TipLine(box.full, 0xFFE8E8EC));
            default -> tipForSearched(hoverRow);
        };
        if (tip.isEmpty()) return;

        int width = 0;
        for (TipLine line : tip) width = Math.max(width, this.font.width(line.text));
        width += 8;
        int height = tip.size() * 10 + 8;
        // The tip opens 6 px right of the pointer, or flips to the left when it would run off the
        // right edge; it opens downward unless that overflows. Both axes are then clamped to the
        // screen.
        int x = mouseX + 6 + width <= this.width ? mouseX + 6 : mouseX - 6 - width;
        int y = mouseY + height <= this.height ? mouseY : mouseY - height;
        x = Ui.clamp(x, 0, Math.max(0, this.width - width));
        y = Ui.clamp(y, 0, Math.max(0, this.height - height));
        Paint.card(ctx, x, y, width, height, 4, 0xF01A1A20, 0x24FFFFFF);
        for (int index = 0; index < tip.size(); index++) ctx.drawString(this.font, tip.get(index).text, x + 4, y + 4 + index * 10, tip.get(index).color, false);
    }

    /** What under the pointer can show a tip: an option, or a section with a note or a warning.
     *  This is also what the hover delay tracks. */
    @Nullable
    private Object tipTarget(@Nullable Row row) {
        // Rows give their option, or a section that has a note or a warning; anything else shows
        // no tip.
        if (row == null) return null;
        if (row.kind == Row.Kind.OPTION) return row.option;
        if (row.kind == Row.Kind.SECTION && row.section != null
                && (row.section.noteKey != null || row.section.warning.get() != null)) return row.section;
        return null;
    }

    /** A tab whose label was ellipsized, so its tip can show the full name. Only inside the strip band. */
    @Nullable
    private TabBox clippedTabAt(int mouseX, int mouseY) {
        int y = this.panelY + 26;
        if (mouseY < y || mouseY >= y + 20 || mouseX < this.tabStripX || mouseX >= this.tabStripX + this.tabStripW) return null;
        for (TabBox box : this.tabBoxes) {
            if (box.clipped() && Paint.hit(mouseX, mouseY, tabDrawX(box), box.y, box.w, 20)) return box;
        }
        return null;
    }

    /** The option's tip, plus its section's note while searching, when no section headings are shown. */
    private List<TipLine> tipForSearched(@Nullable Row row) {
        // Outside search the section note belongs to the heading's tip, so it is only appended
        // here while searching, in a dimmer colour.
        List<TipLine> lines = tipFor(row == null ? null : row.option);
        if (row == null || this.search.isEmpty() || row.section == null || row.section.noteKey == null) return lines;
        List<TipLine> merged = new ArrayList<>(lines);
        for (String line : wrap(Strings.plain(row.section.noteKey))) merged.add(new TipLine(line, 0xFF787885));
        return merged;
    }

    private List<TipLine> tipFor(Model.Section section) {
        List<TipLine> lines = new ArrayList<>();
        if (section.noteKey != null) {
            for (String line : wrap(Strings.plain(section.noteKey))) lines.add(new TipLine(line, 0xFFE8E8EC));
        }
        String warning = section.warning.get();
        if (warning != null) {
            for (String line : wrap(warning)) lines.add(new TipLine(line, 0xFFE0902E));
        }
        return lines;
    }

    private List<TipLine> tipFor(@Nullable Model.Option option) {
        // Lines in order: the wrapped tooltip, the default value, the range for numbers (plus the
        // exact value at a magnitude of 10000 or more), the disable reason, foreign tips and the
        // conflict label.
        List<TipLine> lines = new ArrayList<>();
        if (option == null) return lines;

        String tip = Strings.raw(model.tooltipKey(option.key), "");
        if (!tip.isEmpty()) for (String line : wrap(tip)) lines.add(new TipLine(line, 0xFFE8E8EC));

        String defaultText = option.defaultText();
        if (!defaultText.isEmpty()) lines.add(new TipLine(Strings.t("tip.default", defaultText), 0xFF9A9AA6));

        if (option.kind == Model.Kind.INT && option.number != null) {
            lines.add(new TipLine(Strings.t("tip.range", option.number.min(), option.number.max()), 0xFF9A9AA6));
            // Large values also get the exact number.
            if (Math.abs(option.number.get()) >= 10000) {
                lines.add(new TipLine(Strings.t("tip.exact", option.number.get()), 0xFF9A9AA6));
            }
        }
        if (option.kind == Model.Kind.DOUBLE && option.decimal != null) {
            lines.add(new TipLine(Strings.t("tip.range", Num.format(option.decimal.min(), option.format), Num.format(option.decimal.max(), option.format)), 0xFF9A9AA6));
        }

        Model.Reason reason = option.gate.get();
        if (reason != null) {
            // Why the option is disabled, in the reason's colour.
            for (String line : wrap(reason.text())) lines.add(new TipLine(line, reason.color()));
        }

        for (String line : option.foreignTip.get()) for (String wrapped : wrap(line)) lines.add(new TipLine(wrapped, 0xFF9B7FE0));

        Conflicts.Hit hit = this.conflicts.get(option.key);
        if (hit != null) lines.add(new TipLine(hit.label(), hit.hard() ? 0xFFE05B4A : 0xFFE0902E));
        return lines;
    }

    private record TipLine(String text, int color) {}

    /**
     * An 11 px icon column plus a 4 px gap when a tab has an icon.
     */
    private static int iconRoom(@Nullable Identifier icon) { return icon == null ? 0 : 11 + 4; }

    private List<String> wrap(String text) {
        // Greedy word wrap at 212 px that splits only on spaces; a word wider than the limit stays
        // whole on its own line. Example: if "alpha beta" fits but "alpha beta gamma" does not,
        // the first line is "alpha beta" and "gamma" starts the next.
        List<String> lines = new ArrayList<>();
        int limit = 212; // tooltip line width in pixels
        StringBuilder line = new StringBuilder();
        for (String word : text.split(" ")) {
            String probe = line.isEmpty() ? word : line + " " + word;
            if (this.font.width(probe) > limit && !line.isEmpty()) {
                lines.add(line.toString());
                line = new StringBuilder(word);
            } else {
                line = new StringBuilder(probe);
            }
        }
        if (!line.isEmpty()) lines.add(line.toString());
        return lines;
    }

    // ===== Input =====

    @Override
    public boolean onMouseClicked(MouseButtonEvent click, boolean doubleClick) {
        // Handling order: switcher, key capture, dropdown, pending edit, header, tabs, status,
        // footer, scrollbar, then rows. The first one that claims the click ends the handling.
        int mx = (int) click.x(), my = (int) click.y();

        if (this.switcher.click(click, doubleClick)) return true;

        // During capture a non-left button is recorded as a key: the button number minus 100 is
        // added to the hotkey. Left clicks go on to normal handling, where clicking the capturing
        // row ends capture.
        if (this.captureRow != null && this.captureRow.option != null && click.input() != InputConstants.MOUSE_BUTTON_LEFT) {
            Model.Option option = this.captureRow.option;
            if (option.hotkey != null) {
                option.hotkey.addKey(click.input() - 100);
                afterChange();
            }
            return true;
        }

        // An open dropdown takes any click: a click on an entry runs it, and any other click only
        // closes it.
        if (this.dropdownOpen) {
            clickDropdown(mx, my);
            return true;
        }

        commitEdit(); // any click commits a pending edit

        // Every y above the header's 26 px line belongs to the header.
        if (my < this.panelY + 26) return clickHeader(mx, my);
        if (clickTabs(mx, my)) return true;

        // Clicking the status line jumps to the tab and option it refers to.
        if (this.status != null && my >= this.panelY + 26 + this.tabsH && my < this.bodyY && this.status.tabKey() != null) {
            jumpTo(this.status.tabKey(), this.status.optionKey());
            return true;
        }
        // Footer buttons are 16 px tall from footerY; a click in that row that hits no button goes
        // on to the remaining checks.
        if (my >= this.footerY && my < this.footerY + 16) {
            if (clickFooter(mx)) return true;
        }
        // The scrollbar's hit zone is the 4 px track right of the rail, over the body height.
        if (scrollable() && Paint.hit(mx, my, this.contentX + this.contentW + 3, this.bodyY, 4, this.bodyH)) {
            this.dragScroll = true;
            this.dragScrollGrab = my;
            return true;
        }

        Row row = rowAt(mx, my);
        if (row != null && row.kind == Row.Kind.OPTION && row.option != null) return clickOption(row, row.option, mx, my);

        // A click on nothing drops search focus and is not consumed.
        this.searchFocus = false;
        return false;
    }

    private boolean clickTabs(int mx, int my) {
        // Outside the 20 px strip row nothing here answers; an arrow click moves the strip 24 px.
        int y = this.panelY + 26;
        if (my < y || my >= y + 20) return false;
        // The arrows are checked first; they only exist while the strip overflows.
        if (this.tabScrollMax > 0) {
            if (Paint.hit(mx, my, this.contentX, y, 10, 20)) {
                scrollTabs(-24);
                return true;
            }
            if (Paint.hit(mx, my, this.contentX + this.contentW - 10, y, 10, 20)) {
                scrollTabs(24);
                return true;
            }
        }
        // Pills only answer inside the visible band.
        if (mx < this.tabStripX || mx >= this.tabStripX + this.tabStripW) return false;
        for (TabBox box : this.tabBoxes) {
            if (Paint.hit(mx, my, tabDrawX(box), box.y, box.w, 20)) {
                selectTab(box.index);
                return true;
            }
        }
        return false;
    }

    private void scrollTabs(int delta) {
        this.tabScroll += delta;
        clampTabScroll();
    }

    private boolean clickHeader(int mx, int my) {
        // Header buttons save the model before running their action, which may leave the screen. A
        // header click on nothing drops search focus.
        int by = this.panelY + (26 - 14) / 2;
        if (Paint.hit(mx, my, this.searchX, by, this.searchW, 14)) {
            this.searchFocus = true;
            return true;
        }
        for (HeadBox box : this.headBoxes) {
            if (!Paint.hit(mx, my, box.x, by, box.w, 14)) continue;
            if (box.button != null) {
                model.save();
                box.button.action().run();
                return true;
            }
        }
        if (this.moreBox != null && Paint.hit(mx, my, this.moreBox.x, by, this.moreBox.w, 14)) {
            this.dropdownOpen = true;
            return true;
        }
        this.searchFocus = false;
        return false;
    }

    private void clickDropdown(int mx, int my) {
        // Closed before the hit test, so every click closes it.
        this.dropdownOpen = false;
        if (this.moreBox == null || this.hidden.isEmpty()) return;
        int width = 0;
        for (Model.HeaderButton button : this.hidden) width = Math.max(width, this.font.width(Strings.plain(button.labelKey())) + 12);
        int height = this.hidden.size() * 14;
        int x = Math.min(this.moreBox.x, this.width - width), y = Math.min(this.panelY + 26, this.height - height);
        for (int index = 0; index < this.hidden.size(); index++) {
            if (Paint.hit(mx, my, x, y + index * 14, width, 14)) {
                model.save();
                this.hidden.get(index).action().run();
                return;
            }
        }
    }

    private boolean clickFooter(int mx) {
        // While the prompt is up, the footer row only answers yes; any other click in the row
        // cancels, and Back and the resets are ignored until the prompt is gone.
        if (confirming()) {
            int yesEnd = confirmYesX() + this.font.width(Strings.t("confirm.yes"));
            if (mx >= confirmYesX() && mx < yesEnd) {
                this.confirmAllUntil = 0L;
                model.resetAll();
                afterChange();
            } else {
                this.confirmAllUntil = 0L; // any other click in the row cancels
            }
            return true;
        }
        // The y argument is footerY itself because the caller has already checked the pointer is
        // in the row, so only x is tested.
        if (Paint.hit(mx, this.footerY, this.backX, this.footerY, this.backW, 16)) {
            goBack();
            return true;
        }
        if (Paint.hit(mx, this.footerY, this.tabResetX, this.footerY, this.tabResetW, 16)) {
            // Without changes the tab reset does nothing, but the click is still consumed.
            if (changedInTab(this.tab) > 0) {
                for (Model.Option option : this.tabs.get(this.tab).allOptions()) option.resetToDefault();
                afterChange();
            }
            return true;
        }
        if (Paint.hit(mx, this.footerY, this.allResetX, this.footerY, this.allResetW, 16)) {
            // Reset all only arms the prompt for 3 seconds; the reset itself runs on a yes click.
            this.confirmAllUntil = Util.getMillis() + 3000L;
            return true;
        }
        return false;
    }

    private boolean clickOption(Row row, Model.Option option, int mx, int my) {
        // Takes focus on the clicked row, then tests the reset button, then the control box; a
        // click elsewhere on the row only moves focus.
        if (option.gate.get() != null) return true; // a disabled option swallows the click
        this.focus = this.focusRows.indexOf(row);
        this.searchFocus = false;
        int y = rowTop(row);

        if (resetShown(option)) {
            int rx = resetX(), ry = y + (20 - 14) / 2;
            if (Paint.hit(mx, my, rx, ry, 14, 14)) {
                // A running capture gives its keys back first, as when capture moves to another row.
                cancelCapture();
                this.captureRow = null;
                option.resetToDefault();
                afterChange();
                return true;
            }
        }

        int x = ctrlX(), ctrlY = y + 2;
        if (!Paint.hit(mx, my, x, ctrlY, this.ctrlW, 16)) return true;
        // Held until onMouseReleased clears it, for the darkened drawing.
        this.pressedRow = row;

        switch (option.kind) {
            case TOGGLE -> {
                if (option.bool != null) {
                    option.bool.set(!option.bool.get());
                    afterChange();
                }
            }
            case INT, DOUBLE -> {
                int fx = x + trackW() + 4;
                // INT rows split the control: the 36 px value field starts text editing with the
                // current value, and the track starts a drag. DOUBLE rows always drag.
                if (option.kind == Model.Kind.INT && Paint.hit(mx, my, fx, ctrlY, 36, 16)) {
                    this.editRow = row;
                    this.editText = option.number == null ? "" : String.valueOf(option.number.get());
                } else {
                    this.dragRow = row;
                    applySlider(row, option, mx);
                }
            }
            case KEYBIND -> {
                // Clicking the capturing row again ends capture without restoring the saved keys.
                if (this.captureRow == row) {
                    this.captureRow = null;
                } else {
                    // A capture running on another row is cancelled first, so its keys come back.
                    cancelCapture();
                    this.captureRow = row;
                    // Keep the old keys so cancelling can restore them, then clear for capture.
                    if (option.hotkey != null) {
                        this.captureKeys = List.copyOf(option.hotkey.keys());
                        option.hotkey.clearKeys();
                    }
                }
            }
            case ACTION -> runAction(option);
        }
        return true;
    }

    /** Leaves a running capture; if no new key was bound, restores the keys that capture cleared. */
    private void cancelCapture() {
        if (this.captureRow == null || this.captureRow.option == null) return;
        Model.Option option = this.captureRow.option;
        this.captureRow = null;
        // Keys come back only when the hotkey is still empty, so a key recorded during capture is
        // kept.
        if (option.hotkey != null && option.hotkey.keys().isEmpty() && !this.captureKeys.isEmpty()) {
            for (int keyCode : this.captureKeys) option.hotkey.addKey(keyCode);
            this.captureKeys = List.of();
            afterChange();
        } else {
            this.captureKeys = List.of();
        }
    }

    /** Saves before running the option's action. */
    private void runAction(Model.Option option) {
        if (option.action != null) {
            model.save();
            option.action.run();
        }
    }

    private void applySlider(Row row, Model.Option option, int mx) {
        // Maps the pointer over the track to 0..1 and back to a value, with pointers past either
        // end clamped. Example: trackW 70 and a pointer 35 px right of the track start give t 0.5;
        // a double ranging 0..2 becomes 1.0, then Num.snap aligns it to the step.
        int x = ctrlX(), trackW = trackW();
        float t = Ui.clamp01((float) (mx - x) / trackW);
        if (option.kind == Model.Kind.INT && option.number != null) {
            option.number.set(Num.fromFraction(t, option.number.min(), option.number.max(), option.scale));
        } else if (option.kind == Model.Kind.DOUBLE && option.decimal != null) {
            Values.Dbl ref = option.decimal;
            double value = ref.min() + (ref.max() - ref.min()) * t;
            ref.set(Num.snap(value, ref.min(), ref.max(), ref.step()));
        }
        // Runs on every drag event, so conflicts and layout are redone on each move.
        afterChange();
    }

    @Override
    public boolean onMouseDragged(MouseButtonEvent click, double dx, double dy) {
        // A slider drag takes precedence over a scrollbar drag.
        if (this.dragRow != null && this.dragRow.option != null) {
            applySlider(this.dragRow, this.dragRow.option, (int) click.x());
            return true;
        }
        if (this.dragScroll) {
            int deltaY = (int) click.y() - this.dragScrollGrab;
            this.dragScrollGrab = (int) click.y();
            // The same thumb size as drawScrollbar, guarded against zero. Example: bodyH 156,
            // contentH 400, track 96, maxScroll 244: a 10 px move scrolls 10*244/96 = 25 px.
            int thumbH = Math.max(16, this.bodyH * this.bodyH / Math.max(1, this.contentH));
            int track = this.bodyH - thumbH;
            this.scroll += deltaY * maxScroll() / Math.max(1, track);
            clampScroll();
            return true;
        }
        return false;
    }

    @Override
    public boolean onMouseReleased(MouseButtonEvent click) {
        // Release ends every drag and press but is not consumed.
        this.dragRow = null;
        this.dragScroll = false;
        this.pressedRow = null;
        return false;
    }

    @Override
    public boolean onMouseScrolled(double mouseX, double mouseY, double horizontal, double vertical) {
        if (this.switcher.scroll(mouseX, mouseY, horizontal, vertical)) return true;
        // Over an overflowing tab strip either wheel axis scrolls it sideways.
        int y = this.panelY + 26;
        if (this.tabScrollMax > 0 && mouseY >= y && mouseY < y + 20) {
            // A horizontal wheel scrolls by its own sign and a vertical one inverted, so
            // wheel-down moves right; each notch moves 24 px. Over the strip the event is consumed
            // even when dx is 0.
            double dx = horizontal != 0 ? horizontal : -vertical;
            if (dx != 0) scrollTabs((int) Math.signum(dx) * 24);
            return true;
        }
        // Outside the body the wheel is left unconsumed.
        if (vertical == 0 || !scrollable()) return false;
        if (mouseY < this.bodyY || mouseY > this.bodyY + this.bodyH) return false;
        // One notch scrolls three 22 px steps, 66 px, upward for a positive vertical value.
        this.scroll -= (int) Math.signum(vertical) * 3 * 22;
        clampScroll();
        return true;
    }

    @Override
    public boolean onKeyTyped(KeyEvent input) {
        // Key handling order: switcher, capture, value edit, search box, Ctrl+F, then navigation.
        int key = input.key();

        if (this.switcher.key(input)) return true;

        // While capturing, every key is consumed. Escape cancels and restores, Delete or Backspace
        // clears the binding and ends capture, and any other key is appended, so combinations are
        // built key by key.
        if (this.captureRow != null && this.captureRow.option != null) {
            Model.Option option = this.captureRow.option;
            if (key == InputConstants.KEY_ESCAPE) {
                cancelCapture();
            } else if (key == InputConstants.KEY_DELETE || key == InputConstants.KEY_BACKSPACE) {
                if (option.hotkey != null) option.hotkey.clearKeys();
                this.captureRow = null;
                afterChange();
            } else if (option.hotkey != null) {
                option.hotkey.addKey(key);
                afterChange();
            }
            return true;
        }

        if (this.editRow != null) {
            switch (key) {
                // Escape commits just as Enter does. Up and Down only change the text, which is
                // committed later.
                case InputConstants.KEY_RETURN, InputConstants.KEY_ESCAPE, InputConstants.KEY_NUMPADENTER -> commitEdit();
                case InputConstants.KEY_UP, InputConstants.KEY_DOWN -> stepEdit(key == InputConstants.KEY_DOWN);
                case InputConstants.KEY_BACKSPACE -> {
                    if (!this.editText.isEmpty()) this.editText = this.editText.substring(0, this.editText.length() - 1);
                }
                default -> {}
            }
            return true;
        }

        if (this.searchFocus) {
            switch (key) {
                case InputConstants.KEY_RETURN, InputConstants.KEY_NUMPADENTER -> {
                    this.searchFocus = false;
                    return true;
                }
                case InputConstants.KEY_ESCAPE -> {
                    // Escape on an empty search leaves the screen; with text, it clears the search
                    // and returns to the tab's remembered scroll.
                    if (this.search.isEmpty()) goBack();
                    else {
                        this.search = "";
                        this.searchFocus = false;
                        this.scroll = SCROLL_MEMORY.getOrDefault(scrollKey(), 0);
                        layout();
                    }
                    return true;
                }
                case InputConstants.KEY_BACKSPACE -> {
                    if (!this.search.isEmpty()) {
                        this.search = this.search.substring(0, this.search.length() - 1);
                        // Every change to the search starts the results at the top.
                        this.scroll = 0;
                        layout();
                    }
                    return true;
                }
                default -> {
                    // Tab and Ctrl shortcuts fall through to the handling below; other keys are eaten.
                    if (key != InputConstants.KEY_TAB && !GuiBase.isCtrlDown()) return true;
                }
            }
        }

        // Ctrl+F focuses the search box.
        if (key == InputConstants.KEY_F && GuiBase.isCtrlDown()) {
            this.searchFocus = true;
            return true;
        }

        switch (key) {
            case InputConstants.KEY_DOWN -> moveFocus(1);
            case InputConstants.KEY_UP -> moveFocus(-1);
            case InputConstants.KEY_TAB -> moveFocus(GuiBase.isShiftDown() ? -1 : 1);
            case InputConstants.KEY_RETURN, InputConstants.KEY_NUMPADENTER, InputConstants.KEY_SPACE -> activateFocused();
            case InputConstants.KEY_ESCAPE -> {
                // Escape closes the dropdown first, then clears a search, and only then leaves.
                if (this.dropdownOpen) this.dropdownOpen = false;
                else if (this.search.isEmpty()) goBack();
                else {
                    this.search = "";
                    this.scroll = SCROLL_MEMORY.getOrDefault(scrollKey(), 0);
                    layout();
                }
            }
            // Left and Right stop at the ends instead of wrapping; selectTab clamps the index.
            case InputConstants.KEY_LEFT -> selectTab(Math.max(0, this.tab - 1));
            case InputConstants.KEY_RIGHT -> selectTab(Math.min(this.tabs.size() - 1, this.tab + 1));
            case InputConstants.KEY_PAGEUP -> {
                this.scroll -= this.bodyH;
                clampScroll();
            }
            case InputConstants.KEY_PAGEDOWN -> {
                this.scroll += this.bodyH;
                clampScroll();
            }
            // Home and End set the scroll directly; both values are already in range.
            case InputConstants.KEY_HOME -> this.scroll = 0;
            case InputConstants.KEY_END -> this.scroll = maxScroll();
            default -> {
                return super.onKeyTyped(input);
            }
        }
        return true;
    }

    @Override
    public boolean onCharTyped(CharacterEvent event) {
        char chr = (char) event.codepoint();
        if (this.editRow != null) {
            // Only digits reach the edit text, so no sign or decimal point can be typed.
            if (chr >= '0' && chr <= '9') this.editText += chr;
            return true;
        }
        // Control characters below space are ignored by the search box.
        if (this.searchFocus && chr >= 0x20) {
            this.search += chr;
            this.scroll = 0;
            layout();
            return true;
        }
        return super.onCharTyped(event);
    }

    private void activateFocused() {
        // Enter or Space on the focused row: toggles flip, integers open the value field, keybinds
        // start capture and save their keys, and actions run; DOUBLE rows have no keyboard action.
        if (this.focus < 0 || this.focus >= this.focusRows.size()) return;
        Row row = this.focusRows.get(this.focus);
        Model.Option option = row.option;
        if (option == null) return;
        switch (option.kind) {
            case TOGGLE -> {
                if (option.bool != null) {
                    option.bool.set(!option.bool.get());
                    afterChange();
                }
            }
            case INT -> {
                this.editRow = row;
                this.editText = option.number == null ? "" : String.valueOf(option.number.get());
            }
            case KEYBIND -> {
                this.captureRow = row;
                if (option.hotkey != null) {
                    this.captureKeys = List.copyOf(option.hotkey.keys());
                    option.hotkey.clearKeys();
                }
            }
            case ACTION -> runAction(option);
            default -> {}
        }
    }

    private void stepEdit(boolean down) {
        // Steps the typed value, or the current value when the text does not parse, by 1, or by 10
        // with Shift, clamped to the range. Example: range 0..100, text 95 and Shift+Up give 100.
        Row row = this.editRow;
        if (row == null || row.option == null || row.option.number == null) return;
        Values.Int ref = row.option.number;
        int current = parseEdit(ref.get());
        int step = GuiBase.isShiftDown() ? 10 : 1;
        int next = Ui.clamp(down ? current - step : current + step, ref.min(), ref.max());
        this.editText = String.valueOf(next);
    }

    private int parseEdit(int fallback) {
        try {
            return Integer.parseInt(this.editText);
        } catch (NumberFormatException ignored) {
            return fallback;
        }
    }

    private void commitEdit() {
        // Empty or unparseable text, including numbers beyond int range, ends editing without a
        // change. Out-of-range numbers are clamped and the field blinks for 200 ms: with range
        // 1..64, the text 100 sets 64.
        Row row = this.editRow;
        if (row == null || row.option == null || row.option.number == null) {
            this.editRow = null;
            return;
        }
        Values.Int ref = row.option.number;
        if (this.editText.isEmpty()) {
            this.editRow = null;
            return;
        }
        int value;
        try {
            value = Integer.parseInt(this.editText);
        } catch (NumberFormatException ignored) {
            this.editRow = null;
            return;
        }
        boolean clamped = value < ref.min() || value > ref.max();
        if (clamped) {
            this.blinkUntil = Util.getMillis() + 200L;
            this.blinkRow = row;
        }
        ref.set(Ui.clamp(value, ref.min(), ref.max()));
        this.editRow = null;
        afterChange();
    }

    private void moveFocus(int dir) {
        // Wraps at both ends. From no focus (-1), Down goes to the first row and Up goes to the
        // last.
        if (this.focusRows.isEmpty()) return;
        int next = this.focus + dir;
        if (next < 0) next = this.focusRows.size() - 1;
        else if (next >= this.focusRows.size()) next = 0;
        this.focus = next;
        this.searchFocus = false;
        scrollIntoView(this.focusRows.get(next));
    }

    private void scrollIntoView(Row row) {
        // Keeps a 4 px margin. Example: bodyH 156 and a 20 px row at y 200 with scroll 0: the
        // bottom, 224, is past 156, so scroll becomes 68.
        int margin = 4;
        int rowY = row.y - margin, rowBottom = row.y + row.h + margin;
        if (rowY < this.scroll) this.scroll = rowY;
        else if (rowBottom > this.scroll + this.bodyH) this.scroll = rowBottom - this.bodyH;
        clampScroll();
    }

    private void selectTab(int index) {
        // Reselecting the shown tab is ignored, except while searching, where it clears the search
        // and shows that tab.
        if (index == this.tab && this.search.isEmpty()) return;
        // Remember where we were BEFORE the tab's own rows replace everything.
        SCROLL_MEMORY.put(scrollKey(), this.scroll);
        model.save();
        this.tab = Ui.clamp(index, 0, Math.max(0, this.tabs.size() - 1));
        TAB_MEMORY.put(model.modId(), this.tab);
        this.search = "";
        this.searchFocus = false;
        this.focus = -1;
        this.editRow = null;
        // A running capture is cancelled so its saved keys come back before the rows are rebuilt.
        cancelCapture();
        this.scroll = SCROLL_MEMORY.getOrDefault(scrollKey(), 0);
        layout();
        showTabInStrip(this.tab);
    }

    private void jumpTo(String tabKey, @Nullable String optionKey) {
        // If the tab key matches no tab, the current view stays but the jump tint still runs. The
        // option is looked up in the rebuilt rows and scrolled into view.
        for (int index = 0; index < this.tabs.size(); index++) {
            if (this.tabs.get(index).key.equals(tabKey)) {
                selectTab(index);
                break;
            }
        }
        this.jumpKey = optionKey;
        this.jumpUntil = Util.getMillis() + 1000L;
        if (optionKey == null) return;
        for (Row row : this.rows) {
            if (row.kind == Row.Kind.OPTION && row.option != null && row.option.key.equals(optionKey)) {
                scrollIntoView(row);
                break;
            }
        }
    }

    /** Saves and returns to the previous screen. */
    private void goBack() {
        // Saving comes first, so changes are saved whichever branch leaves the screen.
        model.save();
        // A host that shows this screen itself (Mod Menu, the API) leaves the Nav chain empty:
        // the parent given at creation is then the back target.
        if (Nav.peek() == null && getParent() != null) GuiBase.openGui(getParent());
        else Nav.back();
    }

    /** After any value change: refresh the used keys, rescan conflicts and re-layout. */
    private void afterChange() {
        // The key manager is refreshed before the conflict scan, and layout comes last so row
        // heights follow any new hard conflicts.
        InputEventHandler.getKeybindManager().updateUsedKeys();
        this.conflicts = Conflicts.scan(allKeybindOptions(), this::nameOf, model.maliModName());
        layout();
    }

    private boolean headerButtonsChanged() {
        // Compares counts only: the model's header buttons against the visible ones plus the
        // hidden ones.
        return model.headerButtons().size() != this.headBoxes.size() + this.hidden.size();
    }

    /**
     * Scrolling is only possible when the rows are taller than a non-empty body.
     */
    private boolean scrollable() { return this.bodyH > 0 && this.contentH > this.bodyH; }
    private int maxScroll() { return Math.max(0, this.contentH - this.bodyH); }

    private void clampScroll() {
        this.scroll = Ui.clamp(this.scroll, 0, maxScroll());
        // Every clamp also stores the offset under scrollKey(), keeping SCROLL_MEMORY current.
        SCROLL_MEMORY.put(scrollKey(), this.scroll);
    }

    /**
     * Example: tab 2 gives modId + "#2"; any search gives modId + "#search", one slot shared by
     * all queries.
     */
    private String scrollKey() { return this.search.isEmpty() ? this.model.modId() + "#" + this.tab : this.model.modId() + "#search"; }

    private int changedInTab(int tabIndex) {
        // Counts the options in one tab that are away from their defaults; an index out of range
        // counts 0.
        if (tabIndex < 0 || tabIndex >= this.tabs.size()) return 0;
        int count = 0;
        for (Model.Option option : this.tabs.get(tabIndex).allOptions()) if (!option.isDefault()) count++;
        return count;
    }

    @Nullable
    private Row rowAt(int mx, int my) {
        // Only inside the body band and the panel. Returns the first row that spans the pointer's
        // y, so the 2 px gaps between rows hit nothing.
        if (my < this.bodyY || my >= this.bodyY + this.bodyH || mx < this.panelX || mx >= this.panelX + this.panelW) return null;
        for (Row row : this.rows) {
            int y = rowTop(row);
            if (my < y || my >= y + row.h) continue;
            return row;
        }
        return null;
    }

    /**
     * The display name is looked up through the model's name key, with the option key as the
     * fallback argument.
     */
    private String nameOf(String optionKey) { return Strings.raw(model.nameKey(optionKey), optionKey); }

    private List<Model.Option> allKeybindOptions() {
        // Collected across every tab, so conflicts are found across the whole mod and not only
        // within the shown tab.
        List<Model.Option> out = new ArrayList<>();
        for (Model.Tab modelTab : this.tabs) {
            for (Model.Option option : modelTab.allOptions()) if (option.kind == Model.Kind.KEYBIND) out.add(option);
        }
        return out;
    }

    /** Returns {offset, length} of a name match, {-1,0} for a key or tooltip hit, null otherwise. */
    private int @Nullable [] match(Model.Option option, String needle) {
        // Example: the name "Render Distance" and the needle "dist" give {7, 4}; a needle found
        // only in the option key or the tooltip gives {-1, 0}.
        String name = nameOf(option.key);
        int hit = name.toLowerCase(Locale.ROOT).indexOf(needle);
        if (hit >= 0) return new int[] {hit, needle.length()};
        if (option.key.toLowerCase(Locale.ROOT).contains(needle)) return new int[] {-1, 0};
        String tip = Strings.raw(model.tooltipKey(option.key), "");
        if (tip.toLowerCase(Locale.ROOT).contains(needle)) return new int[] {-1, 0};
        return null;
    }

    @Override
    public void resize(int width, int height) {
        super.resize(width, height);
    }

    @Override
    public void removed() {
        // Commits any edit and cancels capture before storing the scroll and saving, so the saved
        // model holds the final values; the search is cleared only after its scroll slot is
        // written.
        super.removed();
        commitEdit();
        cancelCapture();
        SCROLL_MEMORY.put(scrollKey(), this.scroll);
        this.search = ""; // the next visit must not start filtered
        this.model.save();
    }

    // ===== Row model =====

    private record TabBox(int index, String label, String full, int x, int y, int w, int pad, @Nullable Identifier icon) {
        /** True when the label was ellipsized. */
        boolean clipped() { return !this.label.equals(this.full); }
    }

    /**
     * A header button, or the more button when button is null; x and w are screen coordinates.
     */
    private record HeadBox(@Nullable Model.HeaderButton button, String label, int x, int w, boolean foreign) {}

    /**
     * One body row, either a section header or an option. The identity fields are final; buildRows
     * fills y (in content coordinates), h, indent and swatchCol. Option rows also carry their
     * section for search tips.
     */
    private static final class Row {
        enum Kind { SECTION, OPTION }

        final Kind kind;
        @Nullable final Model.Section section;
        @Nullable final Model.Option option;
        /** While searching, the owning tab's name, drawn in front of the option name. */
        @Nullable final String tabPrefix;
        /**
         * The name match span for highlighting; -1 and 0 when the name itself did not match.
         */
        final int matchFrom;
        final int matchLen;

        int y, h, indent, swatchCol;

        private Row(
                Kind kind, @Nullable Model.Section section, @Nullable Model.Option option,
                @Nullable String tabPrefix, int matchFrom, int matchLen) {
            this.kind = kind;
            this.section = section;
            this.option = option;
            this.tabPrefix = tabPrefix;
            this.matchFrom = matchFrom;
            this.matchLen = matchLen;
        }

        static Row section(Model.Section section) { return new Row(Kind.SECTION, section, null, null, -1, 0); }
        static Row option(Model.Option option, Model.Section section, @Nullable String tabPrefix, int matchFrom, int matchLen) {
            return new Row(Kind.OPTION, section, option, tabPrefix, matchFrom, matchLen);
        }
    }
}
