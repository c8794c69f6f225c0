/*
 * Checks which zone becomes active on a 9 x 1 x 4 floor at y 64 split into three zones: when
 * cycling, when following the player and when a hotkey is pressed. Setup once per class starts the
 * client, enables Zone Focus and places the floor. Before each test the player goes back to 0.5,
 * 80, 0.5 and the grid is split again. The indices the tests expect assume each split starts at
 * zone 0 with no zone hidden.
 */
package com.meldario.layerlist.zonefocus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.meldario.layerlist.LayerListClient;
import com.meldario.layerlist.TestClient;
import com.meldario.layerlist.config.LayerListConfigs;
import com.meldario.layerlist.zonefocus.gui.GuiZoneList;
import com.meldario.layerlist.zonefocus.tool.ZoneTool;
import com.meldario.layerlist.zonefocus.zone.ZoneManager;

import fi.dy.masa.litematica.data.DataManager;
import fi.dy.masa.litematica.schematic.LitematicaSchematic;
import fi.dy.masa.litematica.schematic.placement.SchematicPlacement;
import fi.dy.masa.malilib.config.options.ConfigHotkey;
import fi.dy.masa.malilib.event.InputEventHandler;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Which zone is active: cycling, following the player, and the hotkeys. */
class ZoneSelectionTest {
    @TempDir static Path dir;
    static Minecraft mc;
    static SchematicPlacement placement;
    static final ZoneManager zones = ZoneManager.getInstance();

    @BeforeAll
    static void start() {
        mc = TestClient.start(dir);
        new LayerListClient().onInitializeClient();
        LayerListConfigs.ZF_ENABLED.setBooleanValue(true);
        // A 9 x 1 x 4 floor at y 64: a 3 x 1 x 1 grid gives zones x 0..2, 3..5, 6..8.
        Map<BlockPos, BlockState> blocks = new HashMap<>();
        for (int x = 0; x < 9; x++) for (int z = 0; z < 4; z++) blocks.put(new BlockPos(x, 0, z), Blocks.STONE.defaultBlockState());
        placement = DataManager.getSchematicPlacementManager().addPlacement("floor", new BlockPos(0, 64, 0), blocks);
        tick();
    }

    @BeforeEach
    void split() {
        mc.player.setPos(0.5, 80, 0.5);
        zones.splitGrid(placement, 3, 1, 1);
    }

    static void tick() {
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(mc);
    }

    @Test
    void cyclingSkipsHiddenZones() {
        // With zone 1 hidden, +1 from 0 jumps to 2, +1 from 2 wraps round to 0, and -1 from 0
        // wraps back to 2.
        zones.toggleHidden(1);
        zones.cycleZone(+1);
        assertEquals(2, zones.getActiveIndex());
        zones.cycleZone(+1);
        assertEquals(0, zones.getActiveIndex());
        zones.cycleZone(-1);
        assertEquals(2, zones.getActiveIndex());
    }

    @Test
    void selectsTheVisibleZoneThePlayerStandsIn() {
        ZoneFocusOptions.AUTO_ZONE_BY_POSITION.setBooleanValue(true);
        zones.toggleHidden(2);
        // x 7.5 lies in zone 2 (x 6..8), which is hidden, so the selection stays at zone 0.
        mc.player.setPos(7.5, 64, 1.5);
        tick();
        assertEquals(0, zones.getActiveIndex());
        // x 4.5 lies in zone 1 (x 3..5), which is visible.
        mc.player.setPos(4.5, 64, 1.5);
        tick();
        assertEquals(1, zones.getActiveIndex());

        // Where two sub-regions overlap, the active one stays selected.
        BlockState stone = Blocks.STONE.defaultBlockState();
        // Region a spans 0..3 and region b spans 2..5 on x and z, so they share 2..3. Placed at x
        // 20, the player at 22.5, 2.5 stands inside both.
        LitematicaSchematic schematic = LitematicaSchematic.fromBlocks("a", Map.of(new BlockPos(0, 0, 0), stone, new BlockPos(3, 0, 3), stone));
        schematic.addRegion("b", Map.of(new BlockPos(2, 0, 2), stone, new BlockPos(5, 0, 5), stone));
        SchematicPlacement overlap = SchematicPlacement.createFor(schematic, new BlockPos(20, 64, 0), "overlap", true, true);
        DataManager.getSchematicPlacementManager().addSchematicPlacement(overlap, false);
        mc.player.setPos(22.5, 64, 2.5);
        zones.splitBySubRegions(overlap);
        // Two ticks give auto selection a chance to switch, yet the index stays at 0, the zone
        // already active.
        tick();
        tick();
        assertEquals(0, zones.getActiveIndex());
        // The client and the placement manager are shared by the class, so the extra placement is
        // disabled and the option reset before the other tests run.
        overlap.setEnabled(false);
        ZoneFocusOptions.AUTO_ZONE_BY_POSITION.resetToDefault();
    }

    /**
     * The key is bound before the press, and each number passed is the GLFW code of that key, so
     * only this hotkey fires.
     */
    static void press(ConfigHotkey hotkey, String key, int code) {
        hotkey.getKeybind().setValueFromString(key);
        InputEventHandler.getInstance().onKeyInput(code, true);
        InputEventHandler.getInstance().onKeyInput(code, false);
    }

    @Test
    void hotkeysReachTheirActions() {
        // Next goes from 0 to 1; previous pressed twice goes from 1 to 0 and then wraps to 2.
        press(ZoneFocusOptions.NEXT_ZONE, "K", 75);
        assertEquals(1, zones.getActiveIndex());
        press(ZoneFocusOptions.PREV_ZONE, "L", 76);
        press(ZoneFocusOptions.PREV_ZONE, "L", 76);
        assertEquals(2, zones.getActiveIndex());
        // The same hotkey turns the tool on and then off again.
        press(ZoneFocusOptions.TOGGLE_TOOL, "M", 77);
        assertTrue(ZoneTool.getInstance().isActive());
        press(ZoneFocusOptions.TOGGLE_TOOL, "M", 77);
        assertFalse(ZoneTool.getInstance().isActive());
        press(ZoneFocusOptions.OPEN_ZONE_LIST, "J", 74);
        assertInstanceOf(GuiZoneList.class, mc.screen);
        // Closing the zone list leaves no screen open for later tests.
        mc.setScreen(null);
    }
}
