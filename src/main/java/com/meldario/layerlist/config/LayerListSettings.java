/*
 * Builds the config panel's model for the shaded UI library: a cached list of tabs whose options
 * read and write this mod's configs, Litematica's visual configs, the ghost alpha, the shared Easy
 * Place options and any registered addon tabs. The tab list is built on the first call to tabs()
 * and rebuilt whenever the number of addon tabs changes. Gate methods disable options based on
 * other config values. A single ordered warning check feeds both the section warnings and the
 * footer status. save() and resetAll() write this mod's file and then the shared, sibling and
 * addon stores. Small preview classes draw live graphics next to some numeric options.
 */
package com.meldario.layerlist.config;

import com.meldario.layerlist.api.CountScope;
import com.meldario.layerlist.api.LayerListApi;
import com.meldario.layerlist.api.LayerListApi.AddonOption;
import com.meldario.layerlist.api.LayerListApi.AddonScreen;
import com.meldario.layerlist.api.LayerListApi.AddonSection;
import com.meldario.layerlist.api.LayerListApi.AddonSlider;
import com.meldario.layerlist.api.LayerListApi.AddonTab;
import com.meldario.layerlist.api.LayerListApi.AddonToggle;
import com.meldario.layerlist.easyplace.EasyPlaceModule;
import com.meldario.layerlist.ghost.GhostAlpha;
import com.meldario.layerlist.ghost.GhostAlphaModule;
import com.meldario.layerlist.gui.GuiHudPosition;
import com.meldario.layerlist.hud.LayerHudRenderer;
import com.meldario.layerlist.shaded.ui.Model;
import com.meldario.layerlist.shaded.ui.Model.HeaderButton;
import com.meldario.layerlist.shaded.ui.Model.Option;
import com.meldario.layerlist.shaded.ui.Model.Reason;
import com.meldario.layerlist.shaded.ui.Model.Section;
import com.meldario.layerlist.shaded.ui.Model.Status;
import com.meldario.layerlist.shaded.ui.Model.Tab;
import com.meldario.layerlist.shaded.ui.Nav;
import com.meldario.layerlist.shaded.ui.Num.Scale;
import com.meldario.layerlist.shaded.ui.Paint;
import com.meldario.layerlist.shaded.ui.SettingsModel;
import com.meldario.layerlist.shaded.ui.SharedOptions;
import com.meldario.layerlist.shaded.ui.Strings;
import com.meldario.layerlist.shaded.ui.Ui;
import com.meldario.layerlist.shaded.ui.Values;
import com.meldario.layerlist.shelf.ShelfRenderer;
import com.meldario.layerlist.storage.StorageSearch;
import com.meldario.layerlist.ui.Theme;
import com.meldario.layerlist.verify.LayerVerifier;
import com.meldario.layerlist.zonefocus.ZoneFocusTab;

import fi.dy.masa.litematica.config.Configs;
import fi.dy.masa.litematica.data.DataManager;
import fi.dy.masa.litematica.schematic.placement.SchematicPlacement;
import fi.dy.masa.malilib.config.options.ConfigHotkey;
import fi.dy.masa.malilib.render.GuiContext;
import fi.dy.masa.malilib.util.GuiUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.Nullable;

import static com.meldario.layerlist.config.LayerListConfigs.*;

/**
 * Settings model for the mod's config panel: the tabs, sections and options,
 * bound to the mod's configs, the shared Easy Place options and addon tabs.
 */
@Environment(EnvType.CLIENT)
public final class LayerListSettings implements SettingsModel {

    /**
     * Returned by modId(); the identifiers below use the same "layerlist" namespace, but nameKey
     * and tooltipKey build their prefix from their own literal, not from this constant.
     */
    public static final String MOD_ID = "layerlist";
    /**
     * Returned by modName().
     */
    public static final String MOD_NAME = "Litematica Material HUD";
    /**
     * Returned by maliModName(); it holds the same text as MOD_NAME.
     */
    public static final String MALI_MOD_NAME = "Litematica Material HUD";

    /** Header icon. */
    public static final Identifier ICON = Identifier.fromNamespaceAndPath("layerlist", "textures/gui/mod_icon.png");

    /**
     * The icons for the ghost, Easy Place and zone focus tabs; the zone focus icon is passed into
     * ZoneFocusTab.build rather than set here.
     */
    public static final Identifier TAB_GHOST_ICON =
            Identifier.fromNamespaceAndPath("layerlist", "textures/gui/tab_ghost.png");
    public static final Identifier TAB_EASY_PLACE_ICON =
            Identifier.fromNamespaceAndPath("layerlist", "textures/gui/tab_easy_place.png");
    public static final Identifier TAB_ZONE_FOCUS_ICON =
            Identifier.fromNamespaceAndPath("layerlist", "textures/gui/tab_zone_focus.png");

    /**
     * Shared option set created from a fully qualified class name. Its bool and integer views back
     * every Easy Place option, easyPlaceGate reads the master toggle through it, and save() calls
     * pull and saveSibling on it.
     */
    private static final SharedOptions EP_SHARED = SharedOptions.of("com.meldario.easyplacefixplus.compat.EasyPlaceBridge");

