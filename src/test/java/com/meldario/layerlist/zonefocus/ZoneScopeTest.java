/*
 * Checks each place where the active zone narrows what is shown or counted, on one 40 x 1 x 4
 * floor placed at y 64 and split by a two-column grid. The client, the mod, Zone Focus and the
 * placement are set up once for the class, with the player above the floor. Before each test the
 * grid is split again and 45 ticks run, so a zone switch left by an earlier test has ended. The
 * tests then call the clip helpers, the public count and the render event directly.
 */
package com.meldario.layerlist.zonefocus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.meldario.layerlist.LayerListClient;
import com.meldario.layerlist.TestClient;
import com.meldario.layerlist.api.LayerListApi;
import com.meldario.layerlist.config.LayerListConfigs;
import com.meldario.layerlist.zonefocus.zone.ZoneManager;
import com.meldario.layerlist.zonefocus.zone.ZoneRenderClip;
import com.meldario.layerlist.zonefocus.zone.ZoneVerifierClip;

import fi.dy.masa.litematica.data.DataManager;
import fi.dy.masa.litematica.schematic.placement.SchematicPlacement;
import fi.dy.masa.litematica.schematic.verifier.SchematicVerifier.MismatchRenderPos;
import fi.dy.masa.litematica.schematic.verifier.SchematicVerifier.MismatchType;
import fi.dy.masa.malilib.util.position.IntBoundingBox;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.gizmos.Gizmos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** What the active zone limits: the count, the schematic render, the verifier, ray traces, the zone gizmo. */
class ZoneScopeTest {
    @TempDir static Path dir;
    static Minecraft mc;
    static SchematicPlacement placement;
    /**
     * The same singleton the mod uses, so splitting and cycling here change the state the clip
     * helpers read.
     */
    static final ZoneManager zones = ZoneManager.getInstance();

    @BeforeAll
    static void start() {
        mc = TestClient.start(dir);
        new LayerListClient().onInitializeClient();
        LayerListConfigs.ZF_ENABLED.setBooleanValue(true);
        // A 40 x 1 x 4 floor at y 64: stone at x 0..4, dirt beyond. A 2 x 1 x 1 grid gives zones
        // x 0..19 (chunks 0, 1) and x 20..39 (chunk 1, 2).
        Map<BlockPos, BlockState> blocks = new HashMap<>();
        for (int x = 0; x < 40; x++) for (int z = 0; z < 4; z++)
            blocks.put(new BlockPos(x, 0, z), (x < 5 ? Blocks.STONE : Blocks.DIRT).defaultBlockState());
        placement = DataManager.getSchematicPlacementManager().addPlacement("floor", new BlockPos(0, 64, 0), blocks);
        mc.player.setPos(0.5, 80, 0.5);
        tick();
    }

    @BeforeEach
    void split() {
        zones.splitGrid(placement, 2, 1, 1);
        for (int i = 0; i < 45; i++) tick(); // any transition times out
    }

    static void tick() {
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(mc);
    }

    @Test
    void countCoversOnlyTheActiveZone() {
        for (int i = 0; i < 5; i++) tick();
        // The active zone x 0..19 spans 20 columns by 4 rows in one layer, so 20 * 4 = 80 blocks,
        // half of the 160 in the whole floor. The five extra ticks give the count time to settle.
        assertEquals(80, LayerListApi.getBlocksTotal());
    }

    @Test
    void renderBoxIsNarrowedToTheZone() {
        // The chunk box at x 0..15 first goes through the layer range, then the clip keeps only
        // its overlap with the zone: x 0..15 lies inside 0..19, y shrinks to the floor layer 64
        // and z to the floor's 0..3.
        IntBoundingBox clamped = DataManager.getRenderLayerRange().getClampedRenderBoundingBox(IntBoundingBox.createProper(0, 0, 0, 15, 255, 15));
        assertEquals(IntBoundingBox.createProper(0, 64, 0, 15, 64, 3), ZoneRenderClip.clip(clamped));
        // A box at x 32..47 has no overlap with x 0..19, and the clip returns null for it.
        assertEquals(null, ZoneRenderClip.clip(IntBoundingBox.createProper(32, 0, 0, 47, 255, 15)));
    }

    @Test
    void verifierKeepsOnlyMismatchesInTheZone() {
        // x 3 lies in the active zone x 0..19, and x 25 lies in the other zone.
        MismatchRenderPos in = new MismatchRenderPos(MismatchType.MISSING, new BlockPos(3, 64, 1));
        MismatchRenderPos out = new MismatchRenderPos(MismatchType.MISSING, new BlockPos(25, 64, 1));
        assertEquals(List.of(in), ZoneVerifierClip.clipMismatches(List.of(in, out)));
    }

    @Test
    void rayTraceStepOutsideTheZoneIsDropped() {
        // Both bounds are inclusive: x 19 is the zone's last column and x 20 is the next zone's
        // first.
        assertTrue(ZoneRenderClip.contains(19, 64, 3));
        assertFalse(ZoneRenderClip.contains(20, 64, 3));
    }

    @Test
    void switchingZonesKeepsTheOldOneUntilItsChunksRebuild() {
        zones.cycleZone(+1);
        tick();
        // Chunks 1 and 2 of the new zone are pending: the old zone x 0..19 still renders.
        assertTrue(ZoneRenderClip.contains(3, 64, 1));
        // The new zone x 20..39 covers chunks 20 >> 4 = 1 to 39 >> 4 = 2. Only once both have
        // rebuilt and a tick has passed does the clip switch to the new zone.
        ZoneRenderClip.onChunkRebuilt(1, 0);
        ZoneRenderClip.onChunkRebuilt(2, 0);
        tick();
        assertFalse(ZoneRenderClip.contains(3, 64, 1));
        assertTrue(ZoneRenderClip.contains(25, 64, 1));
    }

    @Test
    void rendererSubmitsTheActiveZoneBox() {
        Gizmos.clear();
        LevelRenderEvents.BEFORE_GIZMOS.invoker().beforeGizmos(new LevelRenderContext() {});
        // The zone holds blocks x 0..19, y 64 and z 0..3, so its box runs to the far faces at 20,
        // 65 and 4, grown by 0.01 on each side. Any submitted shape with these exact bounds
        // passes.
        AABB expected = new AABB(0, 64, 0, 20, 65, 4).inflate(0.01);
        assertTrue(Gizmos.submitted().stream().anyMatch(g -> g.shape().getFirst() instanceof AABB a
                && a.minX == expected.minX && a.minY == expected.minY && a.minZ == expected.minZ
                && a.maxX == expected.maxX && a.maxY == expected.maxY && a.maxZ == expected.maxZ));
    }
}
