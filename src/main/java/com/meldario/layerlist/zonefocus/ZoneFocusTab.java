/*
 * Builds the Zone Focus settings tab as a tree of sections and options, and returns null when the
 * standalone zonefocus mod is not loaded. Every toggle and slider reads and writes its value
 * through the SHARED bridge by handing it a local ConfigBoolean or ConfigInteger spec, and each
 * action calls into the bridge by name. Availability comes from gate methods, which return a
 * Model.Reason to disable an option or null to enable it. Nearly every gate first defers to
 * zfGate, so the options grey out while the master zoneFocus value is off.
 */
package com.meldario.layerlist.zonefocus;

import com.meldario.layerlist.shaded.ui.Model;
import com.meldario.layerlist.shaded.ui.Num;
import com.meldario.layerlist.shaded.ui.Paint;
import com.meldario.layerlist.shaded.ui.SharedOptions;
import com.meldario.layerlist.shaded.ui.Strings;
import com.meldario.layerlist.shaded.ui.Ui;
import com.meldario.layerlist.shaded.ui.Values;

import fi.dy.masa.malilib.config.options.ConfigBoolean;
import fi.dy.masa.malilib.config.options.ConfigInteger;
import fi.dy.masa.malilib.render.GuiContext;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.Nullable;

/**
 * The Zone Focus tab of the settings panel. It is only built when the standalone zonefocus mod is
 * loaded; its options are bound through the shared bridge, and its actions hand off to the
 * standalone mod's own screens.
 */
@Environment(EnvType.CLIENT)
public final class ZoneFocusTab
{
    public static final String STANDALONE_MOD_ID = "zonefocus";

    /**
     * Resolved once when the class loads, so build and standalonePresent always agree for the rest
     * of the session.
     */
    private static final boolean STANDALONE_PRESENT =
        FabricLoader.getInstance().isModLoaded(STANDALONE_MOD_ID);

    /** The bridge to the standalone module's options and actions. */
    public static final SharedOptions SHARED = SharedOptions.of("com.meldario.zonefocus.compat.ZoneFocusBridge");

    // Option specs bound through the shared bridge.
    private static final ConfigBoolean ZONE_FOCUS = new ConfigBoolean("zoneFocus", false);
    /**
     * The defaults and bounds below belong to the local specs passed to SHARED.bool and
     * SHARED.integer; ZONE_FOCUS's name is also what build uses to probe the bridge for the module
     * toggle.
     */
    private static final ConfigBoolean COUNT_BY_ZONE = new ConfigBoolean("countByZone", true);
    private static final ConfigBoolean SEARCH_WHOLE_ZONE = new ConfigBoolean("searchWholeZone", false);
    private static final ConfigBoolean IGNORE_LAYERS_IN_ZONE = new ConfigBoolean("ignoreLayersInZone", false);
    private static final ConfigBoolean CLIP_SCHEMATIC_RENDER = new ConfigBoolean("clipSchematicRender", true);
    private static final ConfigBoolean AUTO_ZONE_BY_POSITION = new ConfigBoolean("autoZoneByPosition", false);
    private static final ConfigBoolean AUTO_NEXT_WHEN_DONE = new ConfigBoolean("autoNextWhenDone", true);
    private static final ConfigBoolean SHOW_ACTIVE_ZONE = new ConfigBoolean("showActiveZone", true);
    private static final ConfigBoolean SHOW_ALL_ZONES = new ConfigBoolean("showAllZones", false);
    private static final ConfigBoolean SHOW_ZONE_LABELS = new ConfigBoolean("showZoneLabels", true);
    private static final ConfigBoolean ZONE_SEE_THROUGH = new ConfigBoolean("zoneSeeThrough", true);
    /**
     * The maximum of 512 also sets the full width of RangePreview's bar, so changing it rescales
     * the bar.
     */
    private static final ConfigInteger ZONE_DRAW_RANGE = new ConfigInteger("zoneDrawRange", 96, 16, 512);
    private static final ConfigBoolean TOOL_ENABLED = new ConfigBoolean("toolEnabled", true);
    private static final ConfigBoolean TOOL_INVENTORY_BUTTON = new ConfigBoolean("toolInventoryButton", true);
    private static final ConfigBoolean TOOL_KEY_HINTS = new ConfigBoolean("toolKeyHints", true);
    private static final ConfigBoolean TOOL_CLAMP_TO_SCHEMATIC = new ConfigBoolean("toolClampToSchematic", true);
    private static final ConfigInteger TOOL_REACH = new ConfigInteger("toolReach", 128, 8, 512);
    /**
     * The range spans 10,000 to 4,000,000, a 400x spread, which is why this slider uses
     * Num.Scale.LOG rather than LINEAR.
     */
    private static final ConfigInteger SCAN_BLOCKS_PER_TICK =
        new ConfigInteger("scanBlocksPerTick", 250_000, 10_000, 4_000_000);