    /** Mods whose per-tick budget adds up with ours. */
    private static final String[] BUDGET_NEIGHBOURS = {"zonefocus"};
    /** Refresh intervals above this get a warning. */
    private static final int SLOW_REFRESH_TICKS = 100;

    /**
     * The only instance, because the constructor is private; panel code reaches it through
     * getInstance().
     */
    private static final LayerListSettings INSTANCE = new LayerListSettings();
    /**
     * Null until the first tabs() call; after that it holds the list returned to every caller
     * until a rebuild replaces it.
     */
    private @Nullable List<Tab> tabs;
    /** Number of addon tabs the cached {@link #tabs} were built from; a change
     *  rebuilds them. */
    private int addonTabCount;

    /**
     * Private, so INSTANCE stays the only settings model.
     */
    private LayerListSettings() {}

    public static LayerListSettings getInstance() {
        return INSTANCE;
    }

    @Override
    public String modName() {
        return MOD_NAME;
    }

    @Override
    public String modId() {
        return MOD_ID;
    }

    /**
     * Keys containing a dot are used as they are; bare keys get this mod's
     * {@code layerlist.config.} prefix.
     */
    @Override
    public String nameKey(String optionKey) {
        // A bare key such as "itemsPerPage" becomes "layerlist.config.itemsPerPage.name", while a
        // dotted key such as "other.key" becomes "other.key.name", so an addon's fully qualified
        // keys are not prefixed again.
        return optionKey.indexOf('.') >= 0 ? optionKey + ".name" : "layerlist.config." + optionKey + ".name";
    }

    @Override
    public String tooltipKey(String optionKey) {
        // Uses the same dot rule as nameKey; the two must stay in step, or an option's name and
        // tooltip would be looked up under different prefixes.
        return optionKey.indexOf('.') >= 0 ? optionKey + ".tooltip" : "layerlist.config." + optionKey + ".tooltip";
    }

    @Override
    public String maliModName() {
        return MALI_MOD_NAME;
    }

    @Override
    public Identifier icon() {
        return ICON;
    }

    @Override
    public List<Tab> tabs() {
        // The size of the addon tab list is the only rebuild trigger. For example, with no addons
        // on the first call the count is 0, and one addon registered later makes it 1, so the next
        // call rebuilds.
        int addons = LayerListApi.getConfigTabs().size();
        // The null check covers the first call; the count check picks up addon tabs registered
        // after the list was built.
        if (tabs == null || addonTabCount != addons) {
            tabs = buildTabs();
            addonTabCount = addons;
        }
        // The cached list itself is returned, so every call between rebuilds hands out the same
        // instance.
        return tabs;
    }

    @Override
    public void save() {
        // Write this mod's own file, then the shared and delegated options,
        // the ghost alpha and every addon tab.
        EP_SHARED.pull(LayerListConfigs.EP_OPTIONS);
        // A new LayerListConfigs instance is made for each save and only its save() is called.
        new LayerListConfigs().save();
        EP_SHARED.saveSibling();
        ZoneFocusTab.SHARED.saveSibling();
        GhostAlpha.save();
        // Addons that registered no save hook are skipped; each hook runs after all of the mod's
        // own stores have been written.
        for (AddonTab addon : LayerListApi.getConfigTabs()) {
            if (addon.onSave() != null) addon.onSave().run();
        }
    }

    @Override
    public void resetAll() {
        // The mod's own options are reset through LayerListDefaults first; addon options follow,
        // because their defaults live on the addon objects.
        LayerListDefaults.resetEverything();
        // Addon options are reset to their own defaults, one by one, and saved.
        for (AddonTab addon : LayerListApi.getConfigTabs()) {
            for (AddonSection section : addon.sections()) {
                for (AddonOption option : section.options()) resetAddonOption(option);
            }
            // Each addon's save hook runs once, after all of its options have been reset.
            if (addon.onSave() != null) addon.onSave().run();
        }
    }

    private static void resetAddonOption(LayerListApi.AddonOption option) {
        // The pattern switch has no default case, so it compiles only while AddonToggle and
        // AddonSlider cover every AddonOption; a new option kind needs a case here and in
        // addonOption.
        switch (option) {
            case AddonToggle toggle -> toggle.setter().accept(toggle.defaultValue());
            case AddonSlider slider -> slider.setter().accept(slider.defaultValue());
        }
    }

    @Override
    public List<HeaderButton> headerButtons() {
        // A new list is built on each call, with one button per registered config screen, in
        // registration order.
        List<HeaderButton> buttons = new ArrayList<>();
        for (AddonScreen entry : LayerListApi.getConfigButtons()) {
            // The factory's result is cast to Screen and opened through Nav together with the
            // screen that is showing at the time the button is pressed.
            buttons.add(new HeaderButton(entry.labelKey(), true,
                    () -> Nav.open((Screen) entry.factory().get(), GuiUtils.getCurrentScreen())));
        }
        return buttons;
    }

    // ---- Foreign count scope ----

    private static boolean foreignScopeActive() {
        // Delegates to the API. status() and followsPageGate read the scope's details only after
        // this returns true.
        return LayerListApi.isScopeActive();
    }

    private static boolean scopeWantsWholeSearch() {
        // A missing scope counts as not asking for a whole-scope search.
        CountScope scope = LayerListApi.getCountScope();
        return scope != null && scope.searchWholeScope();
    }

