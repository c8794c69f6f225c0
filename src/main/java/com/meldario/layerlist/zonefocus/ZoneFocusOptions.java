/*
 * Holds the ZoneFocus options, four hotkeys and seven split values as static state, and reads and
 * writes them inside LayerList's config JSON. readFrom uses the ZoneFocus section and the
 * zf_-prefixed split keys when that section exists. Otherwise it falls back to
 * adoptStandaloneSettings, which reads the standalone file's Options section and unprefixed split
 * keys. writeTo always writes the section, so once a config has been saved, later reads never go
 * back to the standalone file. resetEverything restores the options, hotkeys and split values in
 * memory.
 */
package com.meldario.layerlist.zonefocus;

import com.meldario.layerlist.config.LayerListConfigs;
import com.google.common.collect.ImmutableList;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import fi.dy.masa.malilib.config.ConfigUtils;
import fi.dy.masa.malilib.config.IConfigBase;
import fi.dy.masa.malilib.config.IConfigResettable;
import fi.dy.masa.malilib.config.options.ConfigBoolean;
import fi.dy.masa.malilib.config.options.ConfigHotkey;
import fi.dy.masa.malilib.config.options.ConfigInteger;
import fi.dy.masa.malilib.hotkeys.KeyAction;
import fi.dy.masa.malilib.hotkeys.KeybindSettings;
import fi.dy.masa.malilib.util.data.json.JsonUtils;

import java.io.File;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;

/**
 * ZoneFocus options plus the split settings. They are stored in LayerList's config and can be
 * adopted from the standalone zonefocus.json when that config has no ZoneFocus section.
 */
@Environment(EnvType.CLIENT)
public final class ZoneFocusOptions
{
    /**
     * Its presence in the root decides between reading LayerList's own values and adopting the
     * standalone file.
     */
    private static final String SECTION_NAME = "ZoneFocus";

    /** Standalone ZoneFocus settings file, adopted only when LayerList's config has no ZoneFocus section. */
    private static final String DONOR_FILE_NAME = "zonefocus.json";


    public static final ConfigBoolean COUNT_BY_ZONE = new ConfigBoolean("countByZone", true);

    public static final ConfigBoolean SEARCH_WHOLE_ZONE = new ConfigBoolean("searchWholeZone", false);

    public static final ConfigBoolean IGNORE_LAYERS_IN_ZONE = new ConfigBoolean("ignoreLayersInZone", false);

    public static final ConfigBoolean CLIP_SCHEMATIC_RENDER = new ConfigBoolean("clipSchematicRender", true);
    public static final ConfigBoolean AUTO_ZONE_BY_POSITION = new ConfigBoolean("autoZoneByPosition", false);
    public static final ConfigBoolean AUTO_NEXT_WHEN_DONE   = new ConfigBoolean("autoNextWhenDone", true);
    public static final ConfigBoolean SHOW_ACTIVE_ZONE      = new ConfigBoolean("showActiveZone", true);
    public static final ConfigBoolean SHOW_ALL_ZONES        = new ConfigBoolean("showAllZones", false);

    public static final ConfigBoolean SHOW_ZONE_LABELS = new ConfigBoolean("showZoneLabels", true);

    public static final ConfigBoolean ZONE_SEE_THROUGH = new ConfigBoolean("zoneSeeThrough", true);

    /**
     * Integer options take a default followed by a minimum and a maximum, here 96 within 16 to
     * 512.
     */
    public static final ConfigInteger ZONE_DRAW_RANGE = new ConfigInteger("zoneDrawRange", 96, 16, 512);

    public static final ConfigBoolean TOOL_ENABLED          = new ConfigBoolean("toolEnabled", true);
    public static final ConfigBoolean TOOL_INVENTORY_BUTTON = new ConfigBoolean("toolInventoryButton", true);
    public static final ConfigBoolean TOOL_KEY_HINTS        = new ConfigBoolean("toolKeyHints", true);

    public static final ConfigBoolean TOOL_CLAMP_TO_SCHEMATIC = new ConfigBoolean("toolClampToSchematic", true);

    public static final ConfigInteger TOOL_REACH = new ConfigInteger("toolReach", 128, 8, 512);

    /**
     * Default 250,000, bounded by the option to the range 10,000 to 4,000,000.
     */
    public static final ConfigInteger SCAN_BLOCKS_PER_TICK = new ConfigInteger("scanBlocksPerTick", 250_000, 10_000, 4_000_000);


    /**
     * Shared by all four hotkeys: active in game and triggered on press. The four booleans are
     * passed positionally to KeybindSettings.create.
     */
    private static final KeybindSettings EMPTY_OK =
            KeybindSettings.create(KeybindSettings.Context.INGAME, KeyAction.PRESS,
                                   false, true, false, true);

