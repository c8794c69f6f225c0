/*
 * Starts the client with the ll_shots marker file in a temporary directory, ticks and draws it
 * until it stops or 400 ticks pass, and checks that it stopped on its own, wrote seven PNG
 * screenshots, opened the four expected screens in order and drew a known row from each tab.
 */
package com.meldario.layerlist;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The screenshot run, asked for by the ll_shots marker (as LL_SHOTS=1 does), in its own JVM: the mod starts once. */
class DevScreenshotsTest {
    @TempDir
    Path dir;

    @Test
    void shotRunGrabsEachScreenAndStopsTheClient() throws Exception {
        // Created before Main.start, so it is already present when the client starts.
        Files.createFile(this.dir.resolve("ll_shots"));
        Minecraft mc = Main.start(this.dir);
        // Insertion order records the order screens were first seen, which the list assertion
        // checks; a screen reopened later is not added again.
        Set<String> screens = new LinkedHashSet<>();
        Set<String> drawn = new HashSet<>();
        // The 400-tick cap ends the loop if the client keeps running, and the assertFalse below
        // then fails instead of the test hanging.
        for (int i = 0; i < 400 && mc.isRunning(); i++) {
            Main.tick(mc);
            drawn.addAll(Main.frame(mc).drawnStrings());
            if (mc.screen != null) screens.add(mc.screen.getClass().getName());
        }
        assertFalse(mc.isRunning());
        try (Stream<Path> shots = Files.list(this.dir.resolve("screenshots"))) {
            assertEquals(7, shots.filter(f -> f.toString().endsWith(".png")).count());
        }
        assertEquals(List.of("com.meldario.layerlist.config.GuiConfigs", "com.meldario.layerlist.gui.GuiHudPosition",
                "fi.dy.masa.litematica.gui.GuiConfigs", "fi.dy.masa.litematica.gui.GuiRenderLayer"), List.copyOf(screens));
        // A row of each tab the shots are named after: HUD, highlight, hotkeys.
        assertTrue(drawn.containsAll(List.of("Only missing", "Dot size", "Toggle HUD")), drawn::toString);
    }
}
