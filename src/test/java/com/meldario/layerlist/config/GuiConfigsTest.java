/*
 * Exercises the settings panel end to end by rendering frames and feeding clicks, keys and typed
 * characters to the open screen. Each test then checks the config values and the saved JSON. Every
 * helper renders a fresh frame and finds controls by the text drawn and that text's position, so a
 * click lands wherever the current layout puts a label. The client and the addon setup are built
 * once for the class, and the panel is reopened before every test. Afterwards the screen is closed
 * and every setting is returned to its default, so no test leaks state into the next.
 */
package com.meldario.layerlist.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.meldario.layerlist.LayerListClient;
import com.meldario.layerlist.TestClient;
import com.meldario.layerlist.api.LayerListApi;
import com.meldario.layerlist.shaded.ui.ModSwitcher;
import com.meldario.layerlist.shaded.ui.Nav;

import fi.dy.masa.malilib.event.InputEventHandler;
import fi.dy.masa.malilib.gui.GuiBase;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.GuiGraphicsExtractor.DrawnText;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The settings panel driven through its own input methods, as the player uses it. */
class GuiConfigsTest {
    /**
     * GLFW key codes: Enter, Escape, Delete, the H key and left Alt.
     */
    private static final int ENTER = 257, ESCAPE = 256, DELETE = 261, H = 72, ALT = 342;

    @TempDir static Path dir;
    static Minecraft mc;

    /** With the standalone Ghost Alpha mod loaded the panel leaves its tab out (tabs are built once). */
    @BeforeAll
    static void start() {
        mc = TestClient.start(dir);
        // This must come before onInitializeClient; marking the mod as loaded afterwards would not
        // take the tab away again.
        FabricLoader.getInstance().addLoadedMod("ghostalpha");
        new LayerListClient().onInitializeClient();
    }

    @BeforeEach
    void open() {
        GuiConfigs.open(null, null);
    }

    @AfterEach
    void close() {
        mc.setScreen(null);
        // The configs are static, so values changed by a test would otherwise carry into the next
        // one.
        LayerListDefaults.resetEverything();
    }

    /**
     * Renders one frame of the current screen and returns every text it drew, with its position;
     * each helper calls this again, so lookups always see the current layout.
     */
    private static List<DrawnText> frame() {
        GuiGraphicsExtractor g = mc.beginFrame();
        mc.extractGuiAndScreen(0, 0, 0);
        return g.drawnTexts();
    }

    private static DrawnText text(String shown) {
        // Takes the first match, so a label drawn twice resolves to the earlier copy; the minX
        // overload picks another.
        return frame().stream().filter(t -> t.text().equals(shown)).findFirst()
                .orElseThrow(() -> new AssertionError("not drawn: " + shown));
    }

    private static boolean drawn(String shown) {
        return frame().stream().anyMatch(t -> t.text().equals(shown));
    }

    private static void click(int x, int y) {
        // Button 0 is the left mouse button; pressing and releasing at the same point makes a full
        // click.
        MouseButtonEvent event = new MouseButtonEvent(x, y, new MouseButtonInfo(0, 0));
        mc.screen.mouseClicked(event, false);
        mc.screen.mouseReleased(event);
    }

    private static void click(DrawnText t) {
        // One pixel in from the text's top-left corner, so the point lies inside the control that
        // holds the label.
        click(t.x() + 1, t.y() + 1);
    }

    /** Clicks the control of the row named {@code name}: the value drawn right of the name. */
    private static void clickControl(String name) {
        List<DrawnText> texts = frame();
        DrawnText row = texts.stream().filter(t -> t.text().equals(name)).findFirst().orElseThrow();
        // The control is the first text on the same line that starts past the end of the name; for
        // example, a name at x 10 with width 60 takes the first text beyond x 70.
        click(texts.stream().filter(t -> t.y() == row.y() && t.x() > row.x() + mc.font.width(name))
                .findFirst().orElseThrow());
    }

    /** Clicks the row's reset button, at the panel's right edge (where Reset all ends). */
    private static void clickRowReset(String name) {
        DrawnText all = text("Reset all");
        // The reset button sits under the last pixel of Reset all, on the row's line: x is that
        // label's right end minus one, and y is one pixel into the row's name.
        click(all.x() + mc.font.width(all.text()) - 1, text(name).y() + 1);
    }

