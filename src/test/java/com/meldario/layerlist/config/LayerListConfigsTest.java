/*
 * Checks the JSON file behind the config in three ways. Values written by save come back through
 * load; an older file is migrated once; and a missing or malformed file leaves the defaults in
 * place. Each test starts a client on its own temp folder, reads config/layerlist.json directly,
 * and resets every setting afterwards.
 */
package com.meldario.layerlist.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.meldario.layerlist.TestClient;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LayerListConfigsTest {
    @TempDir Path dir;

    private Path file() {
        return dir.resolve("config/layerlist.json");
    }

    private JsonObject read() throws Exception {
        return JsonParser.parseString(Files.readString(file())).getAsJsonObject();
    }

    @AfterEach
    void defaults() {
        LayerListDefaults.resetEverything();
    }

    @Test
    void valuesSurviveASaveAndLoad() throws Exception {
        TestClient.start(dir);
        LayerListConfigs.ITEMS_PER_PAGE.setIntegerValue(20);
        LayerListConfigs.HUD_SCALE.setDoubleValue(1.5);
        // Keybinds are stored as comma-separated key names; LEFT_ALT,H loads back as GLFW codes
        // 342 and 72.
        LayerListConfigs.TOGGLE_HUD.getKeybind().setValueFromString("LEFT_ALT,H");
        // The plain fields HUD_ENABLED and the HUD position are saved alongside the malilib
        // options.
        LayerListConfigs.HUD_ENABLED = false;
        LayerListConfigs.HUD_POS_X = 30;
        LayerListConfigs.HUD_POS_Y = 40;
        new LayerListConfigs().save();

        JsonObject root = read();
        assertEquals(20, root.getAsJsonObject("Options").get("itemsPerPage").getAsInt());
        assertEquals("LEFT_ALT,H", root.getAsJsonObject("Hotkeys").get("toggleLayerHud").getAsString());
        // Every save stamps the settings revision, which is 2.
        assertEquals(2, root.get("settings_revision").getAsInt());

        // Everything goes back to its default before loading, so only the file can bring the saved
        // values back.
        LayerListConfigs.ITEMS_PER_PAGE.resetToDefault();
        LayerListConfigs.HUD_SCALE.resetToDefault();
        LayerListConfigs.TOGGLE_HUD.resetToDefault();
        LayerListConfigs.HUD_ENABLED = true;
        LayerListConfigs.HUD_POS_X = 4;
        LayerListConfigs.HUD_POS_Y = 4;
        new LayerListConfigs().load();

        assertEquals(20, LayerListConfigs.ITEMS_PER_PAGE.getIntegerValue());
        assertEquals(1.5, LayerListConfigs.HUD_SCALE.getDoubleValue());
        assertEquals(List.of(342, 72), LayerListConfigs.TOGGLE_HUD.getKeybind().getKeys());
        assertFalse(LayerListConfigs.HUD_ENABLED);
        assertEquals(30, LayerListConfigs.HUD_POS_X);
        assertEquals(40, LayerListConfigs.HUD_POS_Y);
    }

    @Test
    void anOlderRevisionResetsShowShortfallOnceAndSaves() throws Exception {
        TestClient.start(dir);
        Files.createDirectories(file().getParent());
        // The file has no settings_revision key, so it counts as older than revision 2.
        Files.writeString(file(), "{\"Options\": {\"showShortfall\": true, \"itemsPerPage\": 5}}");
        new LayerListConfigs().load();

        // The migration overrides the stored true for showShortfall but keeps other options, such
        // as itemsPerPage.
        assertFalse(LayerListConfigs.SHOW_SHORTFALL.getBooleanValue());
        assertEquals(5, LayerListConfigs.ITEMS_PER_PAGE.getIntegerValue());
        // Loading an older file saves it again with the current revision.
        assertEquals(2, read().get("settings_revision").getAsInt());

        // Once stamped, a chosen value is kept.
        LayerListConfigs.SHOW_SHORTFALL.setBooleanValue(true);
        new LayerListConfigs().save();
        new LayerListConfigs().load();
        assertTrue(LayerListConfigs.SHOW_SHORTFALL.getBooleanValue());
    }

    @Test
    void aMissingOrNonObjectFileLeavesTheDefaults() throws Exception {
        TestClient.start(dir);
        new LayerListConfigs().load();
        // Loading with no file leaves it absent instead of writing the defaults out.
        assertFalse(Files.exists(file()));

        Files.createDirectories(file().getParent());
        // Valid JSON whose root is an array, not an object.
        Files.writeString(file(), "[1, 2]");
        new LayerListConfigs().load();
        // Items per page stays at its default of 8, and the file is left untouched.
        assertEquals(8, LayerListConfigs.ITEMS_PER_PAGE.getIntegerValue());
        assertEquals("[1, 2]", Files.readString(file()));
    }
}