    // Swatch colours for the zone box toggles.
    private static final int COLOR_ACTIVE = 0xFF50D0FF;
    /**
     * Both swatch colours are ARGB with full alpha; COLOR_ACTIVE marks showActiveZone and
     * COLOR_DONE marks showAllZones.
     */
    private static final int COLOR_DONE = 0xFF70E070;

    private ZoneFocusTab()
    {
    }

    public static boolean standalonePresent()
    {
        return STANDALONE_PRESENT;
    }

    /**
     * Null when the standalone module is not loaded (the caller omits the tab).
     */
    @Nullable
    public static Model.Tab build(Identifier icon)
    {
        // Returning null tells the caller to leave the tab out entirely.
        if (STANDALONE_PRESENT == false)
        {
            return null;
        }

        // The module toggle is added only if the bridge exposes a zoneFocus option.
        boolean sharedToggle = SHARED.option(ZONE_FOCUS.getName()) != null;
        // Only "openSplit" is probed, and its presence gates every launcher action, including
        // startMarking further down.
        boolean sharedActions = SHARED.has("openSplit");
        Model.Tab tab = new Model.Tab("layerlist.gui.tab_zone_focus").icon(icon);

        // ---- Module + launchers --------------------------------------------------------------
        Model.Section module = new Model.Section("layerlist.zf.section.module")
            .note("layerlist.zf.section.module.note_shared");
        if (sharedToggle)
        {
            module.add(Model.Option.toggle("layerlist.zf.config.zoneFocus", Values.of(SHARED.bool(ZONE_FOCUS))));
        }
        if (sharedActions)
        {
            module.add(Model.Option.action("layerlist.zf.config.standaloneSettings",
                () -> SHARED.call("openOwnSettings")));
        }
        tab.add(module);

        if (sharedActions)
        {
            // Splitting needs a placement, zone-from-selection needs a selection, and the list and
            // clear actions need existing zones; each gate reports "Zone Focus off" first.
            tab.add(new Model.Section("layerlist.zf.section.zones")
                .note("layerlist.zf.section.zones.note")
                .add(
                    Model.Option.action("layerlist.zf.config.splitZones",
                        () -> SHARED.call("openSplit")).gate(ZoneFocusTab::placementGate),
                    Model.Option.action("layerlist.zf.config.subRegionZones",
                        () -> SHARED.call("splitBySubRegions")).gate(ZoneFocusTab::placementGate),
                    Model.Option.action("layerlist.zf.config.zoneFromSelection",
                        () -> SHARED.call("zoneFromSelection")).gate(ZoneFocusTab::selectionGate),
                    Model.Option.action("layerlist.zf.config.zoneList",
                        () -> SHARED.call("openList")).gate(ZoneFocusTab::zonesGate),
                    Model.Option.action("layerlist.zf.config.clearZones",
                        () -> SHARED.call("clearZones")).gate(ZoneFocusTab::zonesGate)));
        }

        // ---- Live toggles ---------------------------------------------------------------------
        tab.add(new Model.Section("layerlist.zf.section.what_to_count")
            .note("layerlist.zf.section.what_to_count.note")
            .add(
                zfToggle("countByZone", COUNT_BY_ZONE),
                zfToggle("ignoreLayersInZone", IGNORE_LAYERS_IN_ZONE),
                zfToggle("searchWholeZone", SEARCH_WHOLE_ZONE)));

        tab.add(new Model.Section("layerlist.zf.section.auto_switch")
            .note("layerlist.zf.section.auto_switch.note")
            .add(
                zfToggle("autoZoneByPosition", AUTO_ZONE_BY_POSITION),
                zfToggle("autoNextWhenDone", AUTO_NEXT_WHEN_DONE)));

        tab.add(new Model.Section("layerlist.zf.section.schematic")
            .note("layerlist.zf.section.schematic.note")
            .add(zfToggle("clipSchematicRender", CLIP_SCHEMATIC_RENDER)));

        // Box sub-options are gated on at least one kind of zone box being shown.
        tab.add(new Model.Section("layerlist.zf.section.zone_boxes")
            .note("layerlist.zf.section.zone_boxes.note")
            .add(
                zfToggle("showActiveZone", SHOW_ACTIVE_ZONE).swatch(() -> COLOR_ACTIVE),
                zfToggle("showAllZones", SHOW_ALL_ZONES).swatch(() -> COLOR_DONE),
                zfToggle("showZoneLabels", SHOW_ZONE_LABELS).child()
                    .gate(ZoneFocusTab::boxesGate),
                zfToggle("zoneSeeThrough", ZONE_SEE_THROUGH).child()
                    .gate(ZoneFocusTab::boxesGate),
                Model.Option.integer("layerlist.zf.config.zoneDrawRange",
                    Values.of(SHARED.integer(ZONE_DRAW_RANGE)), Num.Scale.LINEAR)
                    .child().gate(ZoneFocusTab::boxesGate)
                    .preview(new RangePreview(ZONE_DRAW_RANGE.getMaxIntegerValue()))));

        // ---- Tool (nested: marking/reach gated on the master toggle) ---------------------------
        Model.Section tool = new Model.Section("layerlist.zf.section.tool")
            .note("layerlist.zf.section.tool.note")
            .add(zfToggle("toolEnabled", TOOL_ENABLED).swatch(() -> 0xFF4ADB80));
        // startMarking is nested under the tool toggle, and markingGate requires both the tool and
        // a placement.
        if (sharedActions)
        {
            tool.add(Model.Option.action("layerlist.zf.config.startMarking", ZoneFocusTab::startMarking)
                .child().gate(ZoneFocusTab::markingGate));
        }
        // Reach and clamp are added whether or not the bridge has actions, and both are disabled
        // while the tool is off.
        tool.add(
            Model.Option.integer("layerlist.zf.config.toolReach",
                Values.of(SHARED.integer(TOOL_REACH)), Num.Scale.LINEAR).child().gate(ZoneFocusTab::toolGate),
            zfToggle("toolClampToSchematic", TOOL_CLAMP_TO_SCHEMATIC).child().gate(ZoneFocusTab::toolGate));
        tab.add(tool);

        tab.add(new Model.Section("layerlist.zf.section.tool_ui")
            .note("layerlist.zf.section.tool_ui.note")
            .add(
                zfToggle("toolInventoryButton", TOOL_INVENTORY_BUTTON).child()
                    .gate(ZoneFocusTab::toolGate),
                zfToggle("toolKeyHints", TOOL_KEY_HINTS).child()
                    .gate(ZoneFocusTab::toolGate)));

        // The scan budget gets a tooltip from budgetTip, which is empty while the engine is off.
        tab.add(new Model.Section("layerlist.zf.section.performance")
            .note("layerlist.zf.section.performance.note")
            .add(Model.Option.integer("layerlist.zf.config.scanBlocksPerTick",
                Values.of(SHARED.integer(SCAN_BLOCKS_PER_TICK)), Num.Scale.LOG)
                .gate(ZoneFocusTab::zfGate)
                .foreignTip(ZoneFocusTab::budgetTip)));

        return tab;
    }

