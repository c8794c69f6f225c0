/*
 * Declares every persisted setting of the mod as static malilib config objects and moves them
 * between memory and layerlist.json in the Fabric config directory. load reads the Options,
 * Hotkeys, Zone Focus and ZoneFocusHotkeys sections and three loose HUD fields into the shared
 * statics, then runs a one-step migration keyed on settings_revision. save rebuilds the whole JSON
 * tree from the same lists and overwrites the file. Because all state is static, any instance
 * reads and writes the same values, and other code reads options straight from these fields.
 */
package com.meldario.layerlist.config;

import com.google.common.collect.ImmutableList;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.meldario.layerlist.zonefocus.ZoneFocusOptions;

import fi.dy.masa.malilib.config.ConfigUtils;
import fi.dy.masa.malilib.config.IConfigBase;
import fi.dy.masa.malilib.config.IConfigHandler;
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
 * Implements the malilib config-handler contract while holding no instance state, so a new
 * instance can be created just to call save.
 */
@Environment(EnvType.CLIENT)
public class LayerListConfigs implements IConfigHandler {
    private static final String CONFIG_FILE_NAME = "layerlist.json";
    /**
     * load compares the stored settings_revision against this value to decide whether an older
     * file needs migrating, and save writes this value into every file it produces.
     */
    private static final int SETTINGS_REVISION = 2;

    public static final ConfigBoolean REPLACE_LITEMATICA_HUD = new ConfigBoolean("replaceLitematicaHud", true);
    public static final ConfigBoolean ONLY_MISSING = new ConfigBoolean("onlyMissing", true);
    public static final ConfigBoolean PIN_ACROSS_DIMENSIONS = new ConfigBoolean("pinAcrossDimensions", true);
    public static final ConfigBoolean SHORTFALL_ONLY_MISSING = new ConfigBoolean("shortfallOnlyMissing", true);
    public static final ConfigBoolean SHOW_SHORTFALL = new ConfigBoolean("showShortfall", false);
    public static final ConfigBoolean SHOW_PROGRESS_BAR = new ConfigBoolean("showProgressBar", true);
    public static final ConfigBoolean SORT_BY_NAME = new ConfigBoolean("sortByName", false);
    public static final ConfigBoolean SHOW_SEARCH_MARKERS = new ConfigBoolean("showSearchMarkers", true);
    public static final ConfigBoolean COLORS_FROM_BLOCKS = new ConfigBoolean("colorsFromBlocks", false);
    public static final ConfigBoolean SEARCH_ITEM_FRAMES = new ConfigBoolean("searchItemFrames", true);
    public static final ConfigBoolean SEARCH_FOLLOWS_PAGE = new ConfigBoolean("searchFollowsPage", true);
    public static final ConfigBoolean SKIP_ITEMS_IN_INVENTORY = new ConfigBoolean("skipItemsInInventory", true);
    public static final ConfigBoolean HIGHLIGHT_BOXES = new ConfigBoolean("highlightBoxes", false);
    public static final ConfigBoolean HIGHLIGHT_IN_CONTAINER = new ConfigBoolean("highlightInContainer", true);
    public static final ConfigBoolean HIGHLIGHT_LABELS = new ConfigBoolean("highlightLabels", true);
    public static final ConfigBoolean HUD_CUSTOM_POSITION = new ConfigBoolean("hudCustomPosition", false);
    public static final ConfigBoolean VERIFY_ENABLED = new ConfigBoolean("verifyBlocks", true);
    public static final ConfigBoolean VERIFY_MISSING = new ConfigBoolean("verifyMissing", true);
    public static final ConfigBoolean VERIFY_WRONG_BLOCK = new ConfigBoolean("verifyWrongBlocks", true);
    public static final ConfigBoolean VERIFY_WRONG_STATE = new ConfigBoolean("verifyWrongStates", true);
    public static final ConfigBoolean VERIFY_EXTRA = new ConfigBoolean("verifyExtraBlocks", true);
    public static final ConfigBoolean VERIFY_SEE_THROUGH = new ConfigBoolean("verifySeeThrough", true);
    public static final ConfigBoolean VERIFY_FILL = new ConfigBoolean("verifyFillBoxes", false);
    public static final ConfigBoolean CHAT_MESSAGES = new ConfigBoolean("chatMessages", true);
    public static final ConfigBoolean VERIFY_SHELVES = new ConfigBoolean("verifyShelves", false);
    public static final ConfigBoolean SHELF_SHOW_EMPTY = new ConfigBoolean("shelfShowEmpty", false);
    public static final ConfigBoolean GHOST_LEAN_INNER_SIDES = new ConfigBoolean("ghostLeanInnerSides", true);

