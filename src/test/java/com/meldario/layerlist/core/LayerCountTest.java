/*
 * Checks the material counts LayerCountManager builds from a schematic placement against the
 * blocks in the client level. Each test sets up a three-row house placement at y 64 with some
 * blocks placed. It then changes the world, the layer range or the config, ticks the manager, and
 * reads its entries as text rows. The manager is a singleton shared across tests, so teardown
 * clears the placements, the layer range, the touched configs and the manager itself; options
 * teardown skips are restored in finally blocks. A recount happens on markDirty or after the
 * refresh interval, and the tests tick accordingly.
 */
package com.meldario.layerlist.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.meldario.layerlist.TestClient;
import com.meldario.layerlist.config.LayerListConfigs;

import fi.dy.masa.litematica.data.DataManager;
import fi.dy.masa.litematica.materials.MaterialListEntry;
import fi.dy.masa.litematica.schematic.placement.SchematicPlacement;
import fi.dy.masa.malilib.util.LayerMode;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BannerBlockEntity;
import net.minecraft.world.level.block.entity.BannerPattern;
import net.minecraft.world.level.block.entity.BannerPatternLayers;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Counting through LayerCountManager.onClientTick, as the END_CLIENT_TICK handler runs it. */
class LayerCountTest {
    /**
     * World position of the schematic's (0,0,0); schematic y 0, 1 and 2 become layers 64, 65 and
     * 66.
     */
    static final BlockPos ORIGIN = new BlockPos(0, 64, 0);

    @TempDir Path dir;
    Minecraft mc;

    @BeforeEach
    void setUp() {
        mc = TestClient.start(dir);
        // Row y=64: 4 stone (all placed); y=65: 3 planks (2 placed, 1 cobblestone); y=66: 2 glass (none placed).
        Map<BlockPos, BlockState> blocks = new HashMap<>();
        for (int x = 0; x < 4; x++) {
            blocks.put(new BlockPos(x, 0, 0), Blocks.STONE.defaultBlockState());
            // Places the matching world block for every stone, using at() to move it to world
            // coordinates.
            mc.level.setBlockAndUpdate(at(x, 0), Blocks.STONE.defaultBlockState());
        }
        for (int x = 0; x < 3; x++) {
            blocks.put(new BlockPos(x, 1, 0), Blocks.OAK_PLANKS.defaultBlockState());
            // x 2 of the planks row gets cobblestone, a wrong block rather than an empty spot.
            mc.level.setBlockAndUpdate(at(x, 1), (x < 2 ? Blocks.OAK_PLANKS : Blocks.COBBLESTONE).defaultBlockState());
        }
        for (int x = 0; x < 2; x++) {
            blocks.put(new BlockPos(x, 2, 0), Blocks.GLASS.defaultBlockState());
        }
        DataManager.getSchematicPlacementManager().addPlacement("house", ORIGIN, blocks);
        // Off, so rows with nothing missing, such as the fully placed stone, still appear.
        LayerListConfigs.ONLY_MISSING.setBooleanValue(false);
    }

    @AfterEach
    void tearDown() {
        // Clears the shared state this test left, so the next setUp starts from one placement and
        // the full layer range.
        DataManager.getSchematicPlacementManager().clear();
        DataManager.getRenderLayerRange().setLayerMode(LayerMode.ALL);
        LayerListConfigs.ONLY_MISSING.resetToDefault();
        LayerListConfigs.SHORTFALL_ONLY_MISSING.resetToDefault();
        LayerListConfigs.REFRESH_INTERVAL.resetToDefault();
        // The manager is cleared last, after the inputs it counts from are back to their defaults.
        LayerCountManager.getInstance().reset();
    }

    /**
     * Turns a schematic-relative offset into a world position; for example, at(2, 1) is (2, 65,
     * 0).
     */
    static BlockPos at(int x, int y) {
        return new BlockPos(ORIGIN.getX() + x, ORIGIN.getY() + y, ORIGIN.getZ());
    }

    void ticks(int n) {
        for (int i = 0; i < n; i++) {
            LayerCountManager.getInstance().onClientTick(mc);
        }
    }

    /** "name total/missing/mismatch" per entry, in list order. */
    static List<String> rows() {
        List<String> out = new ArrayList<>();
        for (MaterialListEntry e : LayerCountManager.getInstance().getEntries()) {
            // Each row joins the item's label with its total, missing and mismatched counts, for
            // example Oak Planks 3/0/1.
            out.add(DataItems.label(e.getStack()) + " " + e.getCountTotal() + "/" + e.getCountMissing()
                    + "/" + e.getCountMismatched());
        }
        return out;
    }