    /** A plain (gated) toggle bound to a shared spec. */
    private static Model.Option zfToggle(String name, ConfigBoolean spec)
    {
        // The label key is the name with a prefix added, e.g. "countByZone" becomes
        // "layerlist.zf.config.countByZone", and every such toggle is disabled while zoneFocus is
        // off.
        return Model.Option.toggle("layerlist.zf.config." + name,
            Values.of(SHARED.bool(spec))).gate(ZoneFocusTab::zfGate);
    }

    private static void startMarking()
    {
        // Close our panel once the standalone module has started marking.
        if (SHARED.flag("startMarking"))
        {
            // Passing null closes the current screen, which happens only when the bridge's
            // startMarking flag returns true; otherwise the panel stays open.
            Minecraft.getInstance().setScreen(null);
        }
    }

    // ---- Gates --------------------------------------------------------------------------------

    private static boolean engineOn()
    {
        // Each call queries the shared value afresh, so the gates follow changes made from the
        // standalone mod's own screens.
        return SHARED.bool(ZONE_FOCUS).getBooleanValue();
    }

    @Nullable
    private static Model.Reason zfGate()
    {
        // Null means enabled; otherwise the reason text is looked up under
        // "layerlist.zf.ui.gate.zone_focus_off".
        return engineOn() ? null : new Model.Reason(text("gate.zone_focus_off"), false);
    }

