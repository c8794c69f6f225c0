/*
 * Counts the blocks that enabled schematic placements need inside the current render layer or
 * counting scope, compares them with the client world, and publishes the result as a sorted, paged
 * material list. onClientTick drives the work: a changed layer or scope signature, a dirty flag or
 * the refresh interval calls startRecount, which splits each enabled sub-region into per-chunk
 * boxes and queues their chunks. processChunks drains that queue over later ticks within the
 * blocks-per-tick budget, checking loaded chunks block by block and replaying VerifyCache results
 * for unloaded ones, and publishResults turns the running maps into entries once the queue is
 * empty. The last finished count is kept as a Snapshot so it can be shown again from another
 * dimension when nothing there is countable. All state lives in the one shared instance and is
 * touched only from these client-tick and accessor calls.
 */
package com.meldario.layerlist.core;

import com.meldario.layerlist.api.CountScope;
import com.meldario.layerlist.api.LayerListApi;
import com.meldario.layerlist.config.LayerListConfigs;
import com.meldario.layerlist.easyplace.ItemData;
import com.meldario.layerlist.storage.StorageSearch;
import com.google.common.collect.ArrayListMultimap;

import fi.dy.masa.litematica.config.Configs;
import fi.dy.masa.litematica.data.DataManager;
import fi.dy.masa.litematica.materials.MaterialListEntry;
import fi.dy.masa.litematica.materials.MaterialListUtils;
import fi.dy.masa.litematica.schematic.LitematicaSchematic;
import fi.dy.masa.litematica.schematic.container.LitematicaBlockStateContainer;
import fi.dy.masa.litematica.schematic.placement.SchematicPlacement;
import fi.dy.masa.litematica.schematic.placement.SubRegionPlacement;
import fi.dy.masa.litematica.selection.Box;
import fi.dy.masa.litematica.util.PositionUtils;
import fi.dy.masa.litematica.util.SchematicUtils;
import fi.dy.masa.litematica.util.WorldUtils;
import fi.dy.masa.litematica.world.SchematicWorldHandler;
import fi.dy.masa.litematica.world.WorldSchematic;
import fi.dy.masa.malilib.util.LayerMode;
import fi.dy.masa.malilib.util.position.IntBoundingBox;
import fi.dy.masa.malilib.util.position.LayerRange;

import it.unimi.dsi.fastutil.objects.Object2IntMap;
import it.unimi.dsi.fastutil.objects.Object2IntOpenHashMap;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.function.BiConsumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Vec3i;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Counts schematic materials for the current render layer (or counting scope),
 * comparing the schematic against the client world to find missing and
 * mismatched blocks, and builds Litematica {@link MaterialListEntry}s from the
 * result. Chunks are processed over several ticks within a per-tick block budget
 * ({@code blocksPerTick}).
 */
@Environment(EnvType.CLIENT)
public class LayerCountManager
{
    /**
     * The single shared instance; the HUD, the storage search and the tick hook all read and drive
     * this one set of counting state.
     */
    private static final LayerCountManager INSTANCE = new LayerCountManager();

    /**
     * Published list, replaced as a whole by publish or reset; getEntries hands out this same list
     * object.
     */
    private List<MaterialListEntry> entries = Collections.emptyList();
    /**
     * Published sums over both the state-keyed and the data-keyed maps, set in publish.
     */
    private long blocksTotal;
    private long blocksMissing;
    private int unverifiedChunks;   // chunks not loaded this pass
    private int cachedChunks;       // verified in an earlier pass, result cached
    /**
     * True from any publish until reset or a recount with nothing to count blanks the results.
     */
    private boolean hasData;
    /**
     * Zero-based page index; publish and getPageEntries clamp it to the current page count.
     */
    private int page;

    // ---- incremental counting state ----
    private boolean counting;
    /**
     * Per-chunk slices of every region box in the current recount; one chunk can hold several
     * boxes from different placements or regions, and its key set becomes the chunk queue.
     */
    private ArrayListMultimap<ChunkPos, ChunkBox> boxesInChunks = ArrayListMultimap.create();
    /**
     * Chunks still to process; polled from the front in processChunks, and an empty queue while
     * counting means the count is finished.
     */
    private final ArrayDeque<ChunkPos> pendingChunks = new ArrayDeque<>();

    // Counters accumulate in place across ticks; they reset whenever a new
    // recount starts.
    private int unverifiedCounting; // not-loaded-this-pass chunks of the current recount
    private int cachedCounting;     // of those, ones satisfied by the cache

    /**
     * Running sums for the recount in progress, keyed by the schematic state after mirror and
     * rotation; abortCounting clears them, which publish also does once the list is built.
     */
    private Object2IntOpenHashMap<BlockState> countsTotal = new Object2IntOpenHashMap<>();
    private Object2IntOpenHashMap<BlockState> countsMissing = new Object2IntOpenHashMap<>();
    private Object2IntOpenHashMap<BlockState> countsMismatch = new Object2IntOpenHashMap<>();

    // Blocks whose required item carries data, counted per item stack (see DataItems).
    private Object2IntOpenHashMap<DataItems.Key> dataTotal = new Object2IntOpenHashMap<>();
    private Object2IntOpenHashMap<DataItems.Key> dataMissing = new Object2IntOpenHashMap<>();
    private Object2IntOpenHashMap<DataItems.Key> dataMismatch = new Object2IntOpenHashMap<>();
    /**
     * Signature seen on the previous tick; a difference marks the count dirty and aborts any count
     * in progress.
     */
    private String lastRangeSignature = "";
    /**
     * Ticks spent idle since the last recount started or the last publish; it does not advance
     * while a count runs.
     */
    private int idleTicks;
    /**
     * Starts true so the first tick with a world and player starts a recount.
     */
    private boolean dirty = true;

