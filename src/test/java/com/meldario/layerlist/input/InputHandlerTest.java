package com.meldario.layerlist.input;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.meldario.layerlist.LayerListClient;
import com.meldario.layerlist.TestClient;
import com.meldario.layerlist.config.GuiConfigs;
import com.meldario.layerlist.config.LayerListConfigs;
import com.meldario.layerlist.config.LayerListSettings;
import com.meldario.layerlist.core.LayerCountManager;
import com.meldario.layerlist.gui.GuiHudPosition;
import com.meldario.layerlist.storage.StorageSearch;

import fi.dy.masa.litematica.data.DataManager;
import fi.dy.masa.malilib.event.InputEventHandler;
import fi.dy.masa.malilib.hotkeys.KeybindCategory;

import java.nio.file.Path;
import java.util.Map;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Key presses given to MaLiLib's input handling reach InputHandler's actions. */
class InputHandlerTest {
    private static final int Y = 28, U = 24, B = 5, PAGE_DOWN = 78, CTRL = 224, ALT = 226;

    @TempDir static Path dir;
    static Minecraft mc;

    @BeforeAll
    static void start() {
        mc = TestClient.start(dir);
        new LayerListClient().onInitializeClient();
    }

    /** Holds the keys down in order, then lets them go, last first. */
    private static void press(int... keys) {
        for (int key : keys) InputEventHandler.getInstance().onKeyInput(key, true);
        for (int i = keys.length - 1; i >= 0; i--) InputEventHandler.getInstance().onKeyInput(keys[i], false);
    }

    private static String lastChat() {
        var messages = mc.gui.getChat().messages();
        return messages.getLast().getString();
    }

    @Test
    void yTogglesTheHud() {
        press(Y);
        assertFalse(LayerListConfigs.HUD_ENABLED);
        assertTrue(lastChat().contains("Material HUD off"));
        press(Y);
        assertTrue(LayerListConfigs.HUD_ENABLED);
    }

    @Test
    void screenKeysOpenTheSettingsPanelAndThePositionScreen() {
        press(CTRL, Y);
        assertInstanceOf(GuiConfigs.class, mc.screen);
        mc.setScreen(null);
        press(ALT, Y);
        assertInstanceOf(GuiHudPosition.class, mc.screen);
        mc.setScreen(null);
    }

    @Test
    void listKeysPageSearchAndVerify() {
        DataManager.getSchematicPlacementManager().addPlacement("p", new BlockPos(0, 64, 0), Map.of(
                new BlockPos(0, 0, 0), Blocks.STONE.defaultBlockState(),
                new BlockPos(1, 0, 0), Blocks.DIRT.defaultBlockState()));
        LayerListConfigs.ITEMS_PER_PAGE.setIntegerValue(1);
        for (int i = 0; i < 3; i++) ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(mc);
        LayerCountManager counts = LayerCountManager.getInstance();

        press(PAGE_DOWN);
        assertEquals(1, counts.getPage());
        press(U);
        assertTrue(StorageSearch.getInstance().isActive());
        press(CTRL, U);
        assertFalse(StorageSearch.getInstance().isActive());
        press(CTRL, B);
        assertTrue(lastChat().contains("Verifying 2 blocks"), lastChat());
        press(CTRL, B);
        assertTrue(lastChat().contains("Verification stopped"), lastChat());
        LayerListConfigs.ITEMS_PER_PAGE.resetToDefault();
    }

    /** The settings panel's conflict check skips the category named by the model's MaLiLib name. */
    @Test
    void theHotkeysAreRegisteredUnderTheNameTheConflictCheckSkips() {
        String own = LayerListSettings.getInstance().maliModName();
        KeybindCategory category = InputEventHandler.getKeybindManager().getKeybindCategories().stream()
                .filter(c -> c.getHotkeys() == LayerListConfigs.HOTKEYS).findFirst().orElseThrow();
        assertEquals(own, category.getModName());
    }
}
