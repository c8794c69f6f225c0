/*
 * Drives the layer verifier only through its public entry points: the Control+B hotkey through the
 * input handler, the end-of-tick listeners, the before-gizmos render event, the block-change call
 * and the chunk-load event. One client and one mod initialisation serve the whole class. Each test
 * therefore starts from a fresh level with the player at 0.5, 64, 0.5 and no gizmos. Afterwards
 * the verifier is stopped, placements are cleared, the layer range goes back to all layers and the
 * three verify options are reset. Results are read from the verifier's visible map, which holds
 * one position list per category.
 */
package com.meldario.layerlist.verify;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.meldario.layerlist.LayerListClient;
import com.meldario.layerlist.TestClient;
import com.meldario.layerlist.config.LayerListConfigs;
import com.meldario.layerlist.verify.LayerVerifier.Category;

import fi.dy.masa.litematica.data.DataManager;
import fi.dy.masa.malilib.event.InputEventHandler;
import fi.dy.masa.malilib.util.LayerMode;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientChunkEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gizmos.GizmoProperties;
import net.minecraft.gizmos.Gizmos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LayerVerifierTest {
    @TempDir static Path dir;
    static Minecraft mc;

    static final BlockState STONE = Blocks.STONE.defaultBlockState();
    static final BlockState LOG = Blocks.OAK_LOG.defaultBlockState();

    @BeforeAll
    static void startClient() {
        mc = TestClient.start(dir);
        new LayerListClient().onInitializeClient();
    }

    @BeforeEach
    void freshWorld() {
        // A new level for every test keeps blocks set by one test from showing up as extra or
        // wrong blocks in the next.
        mc.joinLevel(new ClientLevel());
        mc.player.setPos(0.5, 64, 0.5);
        // Cleared so that Gizmos.submitted() later holds only the boxes drawn by this test.
        Gizmos.clear();
    }

    @AfterEach
    void reset() {
        // These singletons outlive a test, so without this reset a running verifier, a leftover
        // placement or a narrowed layer range would change the next test's result.
        LayerVerifier.getInstance().stop();
        DataManager.getSchematicPlacementManager().clear();
        DataManager.getRenderLayerRange().setLayerMode(LayerMode.ALL);
        LayerListConfigs.VERIFY_WRONG_BLOCK.resetToDefault();
        LayerListConfigs.VERIFY_EXTRA.resetToDefault();
        LayerListConfigs.VERIFY_FILL.resetToDefault();
    }

    static void pressVerifyKey() {
        // Control goes down before B and comes up after it, so the hotkey sees the whole
        // combination. Each call toggles verification: the first press starts it and the second
        // stops it.
        InputEventHandler.getInstance().onKeyInput(341, true); // LEFT_CONTROL
        InputEventHandler.getInstance().onKeyInput(66, true);   // B
        InputEventHandler.getInstance().onKeyInput(66, false);
        InputEventHandler.getInstance().onKeyInput(341, false);
    }

    /**
     * The tests read results only after calling this, not straight after the key press.
     */
    static void ticks(int n) {
        for (int i = 0; i < n; i++) {
            ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(mc);
        }
    }

    static List<BlockPos> shown(Category category) {
        // The tests compare this with List.of() for a category with no hits, so the map is
        // expected to hold a list for every category, empty or not.
        return LayerVerifier.getInstance().getVisible().get(category);
    }

    static BlockPos at(int x, int y, int z) {
        return new BlockPos(x, y, z);
    }

    @Test
    void hotkeyFindsEachCategoryAndOptionsTurnThemOff() {
        // schematic row y=64: stone, stone, log(y), air, stone
        DataManager.getSchematicPlacementManager().addPlacement("row", at(0, 64, 0), Map.of(
            at(0, 0, 0), STONE, at(1, 0, 0), STONE, at(2, 0, 0), LOG,
            at(3, 0, 0), Blocks.AIR.defaultBlockState(), at(4, 0, 0), STONE));
        // Against the schematic row: x 0 stays air, so it is missing. x 1 is dirt where stone
        // belongs, so it is a wrong block. x 2 is a log lying along X where the default log stands
        // along Y, so it is a wrong state. x 3 is dirt where the schematic has air, so it is
        // extra. x 4 matches and appears in no list.
        mc.level.setBlockAndUpdate(at(1, 64, 0), Blocks.DIRT.defaultBlockState());
        mc.level.setBlockAndUpdate(at(2, 64, 0), LOG.setValue(BlockStateProperties.AXIS, Direction.Axis.X));
        mc.level.setBlockAndUpdate(at(3, 64, 0), Blocks.DIRT.defaultBlockState());
        mc.level.setBlockAndUpdate(at(4, 64, 0), STONE);

        pressVerifyKey();
        ticks(1);

        assertEquals(List.of(at(0, 64, 0)), shown(Category.MISSING));
        assertEquals(List.of(at(1, 64, 0)), shown(Category.WRONG_BLOCK));
        assertEquals(List.of(at(2, 64, 0)), shown(Category.WRONG_STATE));
        assertEquals(List.of(at(3, 64, 0)), shown(Category.EXTRA));
        assertEquals("» Missing 1 · Wrong block 1 · Wrong state 1 · Extra 1",
            mc.gui.getChat().messages().getLast().getString());

        // The options act on the running verification without a new key press; the test waits ten
        // ticks rather than one.
        LayerListConfigs.VERIFY_WRONG_BLOCK.setBooleanValue(false);
        LayerListConfigs.VERIFY_EXTRA.setBooleanValue(false);
        ticks(10);

        assertEquals(List.of(at(0, 64, 0)), shown(Category.MISSING));
        assertEquals(List.of(), shown(Category.WRONG_BLOCK));
        assertEquals(List.of(at(2, 64, 0)), shown(Category.WRONG_STATE));
        assertEquals(List.of(), shown(Category.EXTRA));

        pressVerifyKey();
        // Stopping shows at once, with no tick between the press and the check.
        assertFalse(LayerVerifier.getInstance().isHighlighting());
        assertEquals("» Verification stopped", mc.gui.getChat().messages().getLast().getString());
    }

    @Test
    void singleLayerRangeNarrowsTheResult() {
        DataManager.getSchematicPlacementManager().addPlacement("column", at(0, 64, 0), Map.of(
            at(0, 0, 0), STONE, at(0, 1, 0), STONE, at(0, 2, 0), STONE));
        // In single-layer mode only y 65 of the three-high column is checked, so only that block
        // is reported although all three are missing.
        DataManager.getRenderLayerRange().setLayerMode(LayerMode.SINGLE_LAYER);
        DataManager.getRenderLayerRange().setLayerSingle(65);

        pressVerifyKey();
        ticks(1);
        assertEquals(List.of(at(0, 65, 0)), shown(Category.MISSING));

        // moving the layer queues the plane not yet scanned
        DataManager.getRenderLayerRange().setLayerSingle(66);
        // After one tick only the newly chosen plane is listed, and the block at y 65 is no longer
        // shown.
        ticks(1);
        assertEquals(List.of(at(0, 66, 0)), shown(Category.MISSING));
    }

    @Test
    void rendererDrawsOneBoxPerKeptPositionInItsColour() {
        // the far end lies outside the 64-block draw range
        DataManager.getSchematicPlacementManager().addPlacement("long", at(0, 64, 0), Map.of(
            at(0, 0, 0), STONE, at(1, 0, 0), STONE, at(100, 0, 0), STONE));
        // x 0 is missing and x 1 is a wrong block, both near the player, while x 100 is missing
        // but out of range, so exactly two boxes are expected.
        mc.level.setBlockAndUpdate(at(1, 64, 0), Blocks.DIRT.defaultBlockState());
        LayerListConfigs.VERIFY_FILL.setBooleanValue(true);

        pressVerifyKey();
        ticks(1);
        // An empty render context is enough to make the renderer submit its boxes.
        LevelRenderEvents.BEFORE_GIZMOS.invoker().beforeGizmos(new LevelRenderContext() {});

        List<GizmoProperties> boxes = Gizmos.submitted();
        assertEquals(2, boxes.size());
        // The boxes carry no category, so each one is matched by its stroke colour against the
        // category colour.
        GizmoProperties missing = boxes.stream().filter(g -> g.style().stroke() == Category.MISSING.color()).findFirst().orElseThrow();
        // The box is the one-block cell inflated by 0.002 on every side, running from -0.002 to
        // 1.002 in x and z and from 63.998 to 65.002 in y; the shapes are compared through
        // toString.
        assertEquals(new AABB(0, 64, 0, 1, 65, 1).inflate(0.002D).toString(), missing.shape().getFirst().toString());
        assertEquals(0x40FF5555, missing.style().fill());
        assertTrue(missing.isAlwaysOnTop());
        assertTrue(boxes.stream().anyMatch(g -> g.style().stroke() == Category.WRONG_BLOCK.color()));
    }

    @Test
    void blockChangesAndLoadedChunksUpdateTheResult() {
        // The chunk coordinate is x >> 4, and -16 >> 4 gives -1.
        BlockPos pos = at(-16, 64, 0); // chunk (-1, 0)
        DataManager.getSchematicPlacementManager().addPlacement("one", pos, Map.of(BlockPos.ZERO, STONE));
        pressVerifyKey();
        ticks(1);
        assertEquals(List.of(pos), shown(Category.MISSING));

        // what MixinClientLevel.sendBlockUpdated hands on
        mc.level.setBlockAndUpdate(pos, STONE);
        LayerVerifier.getInstance().onBlockChanged(pos, STONE);
        // The list changes at once, with no tick.
        assertEquals(List.of(), shown(Category.MISSING));

        // the chunk comes back without the block: CHUNK_LOAD re-checks the scanned plane
        mc.level.setBlockAndUpdate(pos, Blocks.AIR.defaultBlockState());
        mc.level.unloadChunk(-1, 0);
        ClientChunkEvents.CHUNK_LOAD.invoker().onChunkLoad(mc.level, mc.level.loadChunk(-1, 0));
        ticks(1);
        assertEquals(List.of(pos), shown(Category.MISSING));
    }
}