    // ---- Warnings ----

    /** {@code sectionKey} locates the warning for {@link #warningText} without
        parsing {@code tabKey}. */
    private record Warning(String text, String tabKey, String optionKey, String sectionKey) {}

    /** The first warning that applies, or null. */
    private static @Nullable Warning firstWarning() {
        // One item per page under follow-page, measured against the floor, so a
        // later change of minimum moves the condition with it.
        if (LayerListConfigs.ITEMS_PER_PAGE.getIntegerValue() == ITEMS_PER_PAGE.getMinIntegerValue()
                && SEARCH_FOLLOWS_PAGE.getBooleanValue())
            return new Warning(text("warn.one_per_page"), "layerlist.gui.tab_hud", "itemsPerPage", "layerlist.section.panel_content");

        // The checks run in a fixed order and the first match returns. For example, with items per
        // page at its minimum and follow-page on, only the one-per-page warning is reported, even
        // if the refresh interval is 150. Only values strictly above 100 ticks warn here.
        if (LayerListConfigs.REFRESH_INTERVAL.getIntegerValue() > SLOW_REFRESH_TICKS)
            return new Warning(text("warn.slow_refresh"), "layerlist.gui.tab_hud", "refreshIntervalTicks", "layerlist.section.performance");

        // Also measured against the floor.
        if (LayerListConfigs.SEARCH_RADIUS.getIntegerValue() == SEARCH_RADIUS.getMinIntegerValue())
            return new Warning(text("warn.small_radius"), "layerlist.gui.tab_search", "searchRadius", "layerlist.section.search_area");

        // Warns only when search markers and labels are both off; if either one is on, the marks
        // stay readable.
        if (!LayerListConfigs.SHOW_SEARCH_MARKERS.getBooleanValue()
                && !LayerListConfigs.HIGHLIGHT_LABELS.getBooleanValue())
            return new Warning(text("warn.unreadable_marks"), "layerlist.gui.tab_highlight",
                    "highlightLabels", "layerlist.section.storage_marks");

        // No warning applies.
        return null;
    }

    /** The first warning's text when it belongs to the given section, else null. */
    private static @Nullable String warningText(String sectionKey) {
        // The full check is recomputed on every call. A section shows its warning only while that
        // warning is the first one. For example, if the radius is at its minimum and markers and
        // labels are both off, search_area shows its warning and storage_marks shows nothing until
        // the radius is raised.
        Warning warning = firstWarning();
        return warning != null && warning.sectionKey.equals(sectionKey) ? warning.text : null;
    }

    /** Plain UI text under {@code layerlist.ui.}. */
    private static String text(String suffix) {
        // For example, "warn.slow_refresh" is looked up as "layerlist.ui.warn.slow_refresh".
        return Strings.plain("layerlist.ui." + suffix);
    }

    // ---- Footer status ----

    @Override
    public @Nullable Status status() {
        // Footer priority runs in this order: no enabled placement, then the first warning, then
        // verification with no category, then an active foreign scope. If none of these applies,
        // no status is shown.
        if (!hasEnabledPlacement())
            return new Status(Strings.t("status.no_schematic"), 0xFFE0902E,
                    null, null);
        // Unlike the no-placement status, a warning passes its tab and option keys along with its
        // text.
        Warning active = firstWarning();
        if (active != null)
            return new Status(active.text, 0xFFE0902E,
                    active.tabKey, active.optionKey);
        // Verification is on but checks no category.
        if (LayerListConfigs.VERIFY_ENABLED.getBooleanValue() && noVerifyCategory()) {
            // This case is not part of firstWarning, so the verify_what section shows it through
            // its own warning supplier rather than through warningText.
            return new Status(text("warn.no_verify_category"), 0xFFE0902E,
                    "layerlist.gui.tab_verification", "verifyMissing");
        }
        // A foreign scope is counting, named by its label when it has one.
        if (foreignScopeActive()) {
            // The scope is read again here and may still be null; in that case the label is empty
            // and the unnamed message is used.
            CountScope scope = LayerListApi.getCountScope();
            String label = scope == null ? "" : scope.getLabel();
            // A non-empty label is appended after a space; for example, the label "North wall"
            // yields the named message followed by " North wall".
            return new Status(label.isEmpty() ? text("status.foreign_scope")
                            : text("status.foreign_scope_named") + " " + label,
                    0xFF9B7FE0, "layerlist.gui.tab_search", "searchFollowsPage");
        }
        return null;
    }

    /**
     * Returns true at the first enabled placement found. It returns false when there are no
     * placements or when all of them are disabled.
     */
    private static boolean hasEnabledPlacement() {
        try {
            // The placement manager may not be readable yet; the catch below handles both runtime
            // failures and linkage errors such as a missing class.
            for (SchematicPlacement p : DataManager.getSchematicPlacementManager().getAllSchematicsPlacements())
                if (p.isEnabled()) return true;
            return false;
        } catch (RuntimeException | LinkageError e) {
            return true; // don't claim emptiness when the manager can't be read (early init)
        }
    }

    // ---- Tabs ----