    private static void key(int code) {
        mc.screen.keyPressed(new KeyEvent(code));
    }

    private static void type(String chars) {
        chars.chars().forEach(c -> mc.screen.charTyped(new CharacterEvent(c)));
    }

    private static JsonObject savedOptions() throws Exception {
        // Written by the panel into the temp game directory; options live under the Options
        // object.
        String json = Files.readString(dir.resolve("config/layerlist.json"));
        return JsonParser.parseString(json).getAsJsonObject().getAsJsonObject("Options");
    }

    @Test
    void theGhostTabIsLeftToTheStandaloneMod() {
        assertFalse(drawn("Ghost"));
        assertTrue(drawn("Easy Place"));
    }

    @Test
    void aToggleReachesTheConfigAndLeavingSavesTheFile() throws Exception {
        click(text("HUD"));
        clickControl("Only missing");
        // The toggle's default is on, so one click turns it off.
        assertFalse(LayerListConfigs.ONLY_MISSING.getBooleanValue());

        key(ESCAPE);
        // Escape with no parent screen closes the panel altogether, and closing is what writes the
        // file.
        assertNull(mc.screen);
        assertFalse(savedOptions().get("onlyMissing").getAsBoolean());
    }

    @Test
    void typedNumbersAreClampedAndSlidersSnapToTheStep() {
        click(text("HUD"));
        clickControl("Items per page");
        type("99");
        key(ENTER);
        // Typing 99 into the number field and confirming with Enter clamps it to the maximum, 30.
        assertEquals(30, LayerListConfigs.ITEMS_PER_PAGE.getIntegerValue());

        // Pressed on the value (a slider press), then dragged into the track.
        DrawnText scale = text("1.00\u00d7");
        mc.screen.mouseClicked(new MouseButtonEvent(scale.x(), scale.y(), new MouseButtonInfo(0, 0)), false);
        // Drags 47 pixels left of the press point; the deltas match the move.
        mc.screen.mouseDragged(new MouseButtonEvent(scale.x() - 47, scale.y(), new MouseButtonInfo(0, 0)), -47, 0);
        double value = LayerListConfigs.HUD_SCALE.getDoubleValue();
        // The checks take 0.25 and 3.0 as the slider's ends, and the drag must land strictly
        // between them.
        assertTrue(value > 0.25 && value < 3.0, "moved off both ends: " + value);
        // The exact remainder check works because multiples of 0.25 are exact in binary floating
        // point.
        assertEquals(0, value % 0.25, "on a 0.25 step: " + value);
    }

    @Test
    void aCapturedHotkeyIsBoundEscapeRestoresAndDeleteClears() {
        click(text("Hotkeys"));
        // A click on the keybind control starts capture; the keys pressed meanwhile form the
        // chord, and the second click ends it.
        clickControl("Toggle HUD");
        key(ALT);
        key(H);
        clickControl("Toggle HUD");
        assertEquals(List.of(ALT, H), LayerListConfigs.TOGGLE_HUD.getKeybind().getKeys());

        // Capture moved to another keybind gives the first its keys back.
        clickControl("Next page");
        // Clicking another keybind while Next page is capturing moves the capture there and gives
        // Next page its keys back, as its default 267 (Page Down) shows below.
        clickControl("Search storage");
        // Escape cancels the capture instead of closing the panel.
        key(ESCAPE);
        assertEquals(List.of(267), LayerListConfigs.SCROLL_DOWN.getKeybind().getKeys());
        clickControl("Search storage");
        // Delete during capture leaves the keybind with no keys.
        key(DELETE);
        assertTrue(LayerListConfigs.SEARCH_STORAGE.getKeybind().getKeys().isEmpty());
        // So does a row reset clicked during capture.
        clickControl("Next page");
        // Resetting another row also ends the running capture and restores Next page.
        clickRowReset("Search storage");
        assertEquals(List.of(267), LayerListConfigs.SCROLL_DOWN.getKeybind().getKeys());

        // The new chord works in game.
        mc.setScreen(null);
        // With no screen open, the keys go straight to malilib's input handler: pressed in chord
        // order, released in reverse.
        InputEventHandler.getInstance().onKeyInput(ALT, true);
        InputEventHandler.getInstance().onKeyInput(H, true);
        InputEventHandler.getInstance().onKeyInput(H, false);
        InputEventHandler.getInstance().onKeyInput(ALT, false);
        // HUD_ENABLED starts on, so the newly bound Toggle HUD action turns it off.
        assertFalse(LayerListConfigs.HUD_ENABLED);
    }