    // Easy-place automation settings.
    public static final ConfigBoolean EP_ENABLED = new ConfigBoolean("easyPlaceFix", true);
    public static final ConfigBoolean EP_FIX_LIT = new ConfigBoolean("easyPlaceFixLit", true);
    public static final ConfigBoolean EP_FIX_WATERLOGGED = new ConfigBoolean("easyPlaceFixWaterlogged", true);
    public static final ConfigBoolean EP_FIX_FILLING = new ConfigBoolean("easyPlaceFixFilling", false);
    public static final ConfigBoolean EP_SKIP_WRONG = new ConfigBoolean("easyPlaceSkipWrongState", true);
    // On = the automator places only blocks the schematic calls for;
    // off = the whole inventory is usable.
    public static final ConfigBoolean EP_ONLY_SCHEMATIC = new ConfigBoolean("easyPlaceOnlySchematic", true);
    public static final ConfigBoolean EP_OPEN_CONTAINERS = new ConfigBoolean("easyPlaceOpenContainers", true);
    public static final ConfigBoolean EP_STRIP_LOGS = new ConfigBoolean("easyPlaceStripLogs", true);
    public static final ConfigBoolean EP_FINISH_TOOLS = new ConfigBoolean("easyPlaceFinishTools", true);
    public static final ConfigBoolean EP_PLAIN_HITS = new ConfigBoolean("easyPlaceVanillaServer", false);
    public static final ConfigBoolean EP_NO_TURN = new ConfigBoolean("easyPlaceNoTurn", false);
    public static final ConfigBoolean EP_POSE_AHEAD = new ConfigBoolean("easyPlacePoseAhead", false);
    public static final ConfigBoolean EP_DEBUG = new ConfigBoolean("easyPlaceDebug", false);
    public static final ConfigBoolean EP_JITTER = new ConfigBoolean("easyPlaceJitter", false);
    public static final ConfigBoolean EP_DIG_GUARD = new ConfigBoolean("easyPlaceDigGuard", false);
    // Automatically equip the correct tool when digging.
    public static final ConfigBoolean EP_AUTO_TOOL = new ConfigBoolean("easyPlaceAutoTool", false);
    // Replace soil that blocks an intended placement.
    public static final ConfigBoolean EP_REPLACE_SOIL = new ConfigBoolean("easyPlaceReplaceSoil", false);
    // Use dirt from the inventory where the schematic has grass.
    public static final ConfigBoolean EP_DIRT_FOR_GRASS = new ConfigBoolean("easyPlaceDirtForGrass", false);
    // Master switch of the built-in Zone Focus module.
    public static final ConfigBoolean ZF_ENABLED = new ConfigBoolean("zoneFocus", false);
    /**
     * Integer options take name, default, minimum and maximum. For example, the place rate
     * defaults to 10 and stays within 1 to 20, and the two window options allow 0 as their lowest
     * value.
     */
    public static final ConfigInteger EP_PLACE_RATE = new ConfigInteger("easyPlaceBlocksPerSecond", 10, 1, 20);
    public static final ConfigInteger EP_CONFIRM_WINDOW = new ConfigInteger("easyPlaceConfirmWindow", 300, 0, 2000);
    public static final ConfigInteger EP_AUTOMATION_WINDOW = new ConfigInteger("easyPlaceAutomationWindow", 1000, 0, 5000);
    public static final ConfigInteger HIGHLIGHT_DOT_SIZE = new ConfigInteger("highlightDotSize", 12, 3, 30);
    public static final ConfigInteger SEARCH_RADIUS = new ConfigInteger("searchRadius", 96, 16, 256);
    public static final ConfigInteger ITEMS_PER_PAGE = new ConfigInteger("itemsPerPage", 8, 1, 30);
    public static final ConfigInteger REFRESH_INTERVAL = new ConfigInteger("refreshIntervalTicks", 20, 1, 200);
    // Cap on schematic blocks compared per tick.
    public static final ConfigInteger BLOCKS_PER_TICK = new ConfigInteger("blocksPerTick", 250000, 10000, 4000000);
    public static final ConfigInteger VERIFY_DRAW_RANGE = new ConfigInteger("verifyDrawRange", 64, 8, 256);
    public static final ConfigInteger VERIFY_MAX_MARKERS = new ConfigInteger("verifyMaxMarkers", 2000, 50, 20000);
    /**
     * Passed twice to the HUD_SCALE constructor, so changing it changes both of those arguments at
     * once.
     */
    public static final double HUD_SCALE_STEP = 0.25;
    public static final ConfigDoubleStepped HUD_SCALE = new ConfigDoubleStepped("hudScale", 1.0, HUD_SCALE_STEP, 3.0, HUD_SCALE_STEP);