    private static List<Tab> buildTabs() {
        // The tab order is fixed: HUD, search, highlight, verification and hotkeys, then the
        // optional ghost tab, Easy Place, the optional zone focus tab and the addon tabs.
        List<Tab> tabs = new ArrayList<>();
        // Each section that has a warning passes its own key to warningText; that key must match
        // the sectionKey used in firstWarning, or the warning never appears in the section.
        tabs.add(new Tab("layerlist.gui.tab_hud").add(

            new Section("layerlist.section.panel_content").warning(() -> warningText("layerlist.section.panel_content")).add(
                Option.toggle("onlyMissing", Values.of(ONLY_MISSING)),
                Option.toggle("pinAcrossDimensions", Values.of(PIN_ACROSS_DIMENSIONS)),
                Option.toggle("shortfallOnlyMissing", Values.of(SHORTFALL_ONLY_MISSING)),
                Option.toggle("showShortfall", Values.of(SHOW_SHORTFALL)).swatch(LayerHudRenderer::badColor),
                Option.toggle("showProgressBar", Values.of(SHOW_PROGRESS_BAR)).swatch(LayerHudRenderer::okColor),
                Option.toggle("sortByName", Values.of(SORT_BY_NAME)),
                Option.integer("itemsPerPage", Values.of(ITEMS_PER_PAGE), Scale.LINEAR)),

            new Section("layerlist.section.placement").add(
                Option.toggle("replaceLitematicaHud", Values.of(REPLACE_LITEMATICA_HUD)),
                Option.toggle("hudCustomPosition", Values.of(HUD_CUSTOM_POSITION)),
                Option.action("hudPositionScreen", GuiHudPosition::openFromSettings),
                Option.decimal("hudScale", Values.of(HUD_SCALE, HUD_SCALE_STEP), "%.2f\u00d7").preview(new ScalePreview())),

            new Section("layerlist.section.performance").warning(() -> warningText("layerlist.section.performance")).add(
                Option.integer("refreshIntervalTicks", Values.of(REFRESH_INTERVAL), Scale.LINEAR),
                Option.integer("blocksPerTick", Values.of(BLOCKS_PER_TICK), Scale.LOG)
                        .foreignTip(LayerListSettings::budgetTip))));

        // The follow-page toggle here is the option that the foreign-scope status points to, and
        // followsPageGate can lock it.
        tabs.add(new Tab("layerlist.gui.tab_search").add(

            new Section("layerlist.section.search_area").warning(() -> warningText("layerlist.section.search_area")).add(
                Option.integer("searchRadius", Values.of(SEARCH_RADIUS), Scale.LINEAR),
                Option.toggle("searchItemFrames", Values.of(SEARCH_ITEM_FRAMES))),

            new Section("layerlist.section.search_behaviour").add(
                Option.toggle("searchFollowsPage", Values.of(SEARCH_FOLLOWS_PAGE)).gate(LayerListSettings::followsPageGate),
                Option.toggle("skipItemsInInventory", Values.of(SKIP_ITEMS_IN_INVENTORY)).swatch(LayerHudRenderer::okColor),
                Option.toggle("showSearchMarkers", Values.of(SHOW_SEARCH_MARKERS))
                        .swatch(() -> StorageSearch.paletteColor(0)))));

        // Storage-mark options show palette colour 0, and the inside-container option shows
        // palette colour 1, so each swatch matches the colour it controls.
        tabs.add(new Tab("layerlist.gui.tab_highlight").add(

            new Section("layerlist.section.storage_marks").warning(() -> warningText("layerlist.section.storage_marks")).add(
                Option.integer("highlightDotSize", Values.of(HIGHLIGHT_DOT_SIZE), Scale.LINEAR)
                        .swatch(() -> StorageSearch.paletteColor(0)).preview(new DotPreview()),
                Option.toggle("colorsFromBlocks", Values.of(COLORS_FROM_BLOCKS)).swatch(() -> StorageSearch.paletteColor(0)),
                Option.toggle("highlightLabels", Values.of(HIGHLIGHT_LABELS)),
                Option.toggle("highlightBoxes", Values.of(HIGHLIGHT_BOXES))),

            new Section("layerlist.section.inside_container").add(
                Option.toggle("highlightInContainer", Values.of(HIGHLIGHT_IN_CONTAINER)).swatch(() -> StorageSearch.paletteColor(1)))));

        // Every option after the master toggle is gated on verifyGate, so the whole tab is
        // disabled while verification is off. The shelf toggle adds a second condition through
        // shelfGate.
        tabs.add(new Tab("layerlist.gui.tab_verification").add(

            new Section("layerlist.section.verify_mode").add(
                Option.toggle("verifyBlocks", Values.of(VERIFY_ENABLED))),

            new Section("layerlist.section.verify_what")
                // Warns when verification is on but no category is selected.
                .warning(() -> VERIFY_ENABLED.getBooleanValue() && noVerifyCategory() ? text("warn.no_verify_category") : null).add(
                // Each category's swatch is its own marker colour.
                Option.toggle("verifyMissing", Values.of(VERIFY_MISSING)).child().gate(LayerListSettings::verifyGate)
                        .swatch(LayerVerifier.Category.MISSING::color),
                Option.toggle("verifyWrongBlocks", Values.of(VERIFY_WRONG_BLOCK)).child().gate(LayerListSettings::verifyGate)
                        .swatch(LayerVerifier.Category.WRONG_BLOCK::color),
                Option.toggle("verifyWrongStates", Values.of(VERIFY_WRONG_STATE)).child().gate(LayerListSettings::verifyGate)
                        .swatch(LayerVerifier.Category.WRONG_STATE::color),
                Option.toggle("verifyExtraBlocks", Values.of(VERIFY_EXTRA)).child().gate(LayerListSettings::verifyGate)
                        .swatch(LayerVerifier.Category.EXTRA::color),
                Option.toggle("verifyShelves", Values.of(VERIFY_SHELVES)).child().gate(LayerListSettings::verifyGate)
                        .swatch(() -> ShelfRenderer.C_STOCKED)),

            new Section("layerlist.section.verify_look").add(
                Option.toggle("verifySeeThrough", Values.of(VERIFY_SEE_THROUGH)).child().gate(LayerListSettings::verifyGate),
                Option.toggle("verifyFillBoxes", Values.of(VERIFY_FILL)).child().gate(LayerListSettings::verifyGate),
                Option.integer("verifyDrawRange", Values.of(VERIFY_DRAW_RANGE), Scale.LINEAR)
                        .child().gate(LayerListSettings::verifyGate).preview(new RangePreview(VERIFY_DRAW_RANGE.getMaxIntegerValue())),
                Option.integer("verifyMaxMarkers", Values.of(VERIFY_MAX_MARKERS), Scale.LOG)
                        .child().gate(LayerListSettings::verifyGate),
                // Only meaningful while shelves are verified.
                Option.toggle("shelfShowEmpty", Values.of(SHELF_SHOW_EMPTY)).child().gate(LayerListSettings::shelfGate)
                        .swatch(() -> ShelfRenderer.C_EMPTY))));

        // All entries use key(), which binds both the hotkey's value and its keybind; only the
        // verify key is gated on verification.
        tabs.add(new Tab("layerlist.gui.tab_hotkeys").add(

            new Section("layerlist.section.panel_keys").note("layerlist.section.keys.note").add(
                key("toggleLayerHud", TOGGLE_HUD).swatch(LayerHudRenderer::okColor),
                key("scrollUp", SCROLL_UP).swatch(() -> Theme.BLUE),
                key("scrollDown", SCROLL_DOWN).swatch(() -> Theme.BLUE)),

            new Section("layerlist.section.search_keys").add(
                key("searchStorage", SEARCH_STORAGE).swatch(() -> StorageSearch.paletteColor(0)),
                key("clearSearch", CLEAR_SEARCH).swatch(() -> Theme.RED),
                key("verifyBlocksKey", VERIFY_KEY).swatch(() -> Theme.YELLOW)
                        .gate(LayerListSettings::verifyGate)),

            new Section("layerlist.section.screen_keys").add(
                key("openConfig", OPEN_CONFIG).swatch(() -> Theme.BLUE),
                key("openHudPosition", OPEN_HUD_POSITION).swatch(() -> Theme.BLUE)),

            new Section("layerlist.section.messages").add(
                Option.toggle("chatMessages", Values.of(CHAT_MESSAGES)))));
        // The ghost tab is left out when the standalone Ghost Alpha mod is installed.
        if (!GhostAlphaModule.standalonePresent()) tabs.add(ghostTab());
        // The Easy Place tab is always added; only its first note changes when the standalone Easy
        // Place mod is present.
        tabs.add(easyPlaceTab());
        // ZoneFocusTab.build returns null when the tab is unavailable.
        Tab zoneFocus = ZoneFocusTab.build(TAB_ZONE_FOCUS_ICON);
        // Added only when ZoneFocusTab.build returned a tab.
        if (zoneFocus != null) tabs.add(zoneFocus);
        // Registered addon tabs come last.
        for (AddonTab addon : LayerListApi.getConfigTabs()) tabs.add(addonTab(addon));
        // The list returned here is what tabs() caches.
        return tabs;
    }