    // ---- per-dimension pin ----
    // The last finished count, shown again while the player is in another
    // dimension with nothing to count (config: pinAcrossDimensions).
    /** One finished count, tagged with the dimension it was counted in. */
    private record Snapshot(Object2IntOpenHashMap<BlockState> total,
                            Object2IntOpenHashMap<BlockState> missing,
                            Object2IntOpenHashMap<BlockState> mismatch,
                            Object2IntOpenHashMap<DataItems.Key> dataTotal,
                            Object2IntOpenHashMap<DataItems.Key> dataMissing,
                            Object2IntOpenHashMap<DataItems.Key> dataMismatch,
                            long blocksTotal, long blocksMissing,
                            String placements, String dimension) { }

    /**
     * Names of the enabled placements seen by the latest recount, in order and without repeats,
     * joined into the snapshot's placements label.
     */
    private final LinkedHashSet<String> placementNames = new LinkedHashSet<>();
    /**
     * Last published count; reset clears it, and so does a recount that has nothing to count and
     * cannot show the pin.
     */
    private Snapshot pinned;
    private boolean showingPinned;

    public static LayerCountManager getInstance()
    {
        return INSTANCE;
    }

    /**
     * Reads the static config flag directly, so a change made elsewhere shows up at once.
     */
    public boolean isHudEnabled()
    {
        return LayerListConfigs.HUD_ENABLED;
    }

    /**
     * Flipping the HUD marks the count dirty so the next idle tick recounts.
     */
    public boolean toggleHud()
    {
        LayerListConfigs.HUD_ENABLED = !LayerListConfigs.HUD_ENABLED;
        this.dirty = true;
        return LayerListConfigs.HUD_ENABLED;
    }

    /**
     * If a count is already running it is not interrupted; it finishes, and because the flag stays
     * set another recount starts on the next tick.
     */
    public void markDirty()
    {
        this.dirty = true;
    }

    public boolean hasData()
    {
        return this.hasData;
    }

    public List<MaterialListEntry> getEntries()
    {
        return this.entries;
    }

    public long getBlocksTotal()
    {
        return this.blocksTotal;
    }

    public long getBlocksMissing()
    {
        return this.blocksMissing;
    }

    public int getUnverifiedChunks()
    {
        return this.unverifiedChunks;
    }

    public int getCachedChunks()
    {
        return this.cachedChunks;
    }

    // ---- per-dimension pin accessors ----
    public boolean isShowingPinned()
    {
        return this.showingPinned;
    }

    public String getPinnedDimension()
    {
        return this.pinned != null ? this.pinned.dimension() : "";
    }

    public String getPinnedPlacements()
    {
        return this.pinned != null ? this.pinned.placements() : "";
    }

    // ---- pagination ----
    public int getPage()
    {
        return this.page;
    }

    /**
     * Page count is a ceiling division: 23 entries at 10 per page give 3 pages, and page 2 covers
     * entries 20 to 22. The page is clamped here too, so a page left over from a longer list still
     * yields the last page; the slice is copied so callers do not hold a view into the published
     * list.
     */
    public List<MaterialListEntry> getPageEntries()
    {
        List<MaterialListEntry> all = this.entries;
        int per = Math.max(1, LayerListConfigs.ITEMS_PER_PAGE.getIntegerValue());
        int pages = Math.max(1, (all.size() + per - 1) / per);
        int page = Math.min(this.page, pages - 1);
        int start = page * per;
        int end = Math.min(start + per, all.size());

        return start < end ? List.copyOf(all.subList(start, end)) : Collections.emptyList();
    }

    /**
     * floorMod wraps both ways: with 3 pages, page 0 scrolled by -1 becomes page 2, and page 2
     * scrolled by +1 becomes page 0.
     */
    public void scrollPage(int direction)
    {
        int per = Math.max(1, LayerListConfigs.ITEMS_PER_PAGE.getIntegerValue());
        int pages = Math.max(1, (this.entries.size() + per - 1) / per);
        this.page = Math.floorMod(this.page + direction, pages);
        this.syncSearchToPage();
    }

    /**
     * Aligns the storage search with what the sidebar shows: in whole-scope
     * mode it follows every entry at once; otherwise it follows the visible
     * page when the config asks for that.
     */
    private void syncSearchToPage()
    {
        // With neither a whole-scope search nor the follow-page option, the storage search is left
        // as it is.
        CountScope scope = LayerListApi.getCountScope();

        if (scope != null && scope.isActive() && scope.searchWholeScope())
        {
            StorageSearch.getInstance().followPage(this.entries);
        }
        else if (LayerListConfigs.SEARCH_FOLLOWS_PAGE.getBooleanValue())
        {
            StorageSearch.getInstance().followPage(this.getPageEntries());
        }
    }

    /**
     * Clears published results, the pin and any count in progress, and marks the state dirty so
     * the next tick with a world starts a fresh recount.
     */
    public void reset()
    {
        this.entries = Collections.emptyList();
        this.hasData = false;
        this.blocksTotal = 0;
        this.blocksMissing = 0;
        this.unverifiedChunks = 0;
        this.cachedChunks = 0;
        this.page = 0;
        this.pinned = null;
        this.showingPinned = false;
        this.abortCounting();
        this.dirty = true;
        this.lastRangeSignature = "";
        // Persist what this session verified.
        VerifyCache.getInstance().save(true);
    }