    /**
     * Each hotkey starts with an empty key string, so none is bound until the user sets one.
     */
    public static final ConfigHotkey OPEN_ZONE_LIST = new ConfigHotkey("openZoneList", "", EMPTY_OK);
    public static final ConfigHotkey NEXT_ZONE      = new ConfigHotkey("nextZone", "", EMPTY_OK);
    public static final ConfigHotkey PREV_ZONE      = new ConfigHotkey("prevZone", "", EMPTY_OK);
    public static final ConfigHotkey TOGGLE_TOOL    = new ConfigHotkey("toggleZoneTool", "", EMPTY_OK);


    /**
     * readFrom, writeTo and resetEverything walk this list, and ZoneFocusBridge.option returns the
     * first entry here whose name matches. The hotkeys are kept apart in HOTKEYS.
     */
    public static final List<IConfigBase> OPTIONS = ImmutableList.of(
            COUNT_BY_ZONE,
            CLIP_SCHEMATIC_RENDER,
            SEARCH_WHOLE_ZONE,
            IGNORE_LAYERS_IN_ZONE,
            AUTO_ZONE_BY_POSITION,
            AUTO_NEXT_WHEN_DONE,
            SHOW_ACTIVE_ZONE,
            SHOW_ALL_ZONES,
            SHOW_ZONE_LABELS,
            ZONE_SEE_THROUGH,
            ZONE_DRAW_RANGE,
            TOOL_ENABLED,
            TOOL_INVENTORY_BUTTON,
            TOOL_KEY_HINTS,
            TOOL_CLAMP_TO_SCHEMATIC,
            TOOL_REACH,
            SCAN_BLOCKS_PER_TICK
    );

    /**
     * ZoneFocusInit uses this list for keybind matching and listing, and resetEverything resets
     * each entry.
     */
    public static final List<ConfigHotkey> HOTKEYS = ImmutableList.of(
            OPEN_ZONE_LIST,
            NEXT_ZONE,
            PREV_ZONE,
            TOGGLE_TOOL
    );


    /**
     * Fallbacks used by readFrom, adoptStandaloneSettings and resetEverything: 2 each for SPLIT_X,
     * SPLIT_Y and SPLIT_Z, and 16, 8 and 16 for the SPLIT_SIZE values, with SPLIT_BY_SIZE off.
     */
    public static final int     SPLIT_X_DEFAULT        = 2;
    public static final int     SPLIT_Y_DEFAULT        = 2;
    public static final int     SPLIT_Z_DEFAULT        = 2;
    public static final boolean SPLIT_BY_SIZE_DEFAULT  = false;
    public static final int     SPLIT_SIZE_X_DEFAULT   = 16;
    public static final int     SPLIT_SIZE_Y_DEFAULT   = 8;
    public static final int     SPLIT_SIZE_Z_DEFAULT   = 16;

    /**
     * These are plain mutable statics rather than malilib options. They are therefore written as
     * separate top-level properties beside the ZoneFocus section, not inside it.
     */
    public static int     SPLIT_X       = SPLIT_X_DEFAULT;
    public static int     SPLIT_Y       = SPLIT_Y_DEFAULT;
    public static int     SPLIT_Z       = SPLIT_Z_DEFAULT;
    public static boolean SPLIT_BY_SIZE = SPLIT_BY_SIZE_DEFAULT;
    public static int     SPLIT_SIZE_X  = SPLIT_SIZE_X_DEFAULT;
    public static int     SPLIT_SIZE_Y  = SPLIT_SIZE_Y_DEFAULT;
    public static int     SPLIT_SIZE_Z  = SPLIT_SIZE_Z_DEFAULT;

    /** Saves LayerList's config, which also holds the ZoneFocus settings. */
    public void save()
    {
        // Builds a fresh LayerListConfigs and saves it, the same call ZoneFocusBridge.saveOwn
        // makes.
        new LayerListConfigs().save();
    }


    /**
     * Takes the parsed root of LayerList's config. One section check picks the source for options
     * and split values together, so zf_ split keys without the section are ignored.
     */
    public static void readFrom(JsonObject root)
    {
        if (root.has(SECTION_NAME))
        {
            // An existing ZoneFocus section takes precedence over the standalone file.
            ConfigUtils.readConfigBase(root, SECTION_NAME, OPTIONS);
            // A missing split key falls back to its default. For example, a root without
            // zf_split_y sets SPLIT_Y to 2, not to its previous value.
            SPLIT_X = JsonUtils.getIntegerOrDefault(root, "zf_split_x", SPLIT_X_DEFAULT);
            SPLIT_Y = JsonUtils.getIntegerOrDefault(root, "zf_split_y", SPLIT_Y_DEFAULT);
            SPLIT_Z = JsonUtils.getIntegerOrDefault(root, "zf_split_z", SPLIT_Z_DEFAULT);
            SPLIT_BY_SIZE = JsonUtils.getBooleanOrDefault(root, "zf_split_by_size", SPLIT_BY_SIZE_DEFAULT);
            SPLIT_SIZE_X = JsonUtils.getIntegerOrDefault(root, "zf_split_size_x", SPLIT_SIZE_X_DEFAULT);
            SPLIT_SIZE_Y = JsonUtils.getIntegerOrDefault(root, "zf_split_size_y", SPLIT_SIZE_Y_DEFAULT);
            SPLIT_SIZE_Z = JsonUtils.getIntegerOrDefault(root, "zf_split_size_z", SPLIT_SIZE_Z_DEFAULT);
            return;
        }

        // If the standalone file is absent or unusable, every option and split value stays as it
        // was before this call.
        adoptStandaloneSettings();
    }