    /** Ghost transparency and the Litematica translucency options that depend on it. */
    private static Tab ghostTab() {
        // Both Litematica translucency toggles are gated on opaqueGate. The lean inner-sides
        // toggle is gated on leanGate, which also requires Litematica's inner-sides option.
        return new Tab("layerlist.gui.tab_ghost").icon(TAB_GHOST_ICON).add(

            new Section("layerlist.section.ghost_alpha").note("layerlist.section.ghost_alpha.note").add(
                Option.decimal("ghostTransparency", ghostTransparency(), "%.0f%%")),

            new Section("layerlist.section.ghost_translucency").add(
                Option.toggle("translucentInnerSides", Values.of(Configs.Visuals.RENDER_TRANSLUCENT_INNER_SIDES)).child()
                        .gate(LayerListSettings::opaqueGate),
                Option.toggle("ghostLeanInnerSides", Values.of(GHOST_LEAN_INNER_SIDES)).child()
                        .gate(LayerListSettings::leanGate),
                Option.toggle("sortTranslucent", Values.of(Configs.Visuals.RENDER_ENABLE_TRANSLUCENT_RESORTING)).child()
                        .gate(LayerListSettings::opaqueGate)));
    }

    /**
     * Every option reads and writes through EP_SHARED. All of them except the master easyPlaceFix
     * toggle are gated on easyPlaceGate, so turning the master off disables the rest of the tab.
     */
    private static Tab easyPlaceTab() {
        // The first section's note key ends in ".note_shared" when the standalone Easy Place mod
        // is present and in ".note" otherwise.
        return new Tab("layerlist.gui.tab_easy_place").icon(TAB_EASY_PLACE_ICON).add(

            new Section("layerlist.section.easy_place_fixes")
                    .note("layerlist.section.easy_place_fixes" + (EasyPlaceModule.standalonePresent() ? ".note_shared" : ".note")).add(
                Option.toggle("easyPlaceFix", Values.of(EP_SHARED.bool(EP_ENABLED))),
                Option.toggle("easyPlaceSkipWrongState", Values.of(EP_SHARED.bool(EP_SKIP_WRONG))).child().gate(LayerListSettings::easyPlaceGate),
                Option.toggle("easyPlaceOnlySchematic", Values.of(EP_SHARED.bool(EP_ONLY_SCHEMATIC))).child().gate(LayerListSettings::easyPlaceGate)),

            new Section("layerlist.section.easy_place_tools").note("layerlist.section.easy_place_tools.note").add(
                Option.toggle("easyPlaceFixLit", Values.of(EP_SHARED.bool(EP_FIX_LIT))).gate(LayerListSettings::easyPlaceGate),
                Option.toggle("easyPlaceFixWaterlogged", Values.of(EP_SHARED.bool(EP_FIX_WATERLOGGED))).gate(LayerListSettings::easyPlaceGate),
                Option.toggle("easyPlaceStripLogs", Values.of(EP_SHARED.bool(EP_STRIP_LOGS))).gate(LayerListSettings::easyPlaceGate),
                Option.toggle("easyPlaceFinishTools", Values.of(EP_SHARED.bool(EP_FINISH_TOOLS))).gate(LayerListSettings::easyPlaceGate),
                Option.toggle("easyPlaceFixFilling", Values.of(EP_SHARED.bool(EP_FIX_FILLING))).gate(LayerListSettings::easyPlaceGate),
                Option.toggle("easyPlaceReplaceSoil", Values.of(EP_SHARED.bool(EP_REPLACE_SOIL))).gate(LayerListSettings::easyPlaceGate),
                Option.toggle("easyPlaceDirtForGrass", Values.of(EP_SHARED.bool(EP_DIRT_FOR_GRASS))).gate(LayerListSettings::easyPlaceGate)),

            new Section("layerlist.section.easy_place_digging").note("layerlist.section.easy_place_digging.note").add(
                Option.toggle("easyPlaceDigGuard", Values.of(EP_SHARED.bool(EP_DIG_GUARD))).gate(LayerListSettings::easyPlaceGate),
                Option.toggle("easyPlaceAutoTool", Values.of(EP_SHARED.bool(EP_AUTO_TOOL))).gate(LayerListSettings::easyPlaceGate)),

            new Section("layerlist.section.easy_place_server").note("layerlist.section.easy_place_server.note").add(
                Option.integer("easyPlaceBlocksPerSecond", Values.of(EP_SHARED.integer(EP_PLACE_RATE)), Scale.LINEAR).gate(LayerListSettings::easyPlaceGate),
                Option.toggle("easyPlaceJitter", Values.of(EP_SHARED.bool(EP_JITTER))).gate(LayerListSettings::easyPlaceGate),
                Option.toggle("easyPlaceNoTurn", Values.of(EP_SHARED.bool(EP_NO_TURN))).gate(LayerListSettings::easyPlaceGate),
                Option.toggle("easyPlaceVanillaServer", Values.of(EP_SHARED.bool(EP_PLAIN_HITS))).gate(LayerListSettings::easyPlaceGate)),

            new Section("layerlist.section.easy_place_timings").add(
                Option.integer("easyPlaceConfirmWindow", Values.of(EP_SHARED.integer(EP_CONFIRM_WINDOW)), Scale.LINEAR).gate(LayerListSettings::easyPlaceGate),
                Option.integer("easyPlaceAutomationWindow", Values.of(EP_SHARED.integer(EP_AUTOMATION_WINDOW)), Scale.LINEAR).gate(LayerListSettings::easyPlaceGate),
                Option.toggle("easyPlaceDebug", Values.of(EP_SHARED.bool(EP_DEBUG))).gate(LayerListSettings::easyPlaceGate)));
    }