    /**
     * Drops the queue, the chunk boxes and the running sums but keeps the published entries, so
     * the HUD keeps showing the previous result until a new one is published.
     */
    private void abortCounting()
    {
        this.counting = false;
        this.pendingChunks.clear();
        this.boxesInChunks.clear();
        this.unverifiedCounting = 0;
        this.cachedCounting = 0;
        this.countsTotal.clear();
        this.countsMissing.clear();
        this.countsMismatch.clear();
        this.dataTotal.clear();
        this.dataMissing.clear();
        this.dataMismatch.clear();
    }

    /**
     * Order matters: the world check first, then the signature check so a stale count is aborted
     * before it can advance, then either one step of the running count or the idle check for a new
     * one.
     */
    public void onClientTick(Minecraft mc)
    {
        if (mc.level == null || mc.player == null)
        {
            // Reset only runs when there is something to clear (results or a count in progress),
            // so the verification cache is not saved on every tick without a world.
            if (this.hasData || this.counting)
            {
                this.reset();
            }

            return;
        }

        String sig = getRangeSignature();

        // A changed layer or scope would leave partial sums covering two different ranges, so the
        // count is aborted; with counting now false and dirty set, startRecount runs later in this
        // same tick.
        if (sig.equals(this.lastRangeSignature) == false)
        {
            this.lastRangeSignature = sig;
            this.dirty = true;

            if (this.counting)
            {
                this.abortCounting();
            }
        }

        // While counting, each tick only advances the count; idle ticks and new recounts wait
        // until it publishes.
        if (this.counting)
        {
            this.processChunks(mc);
            return;
        }

        ++this.idleTicks;

        // After a publish idleTicks is 0, so with an interval of 20 the twentieth idle tick starts
        // the next recount.
        if (this.dirty || this.idleTicks >= LayerListConfigs.REFRESH_INTERVAL.getIntegerValue())
        {
            this.startRecount(mc);
        }
    }

    /**
     * A change in any part of the returned string triggers a recount, and startRecount also uses
     * it as the start of the verification cache key.
     */
    private static String getRangeSignature()
    {
        // A counting scope joins the signature so a scope change recounts at once.
        CountScope scope = LayerListApi.getCountScope();

        if (scope != null && scope.isActive())
        {
            // The layer part is added only when the scope applies the layer range, so moving the
            // layer does not recount a scope that ignores it.
            return "scope:" + scope.getSignature() +
                   (scope.applyLayerRange() ? "+" + getLayerSignature() : "");
        }

        return getLayerSignature();
    }

    /**
     * Joins layer mode ordinal, axis ordinal and both boundaries: ordinals 2 and 1 with boundaries
     * 64 and 70 give "2:1:64:70".
     */
    private static String getLayerSignature()
    {
        LayerRange range = DataManager.getRenderLayerRange();

        return range.getLayerMode().ordinal() + ":" + range.getAxis().ordinal() + ":" +
               range.getMinLayerBoundary() + ":" + range.getMaxLayerBoundary();
    }

    /**
     * Builds the per-chunk boxes and the cache key for the new count and queues the chunks; it
     * leaves counting false when there is nothing to count.
     */
    private void startRecount(Minecraft mc)
    {
        this.dirty = false;
        this.idleTicks = 0;
        CountScope scope = LayerListApi.getCountScope();
        boolean scopeActive = scope != null && scope.isActive();
        List<Box> scopeBoxes = scopeActive ? scope.getBoxes() : List.of();
        // Clears any partial sums before the new boxes are collected, since the counters
        // accumulate in place.
        this.abortCounting();
        this.placementNames.clear();
        LayerRange range = DataManager.getRenderLayerRange();
        // Restrict to the render layer only when it is a real restriction: the
        // scope may opt out (applyLayerRange=false), and an ALL layer mode
        // needs no clamp either way.
        boolean useLayers = (false == scopeActive || scope.applyLayerRange()) &&
                            range.getLayerMode() != LayerMode.ALL;
        // The cache key starts with the range signature, so cached chunk results replay only under
        // the same layer or scope and the same regions and boxes.
        StringBuilder cacheSig = new StringBuilder(this.lastRangeSignature);
        // The state-ignore toggle changes which states match, so it is part of
        // any verification that gets cached under this signature.
        cacheSig.append('|').append(Configs.Generic.MATERIAL_LIST_IGNORE_STATE.getBooleanValue());

        for (SchematicPlacement placement : DataManager.getSchematicPlacementManager().getAllSchematicsPlacements())
        {
            if (placement.isEnabled() == false)
            {
                continue;
            }

            // The name is recorded even if none of its regions later yields a box in range.
            this.placementNames.add(placement.getName());

            LitematicaSchematic schematic = placement.getSchematic();
            // Maps each enabled sub-region name to its box in world coordinates.
            var iter = placement.getSubRegionBoxes(SubRegionPlacement.RequiredEnabled.PLACEMENT_ENABLED).entrySet().iterator();

            while (iter.hasNext())
            {
                var entry = iter.next();
                String regionName = entry.getKey();
                LitematicaBlockStateContainer container = schematic.getSubRegionContainer(regionName);
                SubRegionPlacement subRegion = placement.getRelativeSubRegionPlacement(regionName);

                // A region without a block container or relative placement cannot be mapped into
                // the schematic and is skipped.
                if (container == null || subRegion == null)
                {
                    continue;
                }

                // In a counting scope only the intersection with the scope's World
                // boxes counts, so the HUD shows exactly what an operation would
                // touch.
                List<Box> worldBoxes = scopeActive ?
                    intersectWithScope(entry.getValue(), scopeBoxes, regionName) :
                    List.of(entry.getValue());

                // A region the scope does not touch adds nothing, not even its entry in the cache
                // key.
                if (worldBoxes.isEmpty())
                {
                    continue;
                }

                cacheSig.append('|').append(placement.getName()).append(':').append(regionName);

                // Append the World-space boxes themselves, not just a count:
                // equal total volume in two different positions is otherwise
                // indistinguishable and would replay the wrong cached counts.
                for (Box worldBox : worldBoxes)
                {
                    cacheSig.append(':').append(worldBox.getPos1()).append('>').append(worldBox.getPos2());
                }

                // Bundles what the world-to-container mapping needs, so each chunk slice can find
                // its region again later.
                RegionRef region = new RegionRef(placement, subRegion, schematic, regionName, container);
                // PositionUtils splits the boxes into per-chunk slices and calls this collector
                // with each chunk and its slice.
                BiConsumer<ChunkPos, IntBoundingBox> collector = (pos, box) ->
                {
                    this.clampAndAddBox(pos, box, region);
                };

                if (useLayers)
                {
                    PositionUtils.getLayerRangeClampedPerChunkBoxes(worldBoxes, range, collector);
                }
                else
                {
                    PositionUtils.getPerChunkBoxes(worldBoxes, collector);
                }
            }
        }

        // Reached when no enabled region yields a box, for example when the layer lies outside
        // every region or the scope misses them all.
        if (this.boxesInChunks.isEmpty())
        {
            // Nothing to count here: when that option is on and the pinned count
            // is from another dimension, keep showing it. Otherwise blank the HUD.
            if (this.publishPinned(mc))
            {
                return;
            }

            // The pin is dropped as well, so it does not reappear later from another dimension.
            this.pinned = null;
            this.showingPinned = false;
            this.entries = Collections.emptyList();
            this.hasData = false;
            this.blocksTotal = 0;
            this.blocksMissing = 0;
            this.unverifiedChunks = 0;
            this.cachedChunks = 0;
            this.syncSearchToPage(); // empty layer: re-scope search to nothing
            return;
        }

        // Prepare the verification cache for this exact configuration.
        VerifyCache.getInstance().ensure(mc, cacheSig.toString());

        // Each chunk with at least one box is queued once, in the key set's iteration order.
        this.pendingChunks.addAll(this.boxesInChunks.keySet());
        this.counting = true;
    }