    @Test
    void countsTotalMissingAndWrongBlocksPerMaterial() {
        // Two ticks give a finished count; every test reads results only after at least that many.
        ticks(2);
        LayerCountManager m = LayerCountManager.getInstance();
        assertTrue(m.hasData());
        // Most missing first; the cobblestone is a wrong block, not a missing one (count only empty spots).
        assertEquals(List.of("Glass 2/2/0", "Oak Planks 3/0/1", "Stone 4/0/0"), rows());
        // The total is 4 + 3 + 2 = 9, and only the two glass spots are empty.
        assertEquals(9, m.getBlocksTotal());
        assertEquals(2, m.getBlocksMissing());

        // With "count only empty spots" off, the wrong block counts as missing too.
        LayerListConfigs.SHORTFALL_ONLY_MISSING.setBooleanValue(false);
        // Marked dirty so that the change shows after two ticks instead of waiting for the refresh
        // interval.
        m.markDirty();
        ticks(2);
        // Planks now report 1 missing: the cobblestone counts as a shortfall and is still counted
        // as mismatched.
        assertEquals(List.of("Glass 2/2/0", "Oak Planks 3/1/1", "Stone 4/0/0"), rows());
    }

    @Test
    void onlyMissingAndSortByNameShapeTheList() {
        // Stone now lacks 3, planks 1 (the wrong block), glass nothing.
        for (int x = 0; x < 3; x++) {
            // Clears stone at x 0..2, leaving 3 of the 4 missing.
            mc.level.setBlockAndUpdate(at(x, 0), Blocks.AIR.defaultBlockState());
        }
        for (int x = 0; x < 2; x++) {
            // Places both glass, so glass has nothing missing.
            mc.level.setBlockAndUpdate(at(x, 2), Blocks.GLASS.defaultBlockState());
        }
        LayerListConfigs.ONLY_MISSING.setBooleanValue(true);
        LayerListConfigs.SHORTFALL_ONLY_MISSING.setBooleanValue(false);
        ticks(2);
        // Only missing hides the glass; most-missing-first puts stone (3) before planks (1).
        assertEquals(List.of("Stone 4/3/0", "Oak Planks 3/1/1"), rows());

        LayerListConfigs.SORT_BY_NAME.setBooleanValue(true);
        // SORT_BY_NAME is not reset in tearDown, so it is restored here even if the assertion
        // fails.
        try {
            LayerCountManager.getInstance().markDirty();
            ticks(2);
            // By name, Oak Planks sorts before Stone even though it has fewer missing.
            assertEquals(List.of("Oak Planks 3/1/1", "Stone 4/3/0"), rows());
        } finally {
            LayerListConfigs.SORT_BY_NAME.resetToDefault();
        }
    }

    @Test
    void singleLayerRangeNarrowsTheCount() {
        DataManager.getRenderLayerRange().setLayerMode(LayerMode.SINGLE_LAYER);
        // Layer 65 is the planks row, so stone and glass drop out of both the list and the total.
        DataManager.getRenderLayerRange().setLayerSingle(65);
        ticks(2);
        assertEquals(List.of("Oak Planks 3/0/1"), rows());
        assertEquals(3, LayerCountManager.getInstance().getBlocksTotal());
    }

    @Test
    void markDirtyRecountsAtOnceAndTheRefreshIntervalLater() {
        // Fifty ticks between recounts when nothing marks the manager dirty.
        LayerListConfigs.REFRESH_INTERVAL.setIntegerValue(50);
        ticks(2);
        mc.level.setBlockAndUpdate(at(0, 2), Blocks.GLASS.defaultBlockState());
        // A world edit alone does not trigger a recount, so the count still shows 2 missing.
        ticks(2);
        assertEquals(2, LayerCountManager.getInstance().getBlocksMissing());
        LayerCountManager.getInstance().markDirty();
        ticks(2);
        // markDirty recounts on the next ticks: one glass spot is now filled, leaving 1 missing.
        assertEquals(1, LayerCountManager.getInstance().getBlocksMissing());

        // With nothing marked, the count is redone once 50 idle ticks have passed.
        mc.level.setBlockAndUpdate(at(1, 2), Blocks.GLASS.defaultBlockState());
        // 49 ticks are not yet enough for the interval to run out.
        ticks(49);
        assertEquals(1, LayerCountManager.getInstance().getBlocksMissing());
        // Two more ticks pass the 50-tick interval and pick up the second glass.
        ticks(2);
        assertEquals(0, LayerCountManager.getInstance().getBlocksMissing());
    }