    /** Ghost transparency as a 0-100 percentage over GhostAlpha; reset also saves. */
    private static Values.Dbl ghostTransparency() {
        // Exposes GhostAlpha as a 0-100 slider with step 1. get and set go straight to GhostAlpha,
        // so the value stays live and is not cached.
        return new Values.Dbl() {
            @Override public double get() { return GhostAlpha.transparency(); }
            // The slider's double is rounded to an int; for example, 42.6 becomes 43. set does not
            // save, and the value is written by save().
            @Override public void set(double value) { GhostAlpha.setTransparency((int) Math.round(value)); }
            @Override public double min() { return 0; }
            @Override public double max() { return 100; }
            @Override public double step() { return 1; }
            @Override public double defaultValue() { return 0; }
            // Counts as default whenever the ghosts are not translucent, instead of comparing the
            // value with 0.
            @Override public boolean isDefault() { return !GhostAlpha.isTranslucent(); }
            // Unlike set, reset writes GhostAlpha to disk immediately.
            @Override public void reset() { GhostAlpha.setTransparency(0); GhostAlpha.save(); }
        };
    }

    // ---- Conditional availability ----

    /** Disabled while the ghosts are opaque. */
    private static @Nullable Reason opaqueGate() {
        // Null means the option is enabled; a Reason carries the text to show while it is
        // disabled.
        return GhostAlpha.isTranslucent() ? null : new Reason(text("gate.opaque"), false);
    }