    /**
     * Intersects one sub-region box with the scope's World-space boxes,
     * returning the overlaps as boxes of the same coordinate kind as the input
     * so they can be fed through the ordinary per-block counting path.
     */
    private static List<Box> intersectWithScope(Box regionBox, List<Box> scopeBoxes, String regionName)
    {
        // A box with an unset corner cannot overlap anything.
        if (regionBox.getPos1() == null || regionBox.getPos2() == null)
        {
            return Collections.emptyList();
        }

        // Corners may come in any order, so both boxes are normalised to min and max corners
        // first.
        BlockPos rMin = PositionUtils.getMinCorner(regionBox.getPos1(), regionBox.getPos2());
        BlockPos rMax = PositionUtils.getMaxCorner(regionBox.getPos1(), regionBox.getPos2());
        List<Box> out = new ArrayList<>();

        for (Box scopeBox : scopeBoxes)
        {
            if (scopeBox.getPos1() == null || scopeBox.getPos2() == null)
            {
                continue;
            }

            BlockPos sMin = PositionUtils.getMinCorner(scopeBox.getPos1(), scopeBox.getPos2());
            BlockPos sMax = PositionUtils.getMaxCorner(scopeBox.getPos1(), scopeBox.getPos2());
            // Overlap on each axis is from the larger minimum to the smaller maximum: region x
            // 0..15 with scope x 10..30 gives 10..15, while region x 0..5 gives minX 10 above maxX
            // 5, so that scope box adds nothing.
            int minX = Math.max(rMin.getX(), sMin.getX());
            int minY = Math.max(rMin.getY(), sMin.getY());
            int minZ = Math.max(rMin.getZ(), sMin.getZ());
            int maxX = Math.min(rMax.getX(), sMax.getX());
            int maxY = Math.min(rMax.getY(), sMax.getY());
            int maxZ = Math.min(rMax.getZ(), sMax.getZ());

            // Inclusive intersection test.
            if (minX <= maxX && minY <= maxY && minZ <= maxZ)
            {
                // The region name is kept so the overlap box is tied to the same sub-region as the
                // input.
                out.add(new Box(new BlockPos(minX, minY, minZ),
                                new BlockPos(maxX, maxY, maxZ), regionName));
            }
        }

        return out;
    }

    /**
     * Called once per chunk slice by the PositionUtils collector; slices that fall wholly outside
     * the world height range are dropped.
     */
    private void clampAndAddBox(ChunkPos pos, IntBoundingBox box, RegionRef region)
    {
        Minecraft mc = Minecraft.getInstance();

        if (mc.level == null)
        {
            return;
        }

        box = PositionUtils.clampBoxToWorldHeightRange(box, mc.level);

        if (box != null)
        {
            this.boxesInChunks.put(pos, new ChunkBox(box, region));
        }
    }