    /**
     * Both settings objects are built with identical arguments: context ANY lets the key fire on
     * press while a screen is open as well as in game. Hotkeys created without a settings argument
     * use the library's default settings instead.
     */
    private static final KeybindSettings SCROLL_SETTINGS = KeybindSettings.create(KeybindSettings.Context.ANY, KeyAction.PRESS, false, true, false, true);
    private static final KeybindSettings SEARCH_SETTINGS = KeybindSettings.create(KeybindSettings.Context.ANY, KeyAction.PRESS, false, true, false, true);
    /**
     * Default key strings are comma-separated key lists, so OPEN_CONFIG needs LEFT_CONTROL
     * together with Y while TOGGLE_HUD uses Y alone.
     */
    public static final ConfigHotkey TOGGLE_HUD = new ConfigHotkey("toggleLayerHud", "Y");
    public static final ConfigHotkey SCROLL_UP = new ConfigHotkey("scrollUp", "PAGE_UP", SCROLL_SETTINGS);
    public static final ConfigHotkey SCROLL_DOWN = new ConfigHotkey("scrollDown", "PAGE_DOWN", SCROLL_SETTINGS);
    public static final ConfigHotkey OPEN_CONFIG = new ConfigHotkey("openConfig", "LEFT_CONTROL,Y");
    public static final ConfigHotkey OPEN_HUD_POSITION = new ConfigHotkey("openHudPosition", "LEFT_ALT,Y");
    public static final ConfigHotkey SEARCH_STORAGE = new ConfigHotkey("searchStorage", "U", SEARCH_SETTINGS);
    public static final ConfigHotkey CLEAR_SEARCH = new ConfigHotkey("clearSearch", "LEFT_CONTROL,U", SEARCH_SETTINGS);
    public static final ConfigHotkey VERIFY_KEY = new ConfigHotkey("verifyBlocksKey", "LEFT_CONTROL,B");

    /**
     * Only configs listed here are read and written under the Options section. A new option left
     * out of this list is never saved, so it returns to its default after every restart.
     */
    public static final List<IConfigBase> OPTIONS = ImmutableList.of(
            REPLACE_LITEMATICA_HUD,
            ONLY_MISSING, PIN_ACROSS_DIMENSIONS, SHORTFALL_ONLY_MISSING, SHOW_SHORTFALL, SHOW_PROGRESS_BAR, SORT_BY_NAME, SHOW_SEARCH_MARKERS,
            SEARCH_ITEM_FRAMES, SEARCH_FOLLOWS_PAGE, SKIP_ITEMS_IN_INVENTORY, SEARCH_RADIUS,
            HIGHLIGHT_BOXES, HIGHLIGHT_LABELS, HIGHLIGHT_DOT_SIZE, COLORS_FROM_BLOCKS, HIGHLIGHT_IN_CONTAINER, ITEMS_PER_PAGE,
            REFRESH_INTERVAL, BLOCKS_PER_TICK, HUD_SCALE, HUD_CUSTOM_POSITION, CHAT_MESSAGES,
            VERIFY_ENABLED, VERIFY_MISSING, VERIFY_WRONG_BLOCK, VERIFY_WRONG_STATE, VERIFY_EXTRA, VERIFY_SEE_THROUGH, VERIFY_FILL, VERIFY_DRAW_RANGE, VERIFY_MAX_MARKERS,
            EP_ENABLED, EP_FIX_LIT, EP_FIX_WATERLOGGED, EP_FIX_FILLING, EP_SKIP_WRONG, EP_ONLY_SCHEMATIC, EP_OPEN_CONTAINERS, EP_STRIP_LOGS, EP_FINISH_TOOLS, EP_PLAIN_HITS, EP_NO_TURN, EP_POSE_AHEAD, EP_JITTER, EP_DIG_GUARD,
            EP_AUTO_TOOL, EP_REPLACE_SOIL, EP_DIRT_FOR_GRASS, VERIFY_SHELVES, SHELF_SHOW_EMPTY, GHOST_LEAN_INNER_SIDES, EP_DEBUG, EP_PLACE_RATE, EP_CONFIRM_WINDOW, EP_AUTOMATION_WINDOW,
            ZF_ENABLED
    );

    // The easy-place subset of OPTIONS.
    public static final List<IConfigBase> EP_OPTIONS = ImmutableList.of(
            EP_ENABLED, EP_SKIP_WRONG, EP_ONLY_SCHEMATIC, EP_FIX_LIT, EP_FIX_WATERLOGGED, EP_FIX_FILLING, EP_STRIP_LOGS, EP_FINISH_TOOLS, EP_OPEN_CONTAINERS,
            EP_PLAIN_HITS, EP_NO_TURN, EP_POSE_AHEAD, EP_JITTER, EP_DIG_GUARD,
            EP_AUTO_TOOL, EP_REPLACE_SOIL, EP_DIRT_FOR_GRASS,
            EP_PLACE_RATE, EP_CONFIRM_WINDOW, EP_AUTOMATION_WINDOW, EP_DEBUG);

