/*
 * Exercises the HUD position screen through its mouse and key handlers: dragging the panel,
 * snapping to the horizontal centre, and the outcomes of Done, Cancel, Escape and Reset on both
 * the live config fields and the saved JSON. Each test opens the screen through the keybind path.
 * Afterwards the screen is closed and every setting is reset, so no test sees another's position.
 */
package com.meldario.layerlist.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.meldario.layerlist.TestClient;
import com.meldario.layerlist.config.LayerListConfigs;
import com.meldario.layerlist.config.LayerListDefaults;
import com.meldario.layerlist.hud.LayerHudRenderer;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.GuiGraphicsExtractor.DrawnText;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GuiHudPositionTest {
    @TempDir Path dir;
    Minecraft mc;

    @BeforeEach
    void open() {
        mc = TestClient.start(dir);
        GuiHudPosition.openFromKeybind();
    }

    @AfterEach
    void defaults() {
        mc.setScreen(null);
        LayerListDefaults.resetEverything();
    }

    private static MouseButtonEvent at(int x, int y) {
        return new MouseButtonEvent(x, y, new MouseButtonInfo(0, 0));
    }

    /** Grabs the HUD at its top left corner and lets go at (x, y). */
    private void drag(int x, int y) {
        // Grabbing one pixel inside the panel's corner and releasing at the same offset from (x,
        // y) leaves the corner at (x, y). The drag deltas match those two points.
        int from = LayerListConfigs.HUD_POS_X + 1, fromY = LayerListConfigs.HUD_POS_Y + 1;
        mc.screen.mouseClicked(at(from, fromY), false);
        mc.screen.mouseDragged(at(x + 1, y + 1), x - from, y - fromY);
        mc.screen.mouseReleased(at(x + 1, y + 1));
    }

    private void clickButton(String label) {
        // A button is found by rendering a frame and looking up where its label text was drawn,
        // then clicking one pixel inside it.
        GuiGraphicsExtractor g = mc.beginFrame();
        mc.extractGuiAndScreen(0, 0, 0);
        DrawnText text = g.drawnTexts().stream().filter(t -> t.text().equals(label)).findFirst().orElseThrow();
        MouseButtonEvent event = at(text.x() + 1, text.y() + 1);
        mc.screen.mouseClicked(event, false);
        // Done and Cancel can close the screen on the press, so the release is sent only if a
        // screen is still open.
        if (mc.screen != null) mc.screen.mouseReleased(event);
    }

    private JsonObject saved() throws Exception {
        return JsonParser.parseString(Files.readString(dir.resolve("config/layerlist.json"))).getAsJsonObject();
    }

    @Test
    void aDragSnapsToTheCentreAndDoneSaves() throws Exception {
        int[] size = LayerHudRenderer.getPanelScreenSize();
        // centreX centres the panel horizontally. Dropping the panel 4 pixels to the right of it
        // still ends at centreX, so the drop snapped.
        int centreX = (mc.screen.width - size[0]) / 2;
        drag(centreX + 4, 100);
        clickButton("Done");

        assertNull(mc.screen);
        assertEquals(centreX, LayerListConfigs.HUD_POS_X);
        assertEquals(100, LayerListConfigs.HUD_POS_Y);
        assertTrue(LayerListConfigs.HUD_CUSTOM_POSITION.getBooleanValue());
        assertEquals(centreX, saved().get("hud_pos_x").getAsInt());
    }

    @Test
    void escapeAndCancelLeaveTheOldPosition() throws Exception {
        drag(100, 100);
        // 256 is the GLFW key code for Escape.
        mc.screen.keyPressed(new KeyEvent(256));
        assertNull(mc.screen);
        // 4 is the x position the config holds before any drag, the same value the reset test
        // expects.
        assertEquals(4, LayerListConfigs.HUD_POS_X);
        assertFalse(LayerListConfigs.HUD_CUSTOM_POSITION.getBooleanValue());

        GuiHudPosition.openFromKeybind();
        drag(100, 100);
        clickButton("Cancel");
        assertNull(mc.screen);
        assertEquals(4, saved().get("hud_pos_x").getAsInt());
    }

    @Test
    void resetPutsTheHudBackInItsDefaultSpot() {
        // The screen opened in setup is closed first, so the reopened screen starts from the
        // custom position set here.
        mc.setScreen(null);
        LayerListConfigs.HUD_CUSTOM_POSITION.setBooleanValue(true);
        LayerListConfigs.HUD_POS_X = 200;
        GuiHudPosition.openFromKeybind();
        clickButton("Reset");
        clickButton("Done");
        assertEquals(4, LayerListConfigs.HUD_POS_X);
        assertFalse(LayerListConfigs.HUD_CUSTOM_POSITION.getBooleanValue());
    }
}
