/*
 * Feeds raw key codes to MaLiLib's input handler and checks two things. The mod's hotkeys must
 * open its screens, and they must be registered under the MaLiLib mod name that the settings model
 * reports. The mod is started once for the class against a shared client.
 */
package com.meldario.layerlist.input;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import com.meldario.layerlist.LayerListClient;
import com.meldario.layerlist.TestClient;
import com.meldario.layerlist.config.GuiConfigs;
import com.meldario.layerlist.config.LayerListConfigs;
import com.meldario.layerlist.config.LayerListSettings;
import com.meldario.layerlist.gui.GuiHudPosition;

import fi.dy.masa.malilib.event.InputEventHandler;
import fi.dy.masa.malilib.hotkeys.KeybindCategory;

import java.nio.file.Path;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Key presses given to MaLiLib's input handling reach InputHandler's actions. The other keys are pressed where
 * their actions are tested: Y in StartTest, PgDn/U/Ctrl+U in StorageSearchKeyTest, Ctrl+B in LayerVerifierTest.
 */
class InputHandlerTest {
    /**
     * These are the GLFW key codes for Y, left Control and left Alt.
     */
    private static final int Y = 89, CTRL = 341, ALT = 342;

    @TempDir static Path dir;
    static Minecraft mc;

    @BeforeAll
    static void start() {
        mc = TestClient.start(dir);
        new LayerListClient().onInitializeClient();
    }

    /** Holds the keys down in order, then lets them go, last first. */
    private static void press(int... keys) {
        // Keys are released in reverse order, so the modifier stays held while the main key goes
        // up.
        for (int key : keys) InputEventHandler.getInstance().onKeyInput(key, true);
        for (int i = keys.length - 1; i >= 0; i--) InputEventHandler.getInstance().onKeyInput(keys[i], false);
    }

    @Test
    void screenKeysOpenTheSettingsPanelAndThePositionScreen() {
        // Ctrl+Y opens the settings panel and Alt+Y opens the HUD position screen. The screen is
        // closed in between, so the second check sees a fresh screen.
        press(CTRL, Y);
        assertInstanceOf(GuiConfigs.class, mc.screen);
        mc.setScreen(null);
        press(ALT, Y);
        assertInstanceOf(GuiHudPosition.class, mc.screen);
        mc.setScreen(null);
    }

    /** The settings panel's conflict check skips the category named by the model's MaLiLib name. */
    @Test
    void theHotkeysAreRegisteredUnderTheNameTheConflictCheckSkips() {
        String own = LayerListSettings.getInstance().maliModName();
        // The category is found by identity with the mod's hotkey list rather than by name, so the
        // name comparison below is not circular.
        KeybindCategory category = InputEventHandler.getKeybindManager().getKeybindCategories().stream()
                .filter(c -> c.getHotkeys() == LayerListConfigs.HOTKEYS).findFirst().orElseThrow();
        assertEquals(own, category.getModName());
    }
}