    /**
     * Works through queued chunks until the block budget runs out, then publishes once the queue
     * is empty; the layer range, scope and options are read again on every call.
     */
    private void processChunks(Minecraft mc)
    {
        // Without a world nothing can be compared, so the partial count is discarded and counting
        // stops.
        if (mc.level == null)
        {
            this.abortCounting();
            return;
        }

        // Re-read the scope each tick, the way the layer mode is re-read.
        CountScope scope = LayerListApi.getCountScope();

        // Clamp to the render layer only when it restricts and the scope applies it.
        LayerRange range = DataManager.getRenderLayerRange();
        // True means no layer clamp is applied below: either the layer mode is ALL or an active
        // scope opts out of the layer range.
        boolean rangeAll = range.getLayerMode() == LayerMode.ALL ||
                           (scope != null && scope.isActive() && scope.applyLayerRange() == false);
        boolean ignoreState = Configs.Generic.MATERIAL_LIST_IGNORE_STATE.getBooleanValue();
        boolean onlyEmpty = LayerListConfigs.SHORTFALL_ONLY_MISSING.getBooleanValue();

        Direction.Axis axis = range.getAxis();
        BlockPos.MutableBlockPos posMutable = new BlockPos.MutableBlockPos();
        // The budget is checked only between chunks, so a started chunk is always finished and a
        // tick can overshoot: with 1000 left, a chunk of 16 by 10 by 16 blocks still runs in full
        // and leaves -1560.
        long budget = LayerListConfigs.BLOCKS_PER_TICK.getIntegerValue();
        VerifyCache cache = VerifyCache.getInstance();
        WorldSchematic schematicWorld = SchematicWorldHandler.getSchematicWorld();

        // A chunk's boxes, sums and cache entry are handled within one pass of this loop, so a
        // chunk is never split across ticks.
        while (budget > 0 && this.pendingChunks.isEmpty() == false)
        {
            ChunkPos chunkPos = this.pendingChunks.poll();
            long chunkKey = chunkKey(chunkPos);

            // A chunk can only be checked while it is loaded on the client.
            // Otherwise its cached result is used, or, without one, every
            // block in it counts as missing.
            boolean verified = WorldUtils.isClientChunkLoaded(mc.level, chunkPos.x(), chunkPos.z());
            // The cache is consulted only for chunks not loaded now; a loaded chunk is always
            // checked again and its cache entry replaced.
            VerifyCache.ChunkCounts replay = verified ? null : cache.get(chunkKey);

            if (verified == false)
            {
                if (replay != null)
                {
                    ++this.cachedCounting;
                }
                else
                {
                    ++this.unverifiedCounting;
                }
            }

            // Per-chunk results, created only for loaded chunks.
            Object2IntOpenHashMap<BlockState> chunkMissing = verified ? new Object2IntOpenHashMap<>() : null;
            Object2IntOpenHashMap<BlockState> chunkMismatch = verified ? new Object2IntOpenHashMap<>() : null;
            Object2IntOpenHashMap<DataItems.Key> chunkMissingData =
                verified ? new Object2IntOpenHashMap<>() : null;
            Object2IntOpenHashMap<DataItems.Key> chunkMismatchData =
                verified ? new Object2IntOpenHashMap<>() : null;
            // Block-state counts of the data-keyed blocks, merged into the
            // chunk's cached result.
            Object2IntOpenHashMap<BlockState> foldMissing = verified ? new Object2IntOpenHashMap<>() : null;
            Object2IntOpenHashMap<BlockState> foldMismatch = verified ? new Object2IntOpenHashMap<>() : null;

            for (ChunkBox chunkBox : this.boxesInChunks.get(chunkPos))
            {
                IntBoundingBox bb = chunkBox.box();
                RegionRef region = chunkBox.region();

                // Only the axis of the layer range is clamped: with axis Y and layers 64..66, a
                // box spanning y 0..255 shrinks to 64..66 while x and z keep their full extent.
                int startX = rangeAll == false && axis == Direction.Axis.X ? Math.max(bb.minX(), range.getMinLayerBoundary()) : bb.minX();
                int startY = rangeAll == false && axis == Direction.Axis.Y ? Math.max(bb.minY(), range.getMinLayerBoundary()) : bb.minY();
                int startZ = rangeAll == false && axis == Direction.Axis.Z ? Math.max(bb.minZ(), range.getMinLayerBoundary()) : bb.minZ();
                int endX = rangeAll == false && axis == Direction.Axis.X ? Math.min(bb.maxX(), range.getMaxLayerBoundary()) : bb.maxX();
                int endY = rangeAll == false && axis == Direction.Axis.Y ? Math.min(bb.maxY(), range.getMaxLayerBoundary()) : bb.maxY();
                int endZ = rangeAll == false && axis == Direction.Axis.Z ? Math.min(bb.maxZ(), range.getMaxLayerBoundary()) : bb.maxZ();

                // A box wholly outside the layer is skipped and costs nothing from the budget.
                if (startX > endX || startY > endY || startZ > endZ)
                {
                    continue;
                }

                // base is the container position of the box's start corner; every other position
                // is derived from it by fixed per-axis steps.
                posMutable.set(startX, startY, startZ);
                BlockPos base = SchematicUtils.getSchematicContainerPositionFromWorldPosition(
                    posMutable, region.schematic(), region.regionName(), region.placement(),
                    region.subRegion(), region.container());

                if (base == null)
                {
                    continue;
                }

                // Per-axis linear container steps, covering rotation/mirror.
                int stepXx = 0;
                int stepXz = 0;
                int stepZx = 0;
                int stepZz = 0;
                int stepYy = 1;

                // Steps are found by mapping the neighbour one block further along each world
                // axis; under a 90 degree rotation one block along world X can move along
                // container Z instead, giving stepXx 0 and stepXz of plus or minus one. An axis
                // one block wide keeps its default, which is never multiplied by anything but
                // zero.
                if (endX > startX)
                {
                    posMutable.set(startX + 1, startY, startZ);
                    BlockPos p = SchematicUtils.getSchematicContainerPositionFromWorldPosition(
                        posMutable, region.schematic(), region.regionName(), region.placement(),
                        region.subRegion(), region.container());

                    // If a neighbour cannot be mapped, the whole box is skipped and its volume is
                    // not charged to the budget.
                    if (p == null)
                    {
                        continue;
                    }

                    stepXx = p.getX() - base.getX();
                    stepXz = p.getZ() - base.getZ();
                }

                if (endZ > startZ)
                {
                    posMutable.set(startX, startY, startZ + 1);
                    BlockPos p = SchematicUtils.getSchematicContainerPositionFromWorldPosition(
                        posMutable, region.schematic(), region.regionName(), region.placement(),
                        region.subRegion(), region.container());

                    if (p == null)
                    {
                        continue;
                    }

                    stepZx = p.getX() - base.getX();
                    stepZz = p.getZ() - base.getZ();
                }

                if (endY > startY)
                {
                    posMutable.set(startX, startY + 1, startZ);
                    BlockPos p = SchematicUtils.getSchematicContainerPositionFromWorldPosition(
                        posMutable, region.schematic(), region.regionName(), region.placement(),
                        region.subRegion(), region.container());

                    if (p == null)
                    {
                        continue;
                    }

                    stepYy = p.getY() - base.getY();
                }

                // The schematic state is transformed the same way for every block in the box: main
                // mirror, then sub-region mirror, then the combined rotation.
                Rotation mainRotation = region.placement().getRotation();
                Rotation rotationCombined = mainRotation.getRotated(region.subRegion().getRotation());
                Mirror mirrorMain = region.placement().getMirror();
                Mirror mirrorSub = region.subRegion().getMirror();

                // Under a 90 degree main rotation the sub-region mirror axis swaps.
                if (mirrorSub != Mirror.NONE &&
                    (mainRotation == Rotation.CLOCKWISE_90 || mainRotation == Rotation.COUNTERCLOCKWISE_90))
                {
                    mirrorSub = mirrorSub == Mirror.FRONT_BACK ? Mirror.LEFT_RIGHT : Mirror.FRONT_BACK;
                }

                Vec3i containerSize = region.container().getSize();
                int sizeX = containerSize.getX();
                int sizeY = containerSize.getY();
                int sizeZ = containerSize.getZ();

                for (int y = startY; y <= endY; ++y)
                {
                    // With the Y step found above, container Y follows linearly from the world
                    // offset.
                    int containerY = base.getY() + (y - startY) * stepYy;

                    // Positions whose mapping falls outside the container are skipped; for Y this
                    // drops a whole layer at once.
                    if (containerY < 0 || containerY >= sizeY)
                    {
                        continue;
                    }

                    for (int z = startZ; z <= endZ; ++z)
                    {
                        for (int x = startX; x <= endX; ++x)
                        {
                            // For example, with base (3, 0, 5), stepXx 0, stepXz 1, stepZx -1 and
                            // stepZz 0, the block two along world X and one along world Z maps to
                            // container X 3 - 1 = 2 and Z 5 + 2 = 7.
                            int containerX = base.getX() + (x - startX) * stepXx + (z - startZ) * stepZx;
                            int containerZ = base.getZ() + (x - startX) * stepXz + (z - startZ) * stepZz;

                            if (containerX < 0 || containerX >= sizeX || containerZ < 0 || containerZ >= sizeZ)
                            {
                                continue;
                            }

                            BlockState stateSchematic = region.container().get(containerX, containerY, containerZ);

                            // Air and structure void ask for no block, so they count neither
                            // toward the total nor toward missing.
                            if (stateSchematic.isAir() || stateSchematic.getBlock() == Blocks.STRUCTURE_VOID)
                            {
                                continue;
                            }

                            if (mirrorMain != Mirror.NONE)
                            {
                                stateSchematic = stateSchematic.mirror(mirrorMain);
                            }
                            if (mirrorSub != Mirror.NONE)
                            {
                                stateSchematic = stateSchematic.mirror(mirrorSub);
                            }
                            if (rotationCombined != Rotation.NONE)
                            {
                                stateSchematic = stateSchematic.rotate(rotationCombined);
                            }

                            // In loaded chunks, a block whose required item
                            // carries data is counted by that item stack.
                            DataItems.Key dataKey = null;

                            // Data items are looked up only in loaded chunks; in unloaded chunks
                            // the same block is counted by its state instead.
                            if (verified && ItemData.matters(stateSchematic))
                            {
                                posMutable.set(x, y, z);
                                ItemStack required = ItemData.requiredIfMatters(
                                    schematicWorld, posMutable, stateSchematic);

                                // Only a required stack that carries data gets its own key;
                                // otherwise the block is counted by state as usual.
                                if (required != null && DataItems.hasData(required))
                                {
                                    dataKey = new DataItems.Key(required);
                                }
                            }

                            // Each block lands in exactly one of the two total maps, so
                            // publishResults can add both without counting a block twice.
                            if (dataKey != null)
                            {
                                this.dataTotal.addTo(dataKey, 1);
                            }
                            else
                            {
                                this.countsTotal.addTo(stateSchematic, 1);
                            }

                            if (verified == false)
                            {
                                // A cached chunk supplies its missing counts
                                // after the loop.
                                if (replay == null)
                                {
                                    // An unloaded chunk with no cached result counts every
                                    // required block in it as missing.
                                    this.countsMissing.addTo(stateSchematic, 1);
                                }
                            }
                            else
                            {
                                posMutable.set(x, y, z);
                                // The client block is read at the same world position that was
                                // mapped into the container.
                                BlockState stateClient = mc.level.getBlockState(posMutable);

                                if (dataKey != null)
                                {
                                    // Air is missing; a different state or a
                                    // different required item is a mismatch.
                                    if (stateClient.isAir())
                                    {
                                        chunkMissingData.addTo(dataKey, 1);
                                        foldMissing.addTo(stateSchematic, 1);
                                    }
                                    else if ((stateClient != stateSchematic &&
                                              (false == ignoreState ||
                                               stateClient.getBlock() != stateSchematic.getBlock())) ||
                                             false == ItemData.same(
                                                 ItemData.required(mc.level, posMutable, stateClient), dataKey.sample()))
                                    {
                                        // With the state-ignore option on, stairs facing north
                                        // against stairs facing south are the same block, so they
                                        // count as a mismatch only if their required items differ.
                                        chunkMismatchData.addTo(dataKey, 1);
                                        foldMismatch.addTo(stateSchematic, 1);
                                    }
                                }
                                else if (stateClient.isAir())
                                {
                                    chunkMissing.addTo(stateSchematic, 1);
                                }
                                else if (stateClient != stateSchematic &&
                                         (false == ignoreState || stateClient.getBlock() != stateSchematic.getBlock()))
                                {
                                    // Without the ignore option any state difference is a
                                    // mismatch; with it, only a different block is.
                                    chunkMismatch.addTo(stateSchematic, 1);
                                }
                            }
                        }
                    }
                }

                // Charged per box after the layer clamp, including positions skipped inside the
                // loops: a box of 16 by 3 by 16 costs 768.
                budget -= (long) (endX - startX + 1) * (endY - startY + 1) * (endZ - startZ + 1);
            }

            if (verified)
            {
                // Copies into the accumulators so the per-chunk maps stay
                // intact for the cache below.
                accumulate(this.countsMissing, this.countsMismatch,
                           chunkMissing, chunkMismatch, onlyEmpty);
                accumulate(this.dataMissing, this.dataMismatch,
                           chunkMissingData, chunkMismatchData, onlyEmpty);

                // The cache keeps state-keyed maps with the data-keyed blocks folded in by state,
                // so a later replay of this chunk while unloaded reports them as ordinary states.
                // It stores the raw missing and mismatch split, and the current only-missing
                // option is applied when the entry is replayed.
                cache.put(chunkKey,
                          merged(chunkMissing, foldMissing),
                          merged(chunkMismatch, foldMismatch));
            }
            else if (replay != null)
            {
                // Unloaded chunk with a cached result: replay it.
                accumulate(this.countsMissing, this.countsMismatch,
                           replay.missing(), replay.mismatch(), onlyEmpty);
            }
        }

        // The queue can run empty in the same tick that used up the budget, and publishing happens
        // right away in that case.
        if (this.pendingChunks.isEmpty())
        {
            // All chunks done: publish the counts.
            this.publishResults(mc);
        }
    }

