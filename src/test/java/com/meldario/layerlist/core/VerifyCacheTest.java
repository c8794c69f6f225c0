/*
 * Checks that per-chunk missing and total counts are written to an on-disk verify cache keyed by
 * the layer-range signature, and are replayed once the chunk is unloaded. The test builds a
 * three-wide wall, places only its lower row, and ticks the count manager between each change of
 * layer range. The steps must stay in this order: count, switch signature, unload, switch back.
 */
package com.meldario.layerlist.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.meldario.layerlist.TestClient;

import fi.dy.masa.litematica.data.DataManager;
import fi.dy.masa.malilib.util.LayerMode;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Unloaded chunks replay the counts the verify cache wrote to disk and read back. */
class VerifyCacheTest {
    @TempDir Path dir;

    @Test
    void unloadedChunkReplaysTheCountReadBackFromTheFile() throws Exception {
        Minecraft mc = TestClient.start(dir);
        Map<BlockPos, BlockState> blocks = new HashMap<>();
        for (int x = 0; x < 3; x++) {
            blocks.put(new BlockPos(x, 0, 0), Blocks.STONE.defaultBlockState());
            blocks.put(new BlockPos(x, 1, 0), Blocks.GLASS.defaultBlockState());
        }
        // The schematic holds 6 blocks: 3 stone at relative y 0 and 3 glass at y 1. Anchored at y
        // 64, only the stone row is placed, so the 3 glass blocks at y 65 are what is missing.
        DataManager.getSchematicPlacementManager().addPlacement("wall", new BlockPos(0, 64, 0), blocks);
        for (int x = 0; x < 3; x++) {
            mc.level.setBlockAndUpdate(new BlockPos(x, 64, 0), Blocks.STONE.defaultBlockState());
        }
        LayerCountManager m = LayerCountManager.getInstance();
        tick(mc, 2);
        assertEquals(3, m.getBlocksMissing());

        Path file = dir.resolve("config/layerlist/verify-cache/world_minecraft_overworld.nbt");
        assertTrue(Files.exists(file));
        CompoundTag root = NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap());
        assertEquals(1, root.getListOrEmpty("entries").size());

        // Another layer range is another signature: the cache flushes and loads that one instead.
        DataManager.getRenderLayerRange().setLayerMode(LayerMode.SINGLE_LAYER);
        DataManager.getRenderLayerRange().setLayerSingle(64);
        tick(mc, 2);
        // Layer 64 holds only the placed stone row, so nothing in that range is missing.
        assertEquals(0, m.getBlocksMissing());

        // Back to all layers with the chunk unloaded: its counts come from the file, not "all missing".
        mc.level.unloadChunk(0, 0);
        DataManager.getRenderLayerRange().setLayerMode(LayerMode.ALL);
        tick(mc, 2);
        // Worked totals: 6 schematic blocks, 3 of them the unplaced glass, all from the one cached
        // chunk, with none left unverified.
        assertEquals(3, m.getBlocksMissing());
        assertEquals(6, m.getBlocksTotal());
        assertEquals(1, m.getCachedChunks());
        assertEquals(0, m.getUnverifiedChunks());
        // There is now one entry per signature: the all-layers counts and the single-layer-64
        // counts.
        assertEquals(2, NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap()).getListOrEmpty("entries").size());
    }

    /**
     * Calls the manager's tick handler directly n times, without going through the client tick
     * event.
     */
    static void tick(Minecraft mc, int n) {
        for (int i = 0; i < n; i++) {
            LayerCountManager.getInstance().onClientTick(mc);
        }
    }
}
