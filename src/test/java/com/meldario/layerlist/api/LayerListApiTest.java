/*
 * Drives the public API against a real count. One test places a small schematic, ticks the count
 * manager and swaps count scopes, checking the totals each scope yields. The other registers an
 * addon config tab and checks two things: the settings panel lists the tab last, and saving the
 * settings calls the tab's saver. Results are read through LayerListApi only after the manager has
 * been ticked.
 */
package com.meldario.layerlist.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.meldario.layerlist.TestClient;
import com.meldario.layerlist.config.LayerListConfigs;
import com.meldario.layerlist.config.LayerListSettings;
import com.meldario.layerlist.core.LayerCountManager;

import fi.dy.masa.litematica.data.DataManager;
import fi.dy.masa.litematica.selection.Box;
import fi.dy.masa.malilib.util.LayerMode;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LayerListApiTest {
    @TempDir Path dir;

    /**
     * A count scope with a single box spanning x minX..maxX and y 0..100 at z 0; with layers false
     * the layer range is ignored, so both schematic rows (y 64 and 65) fall inside the box.
     */
    record Scope(String sig, int minX, int maxX, boolean layers) implements CountScope {
        public boolean isActive() { return true; }
        public List<Box> getBoxes() { return List.of(new Box(new BlockPos(minX, 0, 0), new BlockPos(maxX, 100, 0), sig)); }
        public String getSignature() { return sig; }
        public String getLabel() { return sig; }
        public boolean applyLayerRange() { return layers; }
    }

    @Test
    void countScopeNarrowsTheCountAndASwapRecounts() {
        Minecraft mc = TestClient.start(dir);
        Map<BlockPos, BlockState> blocks = new HashMap<>();
        for (int x = 0; x < 4; x++) {
            blocks.put(new BlockPos(x, 0, 0), Blocks.STONE.defaultBlockState());
            blocks.put(new BlockPos(x, 1, 0), Blocks.GLASS.defaultBlockState());
        }
        DataManager.getSchematicPlacementManager().addPlacement("house", new BlockPos(0, 64, 0), blocks);
        mc.level.setBlockAndUpdate(new BlockPos(0, 64, 0), Blocks.STONE.defaultBlockState());
        LayerListConfigs.ONLY_MISSING.setBooleanValue(false);
        // Layer 64 is the stone row: 4 stone, of which only x 0 is placed, so the first count has
        // 4 in total and a single searchable material.
        DataManager.getRenderLayerRange().setLayerMode(LayerMode.SINGLE_LAYER);
        DataManager.getRenderLayerRange().setLayerSingle(64);
        // Each check runs two manager ticks before reading the results, as the other counting
        // tests do.
        Runnable ticks = () -> {
            LayerCountManager.getInstance().onClientTick(mc);
            LayerCountManager.getInstance().onClientTick(mc);
        };

        ticks.run();
        assertTrue(LayerListApi.hasData());
        assertEquals(4, LayerListApi.getBlocksTotal());
        assertEquals(1, LayerListApi.countSearchable(LayerListApi.getEntries()));

        // A scope ignores the layer range unless it asks for it.
        LayerListApi.setCountScope(new Scope("a", 0, 1, false));
        ticks.run();
        assertEquals(4, LayerListApi.getBlocksTotal());
        // Scope a covers x 0 and 1 on both rows: stone at x 1 and glass at x 0 and 1 are missing,
        // so 3 of 4, spread over two materials.
        assertEquals(3, LayerListApi.getBlocksMissing());
        assertEquals(2, LayerListApi.countSearchable(LayerListApi.getEntries()));

        LayerListApi.setCountScope(new Scope("b", 1, 3, true));
        ticks.run();
        // Scope b asks for the layer range, so only the stone row at x 1..3 counts: 3 blocks, none
        // of them placed.
        assertEquals(3, LayerListApi.getBlocksTotal());
        assertEquals(3, LayerListApi.getBlocksMissing());

        LayerListApi.setCountScope(null);
        ticks.run();
        // Clearing the scope falls back to the layer range alone: 4 stone, of which 3 are missing.
        assertEquals(4, LayerListApi.getBlocksTotal());
        assertEquals(3, LayerListApi.getBlocksMissing());
    }

    /** Registered buttons are opened through the panel in GuiConfigsTest. */
    @Test
    void registeredTabsReachTheSettingsPanelAndItsSave() {
        TestClient.start(dir);
        AtomicInteger saves = new AtomicInteger();
        // A tab with one empty section and a saver that counts how often it runs.
        LayerListApi.registerConfigTab(new LayerListApi.AddonTab("addon.tab", null, null, List.of(
                new LayerListApi.AddonSection("addon.section", List.of())), saves::incrementAndGet));

        LayerListSettings settings = LayerListSettings.getInstance();
        // Registered tabs are appended after the built-in ones.
        assertEquals("addon.tab", settings.tabs().getLast().key);
        // Saving the settings runs each tab's saver once.
        settings.save();
        assertEquals(1, saves.get());
    }
}
