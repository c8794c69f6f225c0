/*
 * Checks the zone tool on a 10 x 1 x 4 floor at y 64, with the tool switched on once for the
 * class. The tool does its work when a frame's before-gizmos event fires. It reads where the
 * player looks and whether the attack key is down, so a drag is a press frame, a move frame and a
 * release frame. A finished drag makes a manual zone and writes it to config/zonefocus_zones.json,
 * which ZoneStore.load reads back under the key from scopeKey. Scrolling while a face is hovered
 * moves that face.
 */
package com.meldario.layerlist.zonefocus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.meldario.layerlist.LayerListClient;
import com.meldario.layerlist.TestClient;
import com.meldario.layerlist.config.LayerListConfigs;
import com.meldario.layerlist.zonefocus.tool.ZoneTool;
import com.meldario.layerlist.zonefocus.zone.ZoneBox;
import com.meldario.layerlist.zonefocus.zone.ZoneManager;
import com.meldario.layerlist.zonefocus.zone.ZoneState;
import com.meldario.layerlist.zonefocus.zone.ZoneStore;

import fi.dy.masa.litematica.data.DataManager;
import fi.dy.masa.malilib.event.InputEventHandler;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The zone tool: a drag makes a manual zone, the wheel moves the hovered face. */
class ZoneToolTest {
    @TempDir static Path dir;
    static Minecraft mc;

    @BeforeAll
    static void start() {
        mc = TestClient.start(dir);
        new LayerListClient().onInitializeClient();
        LayerListConfigs.ZF_ENABLED.setBooleanValue(true);
        // A 10 x 1 x 4 floor at y 64.
        Map<BlockPos, BlockState> blocks = new HashMap<>();
        for (int x = 0; x < 10; x++) for (int z = 0; z < 4; z++) blocks.put(new BlockPos(x, 0, z), Blocks.STONE.defaultBlockState());
        DataManager.getSchematicPlacementManager().addPlacement("floor", new BlockPos(0, 64, 0), blocks);
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(mc);
        ZoneTool.getInstance().setActive(true);
    }

    static void frame() {
        // An empty render context is enough; each call stands for one rendered frame.
        LevelRenderEvents.BEFORE_GIZMOS.invoker().beforeGizmos(new LevelRenderContext() {});
    }

    static void lookDownAt(double x, double z) {
        // From y 70 with a pitch of 90, which looks straight down, the look ray meets the floor at
        // y 64 right under the given x and z.
        mc.player.setPos(x, 70, z);
        mc.player.setXRot(90);
    }

    @Test
    void dragMakesManualZoneSavedAndReadBack() throws Exception {
        // The press looks at block 2, 64, 1 and the release at 7, 64, 2, and the zone spans both
        // corner blocks inclusive.
        lookDownAt(2.5, 1.5);
        mc.options.keyAttack.setDown(true);
        frame();
        lookDownAt(7.5, 2.5);
        frame();
        // The key is released before the third frame, which is the frame that ends the drag.
        mc.options.keyAttack.setDown(false);
        frame();

        ZoneBox expected = new ZoneBox(2, 64, 1, 7, 64, 2);
        assertEquals(ZoneState.Kind.MANUAL, ZoneManager.getInstance().getKind());
        assertEquals(expected, ZoneManager.getInstance().getActiveZone());
        // The file is checked first, so the read below comes from disk and not from the manager's
        // memory.
        assertTrue(Files.readString(dir.resolve("config/zonefocus_zones.json")).contains("manual_max"));
        ZoneState read = new ZoneState();
        ZoneStore.load(read, ZoneStore.scopeKey(mc));
        assertEquals(expected, new ZoneBox(read.manualMin, read.manualMax));
    }

    @Test
    void scrollMovesHoveredFace() {
        ZoneManager.getInstance().setManualBox(new BlockPos(2, 64, 1), new BlockPos(5, 64, 2));
        // Eyes at y 64.5 east of the box, looking west at its east face.
        mc.player.setPos(8.5, 62.9, 1.5);
        mc.player.setXRot(0);
        mc.player.setYRot(90);
        frame();

        // true means the tool consumed the scroll; one step up moves the east face from x 5 to 6.
        assertTrue(InputEventHandler.getInstance().onMouseScroll(0, 0, 1.0));
        assertEquals(new ZoneBox(2, 64, 1, 6, 64, 2), ZoneManager.getInstance().getActiveZone());
        InputEventHandler.getInstance().onMouseScroll(0, 0, -1.0);
        // Two steps down take the face from 6 past 5 to 4.
        InputEventHandler.getInstance().onMouseScroll(0, 0, -1.0);
        assertEquals(new ZoneBox(2, 64, 1, 4, 64, 2), ZoneManager.getInstance().getActiveZone());
    }
}
