/*
 * A development-only screenshot script. When the LL_SHOTS environment variable is "1" or an
 * ll_shots file exists in the game directory, register adds an end-of-client-tick handler. The
 * handler waits for a world and a player, then runs the next scripted step every STEP_TICKS ticks.
 * Each step that opens a screen is followed by a step that captures it. Once the script runs out
 * of steps, the client is stopped.
 */
package com.meldario.layerlist;

import com.meldario.layerlist.config.GuiConfigs;
import com.meldario.layerlist.gui.GuiHudPosition;

import fi.dy.masa.litematica.data.DataManager;
import fi.dy.masa.litematica.gui.GuiRenderLayer;
import fi.dy.masa.malilib.gui.GuiBase;
import fi.dy.masa.malilib.util.GuiUtils;

import java.io.File;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;

/**
 * Скриншот-харнесс для разработки (dev-only): при запуске с {@code LL_SHOTS=1} или при наличии
 * файла {@code ll_shots} в папке игры через заданные интервалы программно открываются экраны /
 * вкладки и сохраняются скриншоты, после чего игра закрывается. В обычном запуске не делает ничего.
 */
@Environment(EnvType.CLIENT)
public final class DevScreenshots {
    private DevScreenshots() {}

    private static final int START_TICKS = 60; // ~3 с после появления мира и игрока
    private static final int STEP_TICKS = 10;  // ~0.5 с между шагами — успевает отрисоваться до скриншота

    /**
     * Counts every end-of-tick since registration, including ticks without a world, so the
     * START_TICKS threshold is measured from registration.
     */
    private static int ticks;
    /**
     * Index of the next script step; it advances only when a step actually runs.
     */
    private static int step;

    public static void register() {
        if (!enabled()) {
            return;
        }
        ClientTickEvents.END_CLIENT_TICK.register(DevScreenshots::tick);
    }

    private static boolean enabled() {
        // The game-directory file is checked only when the variable is not exactly "1".
        if ("1".equals(System.getenv("LL_SHOTS"))) {
            return true;
        }
        return new File(FabricLoader.getInstance().getGameDir().toFile(), "ll_shots").exists();
    }

    private static void tick(Minecraft client) {
        ticks++;
        // Worked timing: ticks 60, 70 and 80 run steps 0, 1 and 2. Tick 65 is skipped because (65
        // - 60) % 10 = 5.
        if (client.level == null || client.player == null || ticks < START_TICKS || (ticks - START_TICKS) % STEP_TICKS != 0) {
            return;
        }
        run(client, step);
        step++;
    }

    /**
     * Every open-screen case sits one step before its shot case, so the screen has STEP_TICKS
     * ticks to draw before capture. Every index from 14 up falls to default and stops the client.
     */
    private static void run(Minecraft client, int i) {
        switch (i) {
            case 0 -> client.setScreen(GuiConfigs.create(null, null).showTab(0));
            case 1 -> shot(client, "1-hud");
            case 2 -> client.setScreen(GuiConfigs.create(null, null).showTab(2));
            case 3 -> shot(client, "2-highlight");
            case 4 -> client.setScreen(GuiConfigs.create(null, null).showTab(4));
            case 5 -> shot(client, "3-hotkeys");
            case 6 -> {                                                               // прокрутить текущую вкладку вниз
                // Scrolling happens only if the current screen is a malilib GuiBase; it sends six
                // downward scrolls at point (200, 150).
                if (GuiUtils.getCurrentScreen() instanceof GuiBase gui) {
                    for (int k = 0; k < 6; k++) {
                        gui.onMouseScrolled(200, 150, 0, -1);
                    }
                }
            }
            case 7 -> shot(client, "3b-hotkeys-scrolled");
            case 8 -> GuiHudPosition.openFromKeybind();
            case 9 -> shot(client, "4-hud-position");
            case 10 -> {                                                              // конфиг Litematica, вкладка GENERIC
                DataManager.setConfigGuiTab(fi.dy.masa.litematica.gui.GuiConfigs.ConfigGuiTab.GENERIC);
                client.setScreen(new fi.dy.masa.litematica.gui.GuiConfigs());
            }
            case 11 -> shot(client, "5-litematica-tabs");
            case 12 -> client.setScreen(new GuiRenderLayer());                    // «Слои рендера» Litematica
            case 13 -> shot(client, "6-litematica-render-layers");
            default -> client.stop();                                                 // сценарий пройден — закрываем игру
        }
    }

    /**
     * The name is only printed to stdout and is not passed to the capture call.
     */
    private static void shot(Minecraft client, String name) {
        Screenshot.grab(client, false);
        System.out.println("[layerlist] screenshot: " + name);
    }
}