    @Test
    void bannersAreCountedPerPatternStack() {
        Holder<BannerPattern> stripe = Holder.direct(new BannerPattern(
                Identifier.withDefaultNamespace("stripe_top"), "block.minecraft.banner.stripe_top"));
        // One blue stripe_top layer; the same layers object is later applied to the world banner.
        BannerPatternLayers layers = new BannerPatternLayers(List.of(new BannerPatternLayers.Layer(stripe, DyeColor.BLUE)));
        Map<BlockPos, BlockState> blocks = new HashMap<>();
        blocks.put(new BlockPos(0, 0, 0), Blocks.RED_BANNER.defaultBlockState());
        blocks.put(new BlockPos(1, 0, 0), Blocks.RED_BANNER.defaultBlockState());
        // An origin at z 8 keeps the flags apart from the house row at z 0.
        BlockPos origin = new BlockPos(0, 64, 8);
        SchematicPlacement flags = DataManager.getSchematicPlacementManager().addPlacement("flags", origin, blocks);
        BannerBlockEntity patterned = new BannerBlockEntity(new BlockPos(1, 0, 0), Blocks.RED_BANNER.defaultBlockState());
        patterned.setPatterns(layers);
        // Only the schematic's banner at x 1 carries the pattern.
        flags.getSchematic().putBlockEntity("flags", new BlockPos(1, 0, 0), patterned);
        // Both placed as red banners, but the patterned one without its pattern.
        mc.level.setBlockAndUpdate(new BlockPos(0, 64, 8), Blocks.RED_BANNER.defaultBlockState());
        mc.level.setBlockAndUpdate(new BlockPos(1, 64, 8), Blocks.RED_BANNER.defaultBlockState());
        DataManager.getRenderLayerRange().setLayerMode(LayerMode.SINGLE_LAYER);
        DataManager.getRenderLayerRange().setLayerSingle(64);
        // Off, so the unpatterned world banner counts as missing as well as mismatched.
        LayerListConfigs.SHORTFALL_ONLY_MISSING.setBooleanValue(false);

        ticks(2);
        List<String> rows = rows();
        // The check uses contains rather than equals, because layer 64 also holds the house's
        // stone row.
        assertTrue(rows.contains("Red Banner 1/0/0"), rows.toString());
        // The patterned banner gets its own row, labelled with a middle dot and its pattern; with
        // no pattern in the world it shows 1 total, 1 missing and 1 mismatched.
        assertTrue(rows.stream().anyMatch(r -> r.startsWith("Red Banner \u00b7 ") && r.endsWith(" 1/1/1")), rows.toString());

        ((BannerBlockEntity) mc.level.getBlockEntity(new BlockPos(1, 64, 8))).setPatterns(layers);
        LayerCountManager.getInstance().markDirty();
        ticks(2);
        assertTrue(rows().stream().anyMatch(r -> r.startsWith("Red Banner \u00b7 ") && r.endsWith(" 1/0/0")), rows().toString());
    }

    @Test
    void pinnedCountStaysOnShowInAnotherDimension() {
        ticks(2);
        List<String> overworld = rows();
        // With the placements cleared, there is nothing to count in the new dimension.
        DataManager.getSchematicPlacementManager().clear();
        mc.joinLevel(new ClientLevel(Level.NETHER));
        // Nothing marks the switch: the refresh interval (20 ticks) recounts, with nothing to count here.
        ticks(20);
        LayerCountManager m = LayerCountManager.getInstance();
        // With nothing counted in the Nether, the manager keeps showing the last overworld count
        // as pinned.
        assertTrue(m.isShowingPinned());
        assertEquals(overworld, rows());
        assertEquals("minecraft:overworld", m.getPinnedDimension());
        // The pin records where the count came from: its dimension id and the placement names.
        assertEquals("house", m.getPinnedPlacements());

        // Turning pinning off and recounting drops the pinned count, so no data remains.
        LayerListConfigs.PIN_ACROSS_DIMENSIONS.setBooleanValue(false);
        try {
            m.markDirty();
            // A single tick after markDirty is enough here.
            ticks(1);
            assertFalse(m.hasData());
        } finally {
            // Restored even if an assertion fails, since tearDown does not reset this option.
            LayerListConfigs.PIN_ACROSS_DIMENSIONS.resetToDefault();
        }
    }
}