    /**
     * Mismatches are already inside the missing maps unless only-missing mode is on (see
     * accumulate), so blocksMissing follows that option too.
     */
    private void publishResults(Minecraft mc)
    {
        long blocksTotal = 0;
        long blocksMissing = 0;

        for (BlockState state : this.countsTotal.keySet())
        {
            blocksTotal += this.countsTotal.getInt(state);
        }

        for (BlockState state : this.countsMissing.keySet())
        {
            blocksMissing += this.countsMissing.getInt(state);
        }

        for (DataItems.Key key : this.dataTotal.keySet())
        {
            blocksTotal += this.dataTotal.getInt(key);
        }

        for (DataItems.Key key : this.dataMissing.keySet())
        {
            blocksMissing += this.dataMissing.getInt(key);
        }

        List<MaterialListEntry> list = MaterialListUtils.getMaterialList(
            this.countsTotal, this.countsMissing, this.countsMismatch, mc.player);
        // Data-keyed blocks become their own entries beside the state-keyed ones.
        list.addAll(DataItems.entries(this.dataTotal, this.dataMissing, this.dataMismatch, mc.player));

        // The maps are copied because publish ends with abortCounting, which clears the live
        // counters these copies are taken from.
        this.pinned = new Snapshot(new Object2IntOpenHashMap<>(this.countsTotal),
                                   new Object2IntOpenHashMap<>(this.countsMissing),
                                   new Object2IntOpenHashMap<>(this.countsMismatch),
                                   new Object2IntOpenHashMap<>(this.dataTotal),
                                   new Object2IntOpenHashMap<>(this.dataMissing),
                                   new Object2IntOpenHashMap<>(this.dataMismatch),
                                   blocksTotal, blocksMissing,
                                   String.join(", ", this.placementNames), dimensionId(mc));
        // A fresh count replaces any pinned display.
        this.showingPinned = false;

        this.publish(list, blocksTotal, blocksMissing, this.unverifiedCounting, this.cachedCounting);
    }

