/*
 * Runs the whole client path for the shelf index. It starts a test client, initialises the mod,
 * and builds a world with a matching placement and two shelves, then drives ticks and the gizmo
 * render event by hand. It checks that the index stays off until VERIFY_SHELVES is set, then
 * records both shelves with their fill counts. It also checks that the renderer draws only stocked
 * shelves unless SHELF_SHOW_EMPTY is on.
 */
package com.meldario.layerlist.shelf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.meldario.layerlist.LayerListClient;
import com.meldario.layerlist.TestClient;
import com.meldario.layerlist.config.LayerListConfigs;

import fi.dy.masa.litematica.data.DataManager;
import fi.dy.masa.malilib.event.InputEventHandler;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.gizmos.GizmoProperties;
import net.minecraft.gizmos.Gizmos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ShelfBlockEntity;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ShelfIndexTest {
    @TempDir Path dir;

    @Test
    void stockedShelfIsIndexedAndDrawnWhileVerifying() {
        // The client is started first, so its player and level exist for the rest of the test.
        Minecraft mc = TestClient.start(dir);
        new LayerListClient().onInitializeClient();
        mc.player.setPos(0.5, 64, 0.5);
        // a placement that matches the world, so the verifier itself draws nothing
        DataManager.getSchematicPlacementManager().addPlacement("p", new BlockPos(0, 64, 0),
            Map.of(BlockPos.ZERO, Blocks.STONE.defaultBlockState()));
        mc.level.setBlockAndUpdate(new BlockPos(0, 64, 0), Blocks.STONE.defaultBlockState());
        BlockPos stocked = new BlockPos(3, 64, 2);
        BlockPos empty = new BlockPos(5, 64, 2);
        mc.level.setBlockAndUpdate(stocked, Blocks.OAK_SHELF.defaultBlockState());
        mc.level.setBlockAndUpdate(empty, Blocks.OAK_SHELF.defaultBlockState());
        ((ShelfBlockEntity) mc.level.getBlockEntity(stocked)).setItem(1, new ItemStack(Items.GLOWSTONE));

        // 341 is left control, as in the other tests. Both keys are pressed and are never released
        // before the ticks run.
        InputEventHandler.getInstance().onKeyInput(341, true);
        InputEventHandler.getInstance().onKeyInput(66, true);
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(mc);
        assertFalse(ShelfIndex.getInstance().isActive()); // verifyShelves is off by default

        LayerListConfigs.VERIFY_SHELVES.setBooleanValue(true);
        // With the option on, one more end-of-tick pass is enough to fill the index.
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(mc);

        List<ShelfIndex.Shelf> shelves = ShelfIndex.getInstance().shelves();
        assertEquals(2, shelves.size());
        ShelfIndex.Shelf first = shelves.stream().filter(s -> s.pos().equals(stocked)).findFirst().orElseThrow();
        assertEquals(1, first.filled());
        assertEquals(1, ShelfIndex.getInstance().stockedCount());

        LevelRenderEvents.BEFORE_GIZMOS.invoker().beforeGizmos(new LevelRenderContext() {});
        List<GizmoProperties> boxes = Gizmos.submitted();
        assertEquals(1, boxes.size());
        // The single box belongs to the stocked shelf, which is drawn with the stocked stroke
        // colour.
        assertEquals(ShelfRenderer.C_STOCKED, boxes.getFirst().style().stroke());

        LayerListConfigs.SHELF_SHOW_EMPTY.setBooleanValue(true);
        // The list is cleared before the second render so that the count covers only the boxes
        // that render adds.
        Gizmos.clear();
        LevelRenderEvents.BEFORE_GIZMOS.invoker().beforeGizmos(new LevelRenderContext() {});
        assertEquals(2, Gizmos.submitted().size());
    }
}
