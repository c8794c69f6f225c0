/*
 * Checks that the Zone Focus options, the SPLIT_X field and the hotkeys are saved in
 * layerlist.json and read back from it. It also checks that an older zonefocus.json is taken over
 * when layerlist.json carries no Zone Focus values, and that the global reset restores these
 * values too. Each test gets its own directory and client. After each test the static options go
 * back to their defaults, so values set by one test never carry into another.
 */
package com.meldario.layerlist.zonefocus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.meldario.layerlist.TestClient;
import com.meldario.layerlist.config.LayerListConfigs;
import com.meldario.layerlist.config.LayerListDefaults;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Zone Focus settings kept in layerlist.json. */
class ZoneFocusOptionsTest {
    @TempDir Path dir;
    Path config;

    @BeforeEach
    void start() throws Exception {
        TestClient.start(dir);
        // Created up front so the tests can write config files before the first load.
        config = Files.createDirectories(dir.resolve("config"));
    }

    @AfterEach
    void reset() {
        ZoneFocusOptions.resetEverything();
        LayerListConfigs.ZF_ENABLED.resetToDefault();
    }

    @Test
    void roundTripThroughLayerListJson() {
        LayerListConfigs.ZF_ENABLED.setBooleanValue(true);
        ZoneFocusOptions.COUNT_BY_ZONE.setBooleanValue(false);
        ZoneFocusOptions.TOOL_REACH.setIntegerValue(200);
        ZoneFocusOptions.SPLIT_X = 5;
        ZoneFocusOptions.NEXT_ZONE.getKeybind().setValueFromString("LEFT_ALT,K");
        new LayerListConfigs().save();
        // Clearing the in-memory values here means the checks below can pass only if load restores
        // them from disk.
        reset();

        new LayerListConfigs().load();
        assertTrue(LayerListConfigs.ZF_ENABLED.getBooleanValue());
        assertFalse(ZoneFocusOptions.COUNT_BY_ZONE.getBooleanValue());
        assertEquals(200, ZoneFocusOptions.TOOL_REACH.getIntegerValue());
        assertEquals(5, ZoneFocusOptions.SPLIT_X);
        assertEquals("LEFT_ALT,K", ZoneFocusOptions.NEXT_ZONE.getKeybind().getStringValue());
    }

    @Test
    void standaloneSettingsAdoptedWithoutAZoneFocusSection() throws Exception {
        // Only the standalone file exists at this point, and load takes countByZone and split_x
        // from it.
        Files.writeString(config.resolve("zonefocus.json"),
                "{\"Options\": {\"countByZone\": false}, \"split_x\": 7, \"settings_revision\": 2}");
        new LayerListConfigs().load();
        assertFalse(ZoneFocusOptions.COUNT_BY_ZONE.getBooleanValue());
        assertEquals(7, ZoneFocusOptions.SPLIT_X);

        reset();
        // After the reset SPLIT_X is back at its default of 2. Reading 7 again shows the
        // standalone file is still taken over when layerlist.json has an Options block but no Zone
        // Focus values.
        Files.writeString(config.resolve("layerlist.json"), "{\"Options\": {}, \"settings_revision\": 2}");
        new LayerListConfigs().load();
        assertEquals(7, ZoneFocusOptions.SPLIT_X);
    }

    @Test
    void resetEverythingResetsZoneFocus() {
        ZoneFocusOptions.COUNT_BY_ZONE.setBooleanValue(false);
        ZoneFocusOptions.SPLIT_X = 5;
        ZoneFocusOptions.NEXT_ZONE.getKeybind().setValueFromString("K");
        // The defaults, as the checks below show, are counting by zone on, SPLIT_X 2 and an empty
        // keybind.
        LayerListDefaults.resetEverything();
        assertTrue(ZoneFocusOptions.COUNT_BY_ZONE.getBooleanValue());
        assertEquals(2, ZoneFocusOptions.SPLIT_X);
        assertEquals("", ZoneFocusOptions.NEXT_ZONE.getKeybind().getStringValue());
    }
}