    /**
     * If per-dimension pinning is on and the pinned count was made in a
     * different dimension than the current one, publish that count (tagged
     * {@code showingPinned}) and return {@code true}; otherwise return
     * {@code false} and leave the caller to clear the HUD.
     */
    private boolean publishPinned(Minecraft mc)
    {
        // Returns true only if a snapshot exists, pinning is enabled and the snapshot's dimension
        // differs from the current one; in its own dimension an empty layer still blanks the HUD.
        Snapshot snap = this.pinned;

        if (snap != null && LayerListConfigs.PIN_ACROSS_DIMENSIONS.getBooleanValue() &&
            snap.dimension().equals(dimensionId(mc)) == false)
        {
            List<MaterialListEntry> list = MaterialListUtils.getMaterialList(
                snap.total(), snap.missing(), snap.mismatch(), mc.player);
            list.addAll(DataItems.entries(snap.dataTotal(), snap.dataMissing(), snap.dataMismatch(), mc.player));

            // The snapshot keeps no chunk statistics, so both chunk counters show zero while the
            // pin is displayed.
            this.publish(list, snap.blocksTotal(), snap.blocksMissing(), 0, 0);
            this.showingPinned = true;

            return true;
        }

        return false;
    }

    /**
     * Returns the empty string without a level, so the comparison in publishPinned always has a
     * string to compare.
     */
    private static String dimensionId(Minecraft mc)
    {
        return mc.level != null ? mc.level.dimension().identifier().toString() : "";
    }