    @Nullable
    private static Model.Reason placementGate()
    {
        // Checking the master switch first means the user sees "Zone Focus off" rather than "no
        // placement" when both apply.
        Model.Reason off = zfGate();
        if (off != null)
        {
            return off;
        }
        return SHARED.flag("hasPlacement") ? null
            : new Model.Reason(text("gate.no_placement"), false);
    }

    @Nullable
    private static Model.Reason selectionGate()
    {
        Model.Reason off = zfGate();
        if (off != null)
        {
            return off;
        }
        return SHARED.flag("hasSelection") ? null
            : new Model.Reason(text("gate.no_selection"), false);
    }

    @Nullable
    private static Model.Reason zonesGate()
    {
        Model.Reason off = zfGate();
        if (off != null)
        {
            return off;
        }
        return SHARED.flag("hasZones") ? null
            : new Model.Reason(text("gate.no_zones"), false);
    }

    @Nullable
    private static Model.Reason toolGate()
    {
        Model.Reason off = zfGate();
        if (off != null)
        {
            return off;
        }
        // With the engine on and toolEnabled off, the reason key is "gate.tool_off".
        return SHARED.bool(TOOL_ENABLED).getBooleanValue() ? null
            : new Model.Reason(text("gate.tool_off"), false);
    }

    @Nullable
    private static Model.Reason markingGate()
    {
        // Chaining through toolGate gives a fixed order of reasons: engine off, then tool off,
        // then no placement.
        Model.Reason tool = toolGate();
        if (tool != null)
        {
            return tool;
        }
        return SHARED.flag("hasPlacement") ? null
            : new Model.Reason(text("gate.no_placement"), false);
    }

    /** Disables the box sub-options while neither the active zone nor all zones are shown. */
    @Nullable
    private static Model.Reason boxesGate()
    {
        Model.Reason off = zfGate();
        if (off != null)
        {
            return off;
        }
        // The reason is returned only when both show toggles are off; e.g. showActiveZone true and
        // showAllZones false leaves the sub-options enabled.
        return SHARED.bool(SHOW_ACTIVE_ZONE).getBooleanValue()
            || SHARED.bool(SHOW_ALL_ZONES).getBooleanValue() ? null
            : new Model.Reason(text("gate.no_boxes"), false);
    }

    /** Footnote on the scan budget while Zone Focus is on. */
    private static List<String> budgetTip()
    {
        // One translated line while the engine is on, else an empty list so no footnote is shown.
        return engineOn()
            ? List.of(Strings.t("tip.budgets_add_up"))
            : List.of();
    }

    private static String text(String suffix)
    {
        // e.g. "gate.no_zones" resolves the key "layerlist.zf.ui.gate.no_zones" through
        // Strings.plain.
        return Strings.plain("layerlist.zf.ui." + suffix);
    }

    /**
     * Mini fill-bar for the range slider: full width = the top of the range, so the bar shows how
     * much of the maximum the current draw distance covers.
     */
    private record RangePreview(int maxRange) implements Model.Preview
    {
        /**
         * Bar size in pixels: 24 wide and 4 tall.
         */
        private static final int WIDTH = 24;
        private static final int HEIGHT = 4;

        @Override
        public int width()
        {
            return WIDTH;
        }

        @Override
        public void draw(GuiContext ctx, int x, int rowTop, Model.Option option)
        {
            // Options without a numeric value have nothing to show, so nothing is drawn.
            if (option.number == null)
            {
                return;
            }
            // The bar sits 8 pixels below the top of the row.
            int y = rowTop + 8;
            // The cast to float happens before dividing, so the integer division does not
            // truncate; e.g. 96 of 512 gives 2304 / 512 = 4.5, which rounds to 5 pixels, and 512
            // fills all 24.
            int fill = Math.round((float) (WIDTH * option.number.get()) / maxRange);
            // The faint track is painted first across the full width, and the fill is painted over
            // it.
            Paint.rect(ctx, x, y, WIDTH, HEIGHT, 0x18FFFFFF);
            // At least 1 pixel is drawn, so the minimum range of 16 (0.75 rounds to 1) and any
            // other small value still shows a mark.
            Paint.rect(ctx, x, y, Math.max(1, fill), HEIGHT, Ui.alpha(0xFF4FA3FF, 0.6F));
        }
    }
}