    /** Needs translucent ghosts and Litematica's translucent inner sides. */
    private static @Nullable Reason leanGate() {
        // The opaque reason is checked first, so while the ghosts are opaque that reason is shown
        // even if the inner-sides option is also off.
        Reason opaque = opaqueGate();
        if (opaque != null) return opaque;
        return Configs.Visuals.RENDER_TRANSLUCENT_INNER_SIDES.getBooleanValue() ? null
                : new Reason(text("gate.inner_sides_off"), false);
    }

    private static @Nullable Reason easyPlaceGate() {
        // Reads the master toggle through EP_SHARED, so the gate follows the shared value.
        return EP_SHARED.bool(EP_ENABLED).getBooleanValue() ? null
                : new Reason(text("gate.easy_place_off"), false);
    }

    /** Maps an addon tab onto the panel model; the values stay live over the
        addon's own getters and setters. */
    private static Tab addonTab(AddonTab addon) {
        // The icon may be null when the addon gave no usable one. Sections are mapped in the
        // addon's order and carry no warnings or notes.
        Tab tab = new Tab(addon.labelKey()).icon(addonIcon(addon));
        for (AddonSection section : addon.sections()) {
            Section mapped = new Section(section.titleKey());
            for (AddonOption option : section.options()) mapped.add(addonOption(option));
            tab.add(mapped);
        }
        return tab;
    }