    @Test
    void resetsPerRowPerTabAndAll() throws Exception {
        click(text("HUD"));
        clickControl("Only missing");
        clickControl("Sort by name");
        clickRowReset("Only missing");
        // A row reset restores only that row: Only missing goes back on, while Sort by name keeps
        // its change.
        assertTrue(LayerListConfigs.ONLY_MISSING.getBooleanValue());
        assertTrue(LayerListConfigs.SORT_BY_NAME.getBooleanValue());

        // The label counts the tab's changed rows, which here is just Sort by name.
        click(text("Reset tab (1)"));
        assertFalse(LayerListConfigs.SORT_BY_NAME.getBooleanValue());

        LayerListConfigs.VERIFY_FILL.setBooleanValue(true);
        // HUD_POS_X is a plain field, yet Reset all also restores it, to 4.
        LayerListConfigs.HUD_POS_X = 50;
        click(text("Reset all"));
        // Reset all asks for confirmation first; Yes applies it and saves the file.
        click(text("Yes"));
        assertFalse(LayerListConfigs.VERIFY_FILL.getBooleanValue());
        assertEquals(4, LayerListConfigs.HUD_POS_X);
        assertFalse(savedOptions().get("verifyFillBoxes").getAsBoolean());
    }

    @Test
    void searchListsMatchingRowsOfEveryTab() {
        click(text("HUD"));
        // The glyph button opens the search field, and typing filters rows across every tab.
        click(text("\u2315"));
        type("radius");
        assertTrue(drawn("radius"));
        // The search header takes the place of the tab's rows, so the HUD tab's own row is no
        // longer drawn.
        assertTrue(drawn("Search \u00b7 "));
        assertFalse(drawn("Only missing"));

        // Escape leaves search and shows the HUD tab again, instead of closing the panel.
        key(ESCAPE);
        assertTrue(drawn("Only missing"));
    }

    @Test
    void aHeaderButtonOpensTheAddonScreenWithThePanelAsParent() {
        GuiBase addon = new GuiBase() {};
        // The key has no translation, so the button label is drawn as the raw key text.
        LayerListApi.registerConfigButton("layerlist.test.addon", () -> addon);
        // Opened through Nav so that Nav.back can return to this exact panel instance.
        Nav.open(GuiConfigs.create(null, null), null);
        Object panel = mc.screen;

        click(text("layerlist.test.addon"));
        assertSame(addon, mc.screen);
        Nav.back();
        assertSame(panel, mc.screen);
    }

    @Test
    void theModSwitcherOpensAnotherModsConfigScreen() {
        GuiBase other = new GuiBase() {};
        ModSwitcher.register("other", "Other Mod", () -> other);
        GuiConfigs.open(null, null);

        // The x bound of 400 picks the copy of the title drawn at or beyond that point, which the
        // click opens as the switcher.
        click(text("Litematica Material HUD", 400));
        click(text("Other Mod", 400));
        assertSame(other, mc.screen);
    }

    /** The first {@code shown} text drawn right of {@code minX}. */
    private static DrawnText text(String shown, int minX) {
        return frame().stream().filter(t -> t.text().equals(shown) && t.x() >= minX).findFirst()
                .orElseThrow(() -> new AssertionError("not drawn: " + shown));
    }

    @Test
    void theHudPositionActionOpensTheEditorBackToThePanel() {
        click(text("HUD"));
        Object panel = mc.screen;
        clickControl("Move HUD");
        // Move HUD is an action row: its control opens the HUD position editor with the panel as
        // its parent.
        assertInstanceOf(com.meldario.layerlist.gui.GuiHudPosition.class, mc.screen);
        // Escape in the editor returns to the same panel instance, not a new one.
        key(ESCAPE);
        assertSame(panel, mc.screen);
    }
}