    /**
     * Persisted under the Hotkeys section and reset to their defaults by
     * LayerListDefaults.resetEverything.
     */
    public static final List<ConfigHotkey> HOTKEYS = ImmutableList.of(
            TOGGLE_HUD, SCROLL_UP, SCROLL_DOWN, OPEN_CONFIG, OPEN_HUD_POSITION,
            SEARCH_STORAGE, CLEAR_SEARCH, VERIFY_KEY);

    /**
     * Plain fields outside the option lists, stored as the top-level keys hud_enabled, hud_pos_x
     * and hud_pos_y. Their initial values match what load falls back to when a key is absent.
     */
    public static boolean HUD_ENABLED = true;
    public static int HUD_POS_X = LayerListDefaults.HUD_POS_X;
    public static int HUD_POS_Y = LayerListDefaults.HUD_POS_Y;

    /**
     * Reads into the existing static objects rather than replacing them, so references held
     * elsewhere see the loaded values.
     */
    @Override
    public void load() {
        File configFile = new File(FabricLoader.getInstance().getConfigDir().toFile(), CONFIG_FILE_NAME);
        // A missing or unreadable file leaves every value at its default (the Zone Focus options
        // are adopted from the standalone zonefocus.json, if any) and writes nothing here.
        // The file is first created only when save is called from elsewhere.
        if (!configFile.exists() || !configFile.isFile() || !configFile.canRead()) {
            ZoneFocusOptions.adoptStandaloneSettings();
            return;
        }
        // A null result or a non-object root skips everything below, including the Zone Focus
        // adoption done in the missing-file case, so all values stay as they were before load.
        JsonElement element = JsonUtils.parseJsonFile(configFile.toPath());
        if (element != null && element.isJsonObject()) {
            JsonObject root = element.getAsJsonObject();
            // Section names and keys here mirror exactly what save writes, so renaming one side
            // without the other loses the stored values.
            ConfigUtils.readConfigBase(root, "Options", OPTIONS);
            ConfigUtils.readConfigBase(root, "Hotkeys", HOTKEYS);
            // Without a Zone Focus section, readFrom adopts the standalone zonefocus.json instead.
            ZoneFocusOptions.readFrom(root);
            ConfigUtils.readConfigBase(root, "ZoneFocusHotkeys", ZoneFocusOptions.HOTKEYS);
            // Each key missing from the file falls back to LayerListDefaults; for example, a file
            // without hud_pos_x puts the HUD at x = 4.
            HUD_ENABLED = JsonUtils.getBooleanOrDefault(root, "hud_enabled", LayerListDefaults.HUD_ENABLED);
            HUD_POS_X = JsonUtils.getIntegerOrDefault(root, "hud_pos_x", LayerListDefaults.HUD_POS_X);
            HUD_POS_Y = JsonUtils.getIntegerOrDefault(root, "hud_pos_y", LayerListDefaults.HUD_POS_Y);

            // Files written before the revision field existed read as revision 1. For example, an
            // old file gives 1 < 2, so showShortfall is forced back to its default of false, save
            // stamps revision 2, and the next load skips this branch. The reset must come after
            // the Options read above, or the stored value would overwrite it.
            if (JsonUtils.getIntegerOrDefault(root, "settings_revision", 1) < SETTINGS_REVISION) {
                SHOW_SHORTFALL.resetToDefault();
                save();
            }
        }
    }

    /**
     * Builds a fresh JSON tree from the current in-memory values and overwrites the whole file, so
     * any key not written here is dropped from it.
     */
    @Override
    public void save() {
        File dir = FabricLoader.getInstance().getConfigDir().toFile();
        // The && binds first, so mkdirs is tried only when the config directory is not already an
        // existing directory. If mkdirs also fails, nothing is written.
        if (dir.exists() && dir.isDirectory() || dir.mkdirs()) {
            JsonObject root = new JsonObject();
            ConfigUtils.writeConfigBase(root, "Options", OPTIONS);
            ConfigUtils.writeConfigBase(root, "Hotkeys", HOTKEYS);
            // Zone Focus is handed the same root object, so its settings share this file with the
            // Options section.
            ZoneFocusOptions.writeTo(root);
            ConfigUtils.writeConfigBase(root, "ZoneFocusHotkeys", ZoneFocusOptions.HOTKEYS);
            // Stamping the current revision here is what stops the migration in load from running
            // again on the next start.
            root.addProperty("settings_revision", SETTINGS_REVISION);
            root.addProperty("hud_enabled", HUD_ENABLED);
            root.addProperty("hud_pos_x", HUD_POS_X);
            root.addProperty("hud_pos_y", HUD_POS_Y);
            JsonUtils.writeJsonToFile(root, new File(dir, CONFIG_FILE_NAME).toPath());
        }
    }
}