    /**
     * Shared ending for fresh and pinned results: filter, sort, store the totals, clamp the page,
     * end any count in progress, resync the storage search and save the cache.
     */
    private void publish(List<MaterialListEntry> list, long blocksTotal, long blocksMissing,
                         int unverifiedChunks, int cachedChunks)
    {
        if (LayerListConfigs.ONLY_MISSING.getBooleanValue())
        {
            // Filtering runs before sorting and paging, so the page count reflects only the
            // entries left.
            list.removeIf(entry -> entry.getCountMissing() <= 0);
        }

        Comparator<MaterialListEntry> byName = Comparator.comparing(
            entry -> DataItems.label(entry.getStack()));

        if (LayerListConfigs.SORT_BY_NAME.getBooleanValue())
        {
            list.sort(byName);
        }
        else
        {
            // Most missing first, then by label: entries missing 12 and 5 come in that order, and
            // two entries both missing 5 are ordered by label.
            list.sort(Comparator.comparingInt(MaterialListEntry::getCountMissing)
                                .reversed()
                                .thenComparing(byName));
        }

        this.entries = list;
        this.blocksTotal = blocksTotal;
        this.blocksMissing = blocksMissing;
        this.unverifiedChunks = unverifiedChunks;
        this.cachedChunks = cachedChunks;
        this.hasData = true;

        int per = Math.max(1, LayerListConfigs.ITEMS_PER_PAGE.getIntegerValue());
        int pages = Math.max(1, (list.size() + per - 1) / per);
        // The page is kept if it still exists: page 4 with the list shrunk to 12 entries at 10 per
        // page becomes page 1.
        this.page = Math.min(this.page, pages - 1);

        // Also sets counting to false, which hands control back to the idle and refresh checks in
        // onClientTick.
        this.abortCounting();
        this.idleTicks = 0;
        this.syncSearchToPage();
        // save(false) here versus save(true) in reset; the flag's meaning lives in VerifyCache.
        VerifyCache.getInstance().save(false);
    }

    /**
     * Adds one chunk's missing and mismatch maps into the running counters. In
     * the "only missing" mode mismatches go to their own map only; otherwise
     * they also count as missing.
     */
    private static <K> void accumulate(Object2IntOpenHashMap<K> intoMissing,
                                       Object2IntOpenHashMap<K> intoMismatch,
                                       Object2IntOpenHashMap<K> missing,
                                       Object2IntOpenHashMap<K> mismatch,
                                       boolean onlyEmpty)
    {
        // With only-missing off, a chunk with missing {stone: 3} and mismatch {stone: 2} adds 5 to
        // stone in intoMissing and 2 in intoMismatch; with it on, intoMissing gets only 3.
        for (Object2IntMap.Entry<K> entry : missing.object2IntEntrySet())
        {
            intoMissing.addTo(entry.getKey(), entry.getIntValue());
        }

        for (Object2IntMap.Entry<K> entry : mismatch.object2IntEntrySet())
        {
            intoMismatch.addTo(entry.getKey(), entry.getIntValue());

            if (onlyEmpty == false)
            {
                intoMissing.addTo(entry.getKey(), entry.getIntValue());
            }
        }
    }

    /**
     * Returns the base map when there is nothing to add, otherwise a fresh
     * merged copy; the base map is never modified.
     */
    private static Object2IntOpenHashMap<BlockState> merged(Object2IntOpenHashMap<BlockState> base,
                                                            Object2IntOpenHashMap<BlockState> extra)
    {
        // Returning base itself when nothing is added means the cache can hold the same map object
        // as the per-chunk result, which processChunks does not touch after storing it.
        if (extra.isEmpty())
        {
            return base;
        }

        Object2IntOpenHashMap<BlockState> out = new Object2IntOpenHashMap<>(base);

        for (Object2IntMap.Entry<BlockState> entry : extra.object2IntEntrySet())
        {
            out.addTo(entry.getKey(), entry.getIntValue());
        }

        return out;
    }

    private static long chunkKey(ChunkPos pos)
    {
        // Z fills the high 32 bits and X the low 32; the mask stops a negative X from
        // sign-extending over Z, so x = -1, z = 0 gives 0x00000000FFFFFFFF rather than -1.
        return ((long) pos.z() << 32) | (pos.x() & 0xFFFFFFFFL);
    }

    /**
     * Everything needed to map a world position into one sub-region's container and to transform
     * its states.
     */
    private record RegionRef(SchematicPlacement placement, SubRegionPlacement subRegion,
                             LitematicaSchematic schematic, String regionName,
                             LitematicaBlockStateContainer container)
    {
    }

    /**
     * One per-chunk slice of a region box, already clamped to the world height range.
     */
    private record ChunkBox(IntBoundingBox box, RegionRef region)
    {
    }
}