    /**
     * Mirrors readFrom: options go into the section and the split values go in as top-level zf_
     * keys. A saved config therefore takes the section branch on its next read.
     */
    public static void writeTo(JsonObject root)
    {
        ConfigUtils.writeConfigBase(root, SECTION_NAME, OPTIONS);

        root.addProperty("zf_split_x",       SPLIT_X);
        root.addProperty("zf_split_y",       SPLIT_Y);
        root.addProperty("zf_split_z",       SPLIT_Z);
        root.addProperty("zf_split_by_size", SPLIT_BY_SIZE);
        root.addProperty("zf_split_size_x",  SPLIT_SIZE_X);
        root.addProperty("zf_split_size_y",  SPLIT_SIZE_Y);
        root.addProperty("zf_split_size_z",  SPLIT_SIZE_Z);
    }

    public static void adoptStandaloneSettings()
    {
        // The file is looked up directly in the Fabric config directory. A missing, non-regular or
        // unreadable file returns before any value changes.
        File donor = new File(FabricLoader.getInstance().getConfigDir().toFile(), DONOR_FILE_NAME);
        if (!donor.exists() || !donor.isFile() || !donor.canRead()) return;

        JsonElement element = JsonUtils.parseJsonFile(donor.toPath());
        // A null parse result, or a top-level array or primitive, also returns with every value
        // unchanged.
        if (element == null || !element.isJsonObject()) return;
        JsonObject root = element.getAsJsonObject();

        // Standalone zonefocus.json used these unprefixed key names.
        ConfigUtils.readConfigBase(root, "Options", OPTIONS);
        // Once the file parses, any split key missing from it resets that value to its default
        // instead of keeping the current one.
        SPLIT_X = JsonUtils.getIntegerOrDefault(root, "split_x", SPLIT_X_DEFAULT);
        SPLIT_Y = JsonUtils.getIntegerOrDefault(root, "split_y", SPLIT_Y_DEFAULT);
        SPLIT_Z = JsonUtils.getIntegerOrDefault(root, "split_z", SPLIT_Z_DEFAULT);
        SPLIT_BY_SIZE = JsonUtils.getBooleanOrDefault(root, "split_by_size", SPLIT_BY_SIZE_DEFAULT);
        SPLIT_SIZE_X = JsonUtils.getIntegerOrDefault(root, "split_size_x", SPLIT_SIZE_X_DEFAULT);
        SPLIT_SIZE_Y = JsonUtils.getIntegerOrDefault(root, "split_size_y", SPLIT_SIZE_Y_DEFAULT);
        SPLIT_SIZE_Z = JsonUtils.getIntegerOrDefault(root, "split_size_z", SPLIT_SIZE_Z_DEFAULT);

        // Donor files from before settings revision 2 get searchWholeZone reset to its default.
        if (JsonUtils.getIntegerOrDefault(root, "settings_revision", 1) < 2)
        {
            // A missing settings_revision counts as 1, so such a file also gets the reset. A file
            // with revision 2 or higher keeps its own searchWholeZone value.
            SEARCH_WHOLE_ZONE.resetToDefault();
        }
    }


    /**
     * Changes only the in-memory values and saves nothing, so a caller must save afterwards for
     * the reset to persist.
     */
    public static void resetEverything()
    {
        for (IConfigBase cfg : OPTIONS)
        {
            // Only entries that implement IConfigResettable are reset; any other entry keeps its
            // value.
            if (cfg instanceof IConfigResettable r) r.resetToDefault();
        }
        for (ConfigHotkey hk : HOTKEYS)
        {
            hk.resetToDefault();
        }

        SPLIT_X = SPLIT_X_DEFAULT;
        SPLIT_Y = SPLIT_Y_DEFAULT;
        SPLIT_Z = SPLIT_Z_DEFAULT;
        SPLIT_BY_SIZE = SPLIT_BY_SIZE_DEFAULT;
        SPLIT_SIZE_X = SPLIT_SIZE_X_DEFAULT;
        SPLIT_SIZE_Y = SPLIT_SIZE_Y_DEFAULT;
        SPLIT_SIZE_Z = SPLIT_SIZE_Z_DEFAULT;
    }
}