    /** The addon's icon, or none when it is missing or not a valid identifier. */
    private static @Nullable Identifier addonIcon(AddonTab addon) {
        // If either part is missing, no identifier is attempted.
        if (addon.iconNamespace() == null || addon.iconPath() == null) return null;
        try {
            // fromNamespaceAndPath throws on an invalid namespace or path; the catch turns that
            // into no icon rather than letting the panel build fail.
            return Identifier.fromNamespaceAndPath(addon.iconNamespace(), addon.iconPath());
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static Option addonOption(AddonOption option) {
        // The adapters call the addon's getter and setter on every access, so the panel always
        // shows the addon's current values and never a copy.
        Option mapped = switch (option) {
            case AddonToggle toggle -> Option.toggle(toggle.configKey(), new Values.Bool() {
                @Override public boolean get() { return toggle.getter().getAsBoolean(); }
                @Override public void set(boolean value) { toggle.setter().accept(value); }
                @Override public boolean defaultValue() { return toggle.defaultValue(); }
                // Toggle defaults are compared exactly.
                @Override public boolean isDefault() { return get() == toggle.defaultValue(); }
                @Override public void reset() { set(toggle.defaultValue()); }
            });
            // Counts as default within half a step.
            case AddonSlider slider -> Option.decimal(slider.configKey(), new Values.Dbl() {
                @Override public double get() { return slider.getter().getAsDouble(); }
                @Override public void set(double value) { slider.setter().accept(value); }
                @Override public double min() { return slider.min(); }
                @Override public double max() { return slider.max(); }
                @Override public double step() { return slider.step(); }
                @Override public double defaultValue() { return slider.defaultValue(); }
                @Override public boolean isDefault() {
                    // Example: with a default of 1.0 and a step of 0.1, a value of 1.04 is 0.04
                    // away, which is under 0.05, so it counts as default; a value of 1.06 does
                    // not. With a step of 0 the test is "less than 0", which never holds.
                    return Math.abs(get() - slider.defaultValue()) < slider.step() / 2;
                }
                @Override public void reset() { set(slider.defaultValue()); }
            }, slider.format());
        };
        // The addon's child flag is carried over, so its indentation matches the mod's own child
        // options.
        if (option.child()) mapped.child();
        Supplier<String> gate = option.gate();
        // An addon gate returns a plain string. Null keeps the option enabled; any other value
        // becomes a Reason with the flag set to true, unlike the false flag used by this mod's own
        // config gates.
        if (gate != null) {
            mapped.gate(() -> {
                String reason = gate.get();
                return reason == null ? null : new Reason(reason, true);
            });
        }
        return mapped;
    }

    private static Option key(String name, ConfigHotkey config) {
        // The config is bound twice: once as a plain value and once as a keybind.
        return Option.keybind(name, Values.of(config), Values.keybind(config));
    }

    /** Needs verification on and shelf verification on. */
    private static @Nullable Reason shelfGate() {
        // The verify reason is checked first, so while verification is off that reason is shown
        // rather than the shelves one.
        Reason verify = verifyGate();
        if (verify != null) return verify;
        return VERIFY_SHELVES.getBooleanValue() ? null : new Reason(text("gate.shelves_off"), false);
    }

    /** Disabled while verification is off. */
    private static @Nullable Reason verifyGate() {
        return VERIFY_ENABLED.getBooleanValue() ? null : new Reason(text("gate.verify_off"), false);
    }

    /** True when none of the five verify categories is enabled. */
    private static boolean noVerifyCategory() {
        // All five category toggles must be off; turning on any single one clears both the footer
        // status and the verify_what warning.
        return !VERIFY_MISSING.getBooleanValue() && !VERIFY_WRONG_BLOCK.getBooleanValue()
                && !VERIFY_WRONG_STATE.getBooleanValue() && !VERIFY_EXTRA.getBooleanValue()
                && !VERIFY_SHELVES.getBooleanValue();
    }

    /** Locks follow-page while an active foreign scope wants its whole scope searched. */
    private static @Nullable Reason followsPageGate() {
        // The option is locked only when a foreign scope is active and that scope asks for a
        // whole-scope search. A missing scope counts as not asking.
        return foreignScopeActive() && scopeWantsWholeSearch()
                ? new Reason(text("gate.whole_scope_search"), true) : null;
    }

    /** Notes that budgets add up when a neighbouring mod is loaded. */
    private static List<String> budgetTip() {
        // Checked on each call. The first loaded neighbour yields a single tip line, and the
        // result is an empty list when none of the neighbours is loaded.
        for (String mod : BUDGET_NEIGHBOURS)
            if (FabricLoader.getInstance().isModLoaded(mod)) return List.of(Strings.t("tip.budgets_add_up"));
        return List.of();
    }

    // ---- Previews ----

    /** A bar filled in proportion to the range out of its maximum. */
    private record RangePreview(int maxRange) implements Model.Preview {
        /**
         * The bar is 24 by 4 pixels; maxRange is the draw-range maximum, captured once when the
         * tabs are built.
         */
        private static final int WIDTH = 24;
        private static final int HEIGHT = 4;

        @Override public int width() { return WIDTH; }

        @Override
        public void draw(GuiContext ctx, int x, int rowTop, Option option) {
            // Draws nothing for options without an integer value.
            if (option.number == null) return;
            int y = rowTop + 8;
            // The float division is rounded. For example, a maximum of 64 and a value of 16 give
            // 24 * 16 / 64 = 6 pixels filled.
            int fill = Math.round((float) (WIDTH * option.number.get()) / maxRange);
            // The track is drawn first at full width, and the fill is drawn over it.
            Paint.rect(ctx, x, y, WIDTH, HEIGHT, 0x18FFFFFF);
            // At least one pixel is always filled, so a value of 0 still shows a sliver.
            Paint.rect(ctx, x, y, Math.max(1, fill), HEIGHT, Ui.alpha(0xFF4FA3FF, 0.6F));
        }
    }

    /** A diamond dot sized in proportion to the dot size setting. */
    private static final class DotPreview implements Model.Preview {
        /**
         * The diamond never exceeds 12 pixels, which is also the width reserved in the row.
         */
        private static final int MAX = 12;

        @Override public int width() { return MAX; }

        @Override
        public void draw(GuiContext ctx, int x, int rowTop, Option option) {
            if (option.number == null) return;
            // Integer division, clamped to the range 2-12. For example, a value of 3 with a
            // maximum of 8 gives 36 / 8 = 4.
            int size = Math.max(2, Math.min(MAX, MAX * option.number.get() / option.number.max()));
            int color = StorageSearch.paletteColor(0);
            int cx = x + MAX / 2;
            // The diamond is centred horizontally in the reserved width and 10 pixels below the
            // row top.
            int cy = rowTop + 10;
            // Odd sizes round down; for example, sizes 4 and 5 both give half = 2.
            int half = size / 2;
            for (int row = -half; row <= half; row++) {
                int span = half - Math.abs(row);
                // Each row is a one-pixel-high strip whose width shrinks away from the centre row.
                // With half = 2, the rows are 1, 3, 5, 3 and 1 pixels wide.
                Paint.rect(ctx, cx - span, cy + row, span * 2 + 1, 1, color);
            }
        }
    }

    /** A framed box scaled in proportion to the HUD scale out of its maximum. */
    private static final class ScalePreview implements Model.Preview {
        private static final int WIDTH = 16;
        private static final int HEIGHT = 12;

        @Override public int width() { return WIDTH; }

        @Override
        public void draw(GuiContext ctx, int x, int rowTop, Option option) {
            if (option.decimal == null) return;
            // The fraction is the value divided by the slider's maximum. For example, a scale of
            // 1.5 with a maximum of 3 gives 0.5, so the box is 8 by 6 pixels.
            double scale = option.decimal.get() / option.decimal.max();
            int w = Math.max(2, (int) Math.round(WIDTH * scale));
            int h = Math.max(2, (int) Math.round(HEIGHT * scale));
            // Centres the box vertically in a 20-pixel band; a height of 6 puts its top 7 pixels
            // below the row top.
            int y = rowTop + (20 - h) / 2;
            Paint.rect(ctx, x, y, w, h, 0x18FFFFFF);
            Paint.border(ctx, x, y, w, h, 0xFF787885);
        }
    }
}
