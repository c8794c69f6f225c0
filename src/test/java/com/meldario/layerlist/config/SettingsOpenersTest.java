/*
 * Opens the settings panel through each outside entry point and checks that it lands on the right
 * screen and returns to its caller. Mod Menu's factory and the API's createSettings build the
 * panel directly. The Litematica tests build the tab button added to Litematica's config screen
 * and check where it sits as the window narrows. A new client per test keeps screens apart.
 */
package com.meldario.layerlist.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.meldario.layerlist.TestClient;
import com.meldario.layerlist.api.LayerListApi;
import com.meldario.layerlist.compat.ModMenuImpl;
import com.meldario.layerlist.shaded.ui.LitematicaSlots;
import com.meldario.layerlist.shaded.ui.Strings;

import fi.dy.masa.malilib.gui.GuiBase;
import fi.dy.masa.malilib.gui.button.ButtonGeneric;

import java.nio.file.Path;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.GuiGraphicsExtractor.DrawnText;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The ways into the settings panel from outside: Mod Menu, the API and Litematica's screens. */
class SettingsOpenersTest {
    /** The mixins' slot order. */
    private static final String[] ORDER = {"layerlist", "zonefocus", "ghostalpha", "easyplacefixplus"};

    @TempDir Path dir;
    Minecraft mc;

    @BeforeEach
    void start() {
        mc = TestClient.start(dir);
    }

    /**
     * Renders a frame and returns only the drawn strings, for checks that need no position.
     */
    private List<String> frame() {
        GuiGraphicsExtractor g = mc.beginFrame();
        mc.extractGuiAndScreen(0, 0, 0);
        return g.drawnStrings();
    }

    @Test
    void modMenusFactoryBuildsThePanelNamingModMenu() {
        Screen modMenu = new GuiBase() {};
        // The screen passed to the factory becomes the panel's parent.
        Screen screen = new ModMenuImpl().getModConfigScreenFactory().create(modMenu);
        mc.setScreen(screen);
        assertInstanceOf(GuiConfigs.class, mc.screen);
        // The back button names the parent, here Mod Menu.
        assertTrue(frame().contains("Back to Mod Menu"));
        // Escape (256) returns to the parent instead of closing.
        mc.screen.keyPressed(new KeyEvent(256, 0, 0));
        assertSame(modMenu, mc.screen);
    }

    @Test
    void createSettingsOpensOnTheGivenTab() {
        // The third argument is a tab key; the Hotkeys tab shows its Toggle HUD row straight away.
        mc.setScreen(LayerListApi.createSettings(null, null, "layerlist.gui.tab_hotkeys"));
        assertTrue(frame().contains("Toggle HUD"));
    }

    /** What the Litematica mixins add at the end of initGui. */
    private static ButtonGeneric tabButton(GuiBase litematica) {
        // The flag says whether the screen has an all-tab; the order and own id fix where this
        // addon's slot falls among the other addons.
        return LitematicaSlots.addonTabButton(litematica, Strings.plain("layerlist.gui.litematica_button"),
                LayerListSettings.ICON, LitematicaSlots.hasAllTab(litematica),
                ORDER, "layerlist");
    }

    @Test
    void theLitematicaTabButtonFollowsTheNativeTabsThenShrinksOrWraps() {
        GuiBase litematica = new fi.dy.masa.litematica.gui.GuiConfigs();
        mc.setScreen(litematica);
        // The x at which the row of native config tab labels ends.
        int rowEnd = LitematicaSlots.tabRowEnd(LitematicaSlots.configTabLabels(false));
        ButtonGeneric alone = tabButton(litematica);
        // With no other addons loaded, the button starts exactly at rowEnd on the tab row (y 26),
        // and not a pixel before.
        assertTrue(alone.isMouseOver(rowEnd, 26));
        assertFalse(alone.isMouseOver(rowEnd - 1, 26));
        // It is wide enough for its label, so it is wider than the icon-only compact width.
        assertTrue(alone.getWidth() > LitematicaSlots.COMPACT_W);

        String[] others = {"zonefocus", "ghostalpha", "easyplacefixplus"};
        // Loading the other three addons fills all four slots in ORDER.
        for (String mod : others) FabricLoader.getInstance().addLoadedMod(mod);
        List<String> present = LitematicaSlots.presentAddons(ORDER, "layerlist");
        // Room for the four slots as icons only.
        litematica.init(rowEnd + LitematicaSlots.slotSpan(present, 0, 4, true) + LitematicaSlots.SCREEN_MARGIN, 240);
        ButtonGeneric compact = tabButton(litematica);
        // The button shrinks to the compact width but keeps its place at rowEnd.
        assertEquals(LitematicaSlots.COMPACT_W, compact.getWidth());
        assertTrue(compact.isMouseOver(rowEnd, 26));

        // Only 40 pixels past the native row, which is too narrow even for icons.
        litematica.init(rowEnd + 40, 240);
        ButtonGeneric wrapped = tabButton(litematica);
        // The button wraps to the next row, starting at the screen margin at y 48.
        assertTrue(wrapped.isMouseOver(LitematicaSlots.SCREEN_MARGIN, 48));
        // Unloaded again so that later tests see only layerlist.
        for (String mod : others) FabricLoader.getInstance().removeLoadedMod(mod);
    }

    @Test
    void theLitematicaTabButtonOpensThePanelWithBackToLitematica() {
        GuiBase litematica = new fi.dy.masa.litematica.gui.GuiRenderLayer();
        mc.setScreen(litematica);
        // Opened with Litematica's render-layer screen as parent and a label key naming it.
        GuiConfigs.open(litematica, "layerlist.gui.parent.litematica");
        assertInstanceOf(GuiConfigs.class, mc.screen);
        GuiGraphicsExtractor g = mc.beginFrame();
        mc.extractGuiAndScreen(0, 0, 0);
        DrawnText back = g.drawnTexts().stream().filter(t -> t.text().equals("Back to Litematica")).findFirst().orElseThrow();

        // One pixel inside the label, so the click hits the back button.
        mc.screen.mouseClicked(new MouseButtonEvent(back.x() + 1, back.y() + 1, new MouseButtonInfo(0, 0)), false);
        assertSame(litematica, mc.screen);
    }
}
