package com.meldario.layerlist.verify;

import com.meldario.layerlist.api.CountScope;
import com.meldario.layerlist.api.LayerListApi;
import com.meldario.layerlist.config.LayerListConfigs;
import com.meldario.layerlist.shaded.ui.Strings;
import com.meldario.layerlist.util.Chat;

import fi.dy.masa.litematica.data.DataManager;
import fi.dy.masa.litematica.schematic.placement.SchematicPlacement;
import fi.dy.masa.litematica.schematic.placement.SubRegionPlacement;
import fi.dy.masa.litematica.selection.Box;
import fi.dy.masa.litematica.util.PositionUtils;
import fi.dy.masa.litematica.util.WorldUtils;
import fi.dy.masa.litematica.world.SchematicWorldHandler;
import fi.dy.masa.litematica.world.WorldSchematic;
import fi.dy.masa.malilib.util.LayerMode;
import fi.dy.masa.malilib.util.StringUtils;
import fi.dy.masa.malilib.util.position.LayerRange;

import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.ints.IntOpenHashSet;
import it.unimi.dsi.fastutil.longs.Long2ByteMap;
import it.unimi.dsi.fastutil.longs.Long2ByteOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongIterator;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.objects.ObjectIterator;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Build verification: walks the volume of every enabled placement plane by plane under a
 * per-tick block budget, compares the schematic world against the client world and keeps
 * only the mismatching positions, which are then filtered to the displayed layers and the
 * draw range for highlighting.
 */
@Environment(EnvType.CLIENT)
public final class LayerVerifier {

    /**
     * Ordinals are stored as bytes in the found map and mapped back through CATEGORIES, so the
     * order of the constants defines the stored values. Colours are ARGB.
     */
    public enum Category {
        MISSING("missing", 0xFFFF5555),
        WRONG_BLOCK("wrong_block", 0xFFFFA030),
        WRONG_STATE("wrong_state", 0xFFFFE050),
        EXTRA("extra", 0xFF55AAFF);

        private final String key;
        private final int color;

        Category(String key, int color) {
            this.key = key;
            this.color = color;
        }

        public int color() {
            return color;
        }

        public String label() {
            // Plain, colour-free label; the caller adds its own colour so the joined summary
            // line can colour each segment separately.
            return Strings.plain("layerlist.verify." + key);
        }

        public boolean isEnabled() {
            // Each category is toggled by its own verify config.
            return switch (this) {
                case MISSING -> LayerListConfigs.VERIFY_MISSING.getBooleanValue();
                case WRONG_BLOCK -> LayerListConfigs.VERIFY_WRONG_BLOCK.getBooleanValue();
                case WRONG_STATE -> LayerListConfigs.VERIFY_WRONG_STATE.getBooleanValue();
                case EXTRA -> LayerListConfigs.VERIFY_EXTRA.getBooleanValue();
            };
        }
    }

    /** An axis-aligned scan volume in absolute coordinates (intersection of a placement box with the counting scope). */
    public record ScanBox(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
        public int sizeX() {
            // Bounds are inclusive, so a box with min equal to max has size 1.
            return maxX - minX + 1;
        }

        public int sizeY() {
            return maxY - minY + 1;
        }

        public int sizeZ() {
            return maxZ - minZ + 1;
        }
    }

    private static final Category[] CATEGORIES = Category.values();
    /**
     * This is the upper bound on stored mismatching positions. Beyond it, new mismatches are
     * dropped and limitReached is reported.
     */
    private static final int MAX_FOUND = 60_000;
    private static final int RANGE_INTERVAL = 10;
    private static final int RETRY_INTERVAL = 100;
    /**
     * This is the "absent" marker returned by the found map. It lies outside the range of
     * ordinals.
     */
    private static final byte NONE = -1;
    private static final LayerVerifier INSTANCE = new LayerVerifier();

    // (packed pos -> Category ordinal) of every mismatching position found so far.
    private final Long2ByteOpenHashMap found = newMap();
    // Planes that have been fully compared under the current scope + layer axis.
    private final IntOpenHashSet scannedLayers = new IntOpenHashSet();
    // Planes touched while their chunks were unloaded; retried on a slow timer.
    private final IntOpenHashSet incompleteLayers = new IntOpenHashSet();
    // Pending planes, nearest-to-the-player first; queueIndex is the next one to process.
    private final IntArrayList queue = new IntArrayList();
    // Loaded chunks that still need re-evaluating (key = chunkZ << 32 | chunkX).
    private final LongOpenHashSet reloadedChunks = new LongOpenHashSet();
    // The range-filtered, capped per-category draw lists handed to the renderer.
    private final EnumMap<Category, List<BlockPos>> visible = new EnumMap<>(Category.class);
    // Pre-cap per-category counts of the current selection (HUD/chat report the truth).
    private final int[] shown = new int[CATEGORIES.length];

    private boolean enabled;
    private boolean limitReached;
    // Send the summary to chat once the current scan has finished.
    private boolean announceResult;
    private String signature = "";
    private List<ScanBox> volume = List.of();
    private int volumeMin;
    private int volumeMax;
    /**
     * Starting at the int extremes, this equals the slice window with the filter off.
     */
    private int queuedSliceMin = Integer.MIN_VALUE;
    private int queuedSliceMax = Integer.MAX_VALUE;
    // Resume point inside the queue: queueIndex = next plane, then sub-box, then block index.
    private int queueIndex;
    private int planeBoxIndex;
    private long planeIndex;
    private boolean planeIncomplete;
    private int retryTicks = RETRY_INTERVAL;

    private boolean layerFilter;
    private Direction.Axis layerAxis = Direction.Axis.Y;
    private int layerMin = Integer.MIN_VALUE;
    private int layerMax = Integer.MAX_VALUE;

    private boolean rebuildRequested;
    private int rangeTicks;
    private BlockPos lastRenderOrigin = BlockPos.ZERO;

    private LayerVerifier() {
        for (Category category : CATEGORIES) {
            visible.put(category, new ArrayList<>());
        }
    }

    private static Long2ByteOpenHashMap newMap() {
        Long2ByteOpenHashMap map = new Long2ByteOpenHashMap();
        map.defaultReturnValue(NONE);
        return map;
    }

    public static LayerVerifier getInstance() {
        return INSTANCE;
    }

    public boolean isHighlighting() {
        return enabled;
    }

    public boolean isScanning() {
        return queueIndex < queue.size();
    }

    public int getProgressPercent() {
        int total = queue.size();
        // Progress counts queued planes, not positions, so large and small planes weigh the same.
        // An empty queue reads as 100.
        return total > 0 ? queueIndex * 100 / total : 100;
    }

    public int getCount(Category category) {
        return shown[category.ordinal()];
    }

    public Map<Category, List<BlockPos>> getVisible() {
        return visible;
    }

    public boolean isLimitReached() {
        return limitReached;
    }

    public String getSummary() {
        if (!enabled) {
            return Strings.plain("layerlist.verify.off");
        }
        // While the first results are pending, progress is shown instead of a row of zeros.
        if (isScanning() && found.isEmpty()) {
            return StringUtils.translate("layerlist.verify.scanning", getProgressPercent());
        }
        StringBuilder builder = new StringBuilder();
        for (Category category : CATEGORIES) {
            if (!category.isEnabled()) {
                continue;
            }
            if (builder.length() > 0) {
                builder.append(" · ");
            }
            builder.append(category.label()).append(' ').append(getCount(category));
        }
        return builder.length() > 0 ? builder.toString() : Strings.plain("layerlist.verify.no_categories");
    }

    public MutableComponent toggle() {
        if (enabled) {
            stop();
            return Chat.tr("layerlist.message.verify_off", Chat.DIM);
        }
        if (!LayerListConfigs.VERIFY_ENABLED.getBooleanValue()) {
            return Chat.tr("layerlist.message.verify_disabled", Chat.WARN);
        }
        if (SchematicWorldHandler.getSchematicWorld() == null) {
            return Chat.tr("layerlist.message.verify_no_placement", Chat.WARN);
        }
        // An empty volume leaves the mode off. onClientTick never runs with nothing to scan right
        // after a toggle.
        if (scanVolume().isEmpty()) {
            return Chat.tr("layerlist.message.verify_empty", Chat.WARN);
        }
        enabled = true;
        announceResult = true;
        // The layer axis must be current before retarget builds the queue, because axisMin,
        // axisMax and the queue centre all depend on it.
        refreshLayers();
        retarget(currentSignature());
        return Chat.tr("layerlist.message.verify_started", Chat.OK,
            Chat.text(String.valueOf(queuedPositions()), Chat.TEXT));
    }

    public MutableComponent summaryComponent() {
        if (!enabled) {
            return Chat.tr("layerlist.verify.off", Chat.DIM);
        }
        if (isScanning() && found.isEmpty()) {
            return Chat.tr("layerlist.verify.scanning", Chat.TEXT, getProgressPercent());
        }
        List<MutableComponent> parts = new ArrayList<>();
        for (Category category : CATEGORIES) {
            if (!category.isEnabled()) {
                continue;
            }
            int count = getCount(category);
            parts.add(Chat.text(category.label() + " " + count, count > 0 ? category.color() : Chat.DIM));
        }
        if (parts.isEmpty()) {
            return Chat.tr("layerlist.verify.no_categories", Chat.WARN);
        }
        MutableComponent out = Chat.joined(" · ", Chat.DIM, parts);
        if (limitReached) {
            out.append(Chat.text(" — ", Chat.DIM)).append(Chat.tr("layerlist.message.verify_limit", Chat.WARN));
        }
        return out;
    }

    public void stop() {
        // The retry timer and the layer settings are kept. They are re-read or reset on the next
        // start.
        enabled = false;
        limitReached = false;
        announceResult = false;
        signature = "";
        volume = List.of();
        rebuildRequested = false;
        found.clear();
        scannedLayers.clear();
        incompleteLayers.clear();
        queue.clear();
        queueIndex = 0;
        reloadedChunks.clear();
        clearVisible();
    }

    private void clearVisible() {
        for (Category category : CATEGORIES) {
            visible.get(category).clear();
            shown[category.ordinal()] = 0;
        }
    }

    public void onClientTick(Minecraft mc) {
        if (!enabled) {
            return;
        }
        // Losing the level or player, or turning the verify config off, ends the mode entirely
        // instead of pausing it.
        if (mc.level == null || mc.player == null || !LayerListConfigs.VERIFY_ENABLED.getBooleanValue()) {
            stop();
            return;
        }
        // Without a schematic world, drop the cache but keep the mode on; once the world is
        // back the signature no longer matches and the scan restarts.
        if (SchematicWorldHandler.getSchematicWorld() == null) {
            // The cache is dropped once. Later ticks see an empty map and no signature and skip
            // this block, while rebuildRequested clears the drawn markers.
            if (!found.isEmpty() || !signature.isEmpty()) {
                forget();
                signature = "";
                rebuildRequested = true;
            }
        } else {
            // refreshLayers must run before the signature check, so that retarget and refreshQueue
            // work with the new axis.
            boolean axisChanged = refreshLayers();
            String current = currentSignature();
            if (!current.equals(signature)) {
                retarget(current);
            } else if (axisChanged) {
                // Another axis owns different plane indices; nothing scanned carries over.
                scannedLayers.clear();
                incompleteLayers.clear();
                recomputeVolumeBounds();
                refreshQueue(mc);
            } else if (sliceChanged()) {
                // Axis kept but the slice window moved: already scanned planes are skipped,
                // only the planes not yet scanned are queued.
                refreshQueue(mc);
            }
            // Planes touched with their chunks unloaded get re-queued on a slow timer.
            if (incompleteLayers.isEmpty()) {
                retryTicks = RETRY_INTERVAL;
            } else if (--retryTicks <= 0) {
                retryTicks = RETRY_INTERVAL;
                incompleteLayers.clear();
                refreshQueue(mc);
            }
            // Re-evaluate chunks that streamed in; the plane scan only runs on ticks without them.
            if (!processReloadedChunks(mc)) {
                scan(mc);
            }
            // The summary is sent once, after the first queue is exhausted following a toggle.
            if (announceResult && !isScanning()) {
                announce(mc);
            }
        }
        // The draw lists are rebuilt on request, every RANGE_INTERVAL ticks, or whenever the
        // player changes block position, because the range filter depends on the player's
        // position.
        if (rebuildRequested || --rangeTicks <= 0 || !mc.player.blockPosition().equals(lastRenderOrigin)) {
            rangeTicks = RANGE_INTERVAL;
            lastRenderOrigin = mc.player.blockPosition();
            rebuildRequested = false;
            rebuildVisible(mc);
        }
    }

    /** Everything re-keys: the candidate set and every scanned/queued plane bit. */
    private void forget() {
        found.clear();
        scannedLayers.clear();
        incompleteLayers.clear();
        queue.clear();
        queueIndex = 0;
        reloadedChunks.clear();
        planeBoxIndex = 0;
        planeIndex = 0;
        planeIncomplete = false;
    }

    private void retarget(String newSignature) {
        signature = newSignature;
        volume = scanVolume();
        // Definitely stale: these planes were compared under the old placement or scope.
        scannedLayers.clear();
        incompleteLayers.clear();
        limitReached = false;
        rebuildRequested = true;
        reloadedChunks.clear();
        // With no volume, everything is forgotten, including the queue. isScanning then reports
        // false at once.
        if (volume.isEmpty()) {
            forget();
            return;
        }
        // Drop only the candidates outside the new volume; the rest keep their verdict
        // until their plane is scanned again.
        ObjectIterator<Long2ByteMap.Entry> iterator = found.long2ByteEntrySet().fastIterator();
        while (iterator.hasNext()) {
            if (!contains(iterator.next().getLongKey())) {
                iterator.remove();
            }
        }
        recomputeVolumeBounds();
        refreshQueue(Minecraft.getInstance());
    }

    /** Span of all scan boxes along the current layer axis. */
    private void recomputeVolumeBounds() {
        // An empty volume leaves min above max. refreshQueue returns early before using these
        // bounds.
        volumeMin = Integer.MAX_VALUE;
        volumeMax = Integer.MIN_VALUE;
        for (ScanBox box : volume) {
            volumeMin = Math.min(volumeMin, axisMin(box));
            volumeMax = Math.max(volumeMax, axisMax(box));
        }
    }

    /**
     * Rebuilds the plane queue from the volume span, the current slice and the scanned flags.
     * Planes outside the slice are not queued; they are picked up when the slice moves there.
     * Walks outward from the player's plane so the nearest planes resolve first.
     */
    private void refreshQueue(Minecraft mc) {
        queue.clear();
        queueIndex = 0;
        planeBoxIndex = 0;
        planeIndex = 0;
        planeIncomplete = false;
        queuedSliceMin = sliceMin();
        queuedSliceMax = sliceMax();
        if (volume.isEmpty()) {
            return;
        }
        // With the slice filter off, the slice bounds are the int extremes, so the volume span
        // alone decides the range.
        int min = Math.max(sliceMin(), volumeMin);
        int max = Math.min(sliceMax(), volumeMax);
        if (min > max) {
            return;
        }
        // Without a player the walk starts at min. The centre is clamped into [min, max] so the
        // loop bound stays correct.
        int center = mc.player == null ? min : axisOf(mc.player.blockPosition());
        center = Math.max(min, Math.min(max, center));
        // The plane order alternates outward from center. For example, with min 60, max 70 and
        // center 63, the order is 63, 62, 64, 61, 65, 60, 66, 67 … 70; offer drops the values
        // outside the window.
        for (int distance = 0; distance <= Math.max(center - min, max - center); distance++) {
            offer(center - distance, min, max);
            if (distance > 0) {
                offer(center + distance, min, max);
            }
        }
    }

    /** Total position work in the queued scan units (boxes may overlap, so this can over-count). */
    private long queuedPositions() {
        // Only the planes from queueIndex on are counted, so after a retarget this is the
        // remaining work.
        long total = 0;
        for (int i = queueIndex; i < queue.size(); i++) {
            int layer = queue.getInt(i);
            for (ScanBox box : volume) {
                if (layer >= axisMin(box) && layer <= axisMax(box)) {
                    total += planeVolume(box);
                }
            }
        }
        return total;
    }

    // Queues a plane within the bounds unless it is already scanned or waiting for a retry.
    private void offer(int layer, int min, int max) {
        // Both sets are checked, so a plane waiting for a retry is not queued again before the
        // timer clears it.
        if (layer >= min && layer <= max && !scannedLayers.contains(layer) && !incompleteLayers.contains(layer)) {
            queue.add(layer);
        }
    }

    /**
     * Chunk load event: if the chunk overlaps the active volume, queue it for a bounded
     * re-evaluation; {@link #processReloadedChunks} only revisits the planes that have
     * already been scanned.
     */
    public void onChunkLoaded(int chunkX, int chunkZ) {
        // Until a plane has been scanned, rescanChunk would find nothing to revisit, so the event
        // is ignored.
        if (!enabled || scannedLayers.isEmpty()) {
            return;
        }
        int minX = chunkX << 4;
        int minZ = chunkZ << 4;
        for (ScanBox box : volume) {
            // Only X and Z are tested, because a chunk spans the full height. It covers chunkX <<
            // 4 through that value plus 15.
            if (box.minX() <= minX + 15 && box.maxX() >= minX
                && box.minZ() <= minZ + 15 && box.maxZ() >= minZ) {
                // The mask keeps a negative chunkX from sign-extending into the Z half. For
                // example, chunkX -1 fills only the low 32 bits with ones, and (int) key at decode
                // time gives -1 again.
                reloadedChunks.add((long) chunkZ << 32 | chunkX & 0xFFFFFFFFL);
                return;
            }
        }
    }

    /** Re-checks streamed chunks within the per-tick budget; {@code true} when it ran. */
    private boolean processReloadedChunks(Minecraft mc) {
        if (reloadedChunks.isEmpty()) {
            return false;
        }
        WorldSchematic schematicWorld = SchematicWorldHandler.getSchematicWorld();
        if (schematicWorld == null || mc.level == null) {
            reloadedChunks.clear();
            return false;
        }
        long budget = LayerListConfigs.BLOCKS_PER_TICK.getIntegerValue();
        LongIterator iterator = reloadedChunks.iterator();
        // The budget is only checked between chunks. A single chunk is always rescanned whole and
        // may overshoot the remaining budget.
        while (budget > 0 && iterator.hasNext()) {
            long key = iterator.nextLong();
            iterator.remove();
            // The low 32 bits hold chunkX and the high 32 bits hold chunkZ, the reverse of the
            // packing in onChunkLoaded.
            int chunkX = (int) key;
            int chunkZ = (int) (key >> 32);
            // A chunk that unloaded again before its turn is dropped here and not queued again;
            // the plane retry timer covers it.
            if (!WorldUtils.isClientChunkLoaded(mc.level, chunkX, chunkZ)) {
                continue;
            }
            budget -= rescanChunk(mc, schematicWorld, chunkX, chunkZ);
        }
        // This is set whenever the set was non-empty, even if no chunk was actually rescanned.
        rebuildRequested = true;
        return true;
    }

    /** Re-compares every position of one chunk that lies on an already scanned plane; returns the work spent. */
    private long rescanChunk(Minecraft mc, WorldSchematic schematicWorld, int chunkX, int chunkZ) {
        // Starting at 16 charges every chunk some budget even when none of its positions lie on a
        // scanned plane, so a burst of chunk loads is spread over several ticks.
        long checked = 16;
        int chunkMinX = chunkX << 4;
        int chunkMinZ = chunkZ << 4;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (ScanBox box : volume) {
            int x1 = Math.max(box.minX(), chunkMinX);
            int x2 = Math.min(box.maxX(), chunkMinX + 15);
            int z1 = Math.max(box.minZ(), chunkMinZ);
            int z2 = Math.min(box.maxZ(), chunkMinZ + 15);
            if (x1 > x2 || z1 > z2) {
                continue;
            }
            for (int y = box.minY(); y <= box.maxY(); y++) {
                for (int z = z1; z <= z2; z++) {
                    for (int x = x1; x <= x2; x++) {
                        int layer = switch (layerAxis) {
                            case X -> x;
                            case Y -> y;
                            case Z -> z;
                        };
                        // Only planes already marked scanned are revisited. Unscanned planes will
                        // be compared by the plane scan, and incomplete planes by the retry timer.
                        if (!scannedLayers.contains(layer)) {
                            continue;
                        }
                        checked++;
                        pos.set(x, y, z);
                        long key = pos.asLong();
                        Category category = categoryAt(schematicWorld.getBlockState(pos), mc.level.getBlockState(pos));
                        if (category == null) {
                            found.remove(key);
                        } else if (found.size() >= MAX_FOUND && !found.containsKey(key)) {
                            limitReached = true;
                        } else {
                            found.put(key, (byte) category.ordinal());
                        }
                    }
                }
            }
        }
        return checked;
    }

    /** Budget-limited state scan: always resumable, never waits for chunks. */
    private void scan(Minecraft mc) {
        if (queueIndex >= queue.size()) {
            return;
        }
        WorldSchematic schematicWorld = SchematicWorldHandler.getSchematicWorld();
        if (schematicWorld == null || mc.level == null) {
            return;
        }
        long budget = LayerListConfigs.BLOCKS_PER_TICK.getIntegerValue();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        // No real chunk coordinate equals Integer.MIN_VALUE, so the first position of every tick
        // always runs the loaded-chunk lookup.
        int lastChunkX = Integer.MIN_VALUE;
        int lastChunkZ = Integer.MIN_VALUE;
        boolean chunkLoaded = false;
        while (budget > 0 && queueIndex < queue.size()) {
            int layer = queue.getInt(queueIndex);
            while (budget > 0 && planeBoxIndex < volume.size()) {
                ScanBox box = volume.get(planeBoxIndex);
                // A box that does not cross this plane gets a volume of 0. Its inner loop is
                // skipped and planeBoxIndex moves to the next box.
                long planeVolume = layer >= axisMin(box) && layer <= axisMax(box) ? planeVolume(box) : 0;
                while (budget > 0 && planeIndex < planeVolume) {
                    // The index advances before the chunk check, so positions in unloaded chunks
                    // still use budget and the scan keeps moving instead of stalling on them.
                    setPlanePos(pos, box, layer, planeIndex++);
                    budget--;
                    int chunkX = pos.getX() >> 4;
                    int chunkZ = pos.getZ() >> 4;
                    if (chunkX != lastChunkX || chunkZ != lastChunkZ) {
                        lastChunkX = chunkX;
                        lastChunkZ = chunkZ;
                        chunkLoaded = WorldUtils.isClientChunkLoaded(mc.level, chunkX, chunkZ);
                    }
                    if (!chunkLoaded) {
                        planeIncomplete = true; // retried later; never counted as verified
                        continue;
                    }
                    long key = pos.asLong();
                    Category category = categoryAt(schematicWorld.getBlockState(pos), mc.level.getBlockState(pos));
                    if (category == null) {
                        found.remove(key);
                    } else if (found.size() >= MAX_FOUND && !found.containsKey(key)) {
                        limitReached = true;
                    } else {
                        found.put(key, (byte) category.ordinal());
                    }
                }
                // If the budget ran out mid-plane, planeIndex stays below planeVolume and the next
                // tick resumes inside the same box.
                if (planeIndex >= planeVolume) {
                    planeBoxIndex++;
                    planeIndex = 0;
                }
            }
            // A plane is settled only after its last box. If any position on it was unloaded, it
            // goes to incompleteLayers for a retry and is never marked scanned.
            if (planeBoxIndex >= volume.size()) {
                if (planeIncomplete) {
                    incompleteLayers.add(layer);
                } else {
                    scannedLayers.add(layer);
                }
                queueIndex++;
                planeBoxIndex = 0;
                planeIndex = 0;
                planeIncomplete = false;
                rebuildRequested = true;
            }
        }
    }

    private void announce(Minecraft mc) {
        announceResult = false;
        // The summary is built from freshly rebuilt counts, not from counts left over from the
        // last timed rebuild.
        rebuildVisible(mc);
        rebuildRequested = false; // already rebuilt above
        Chat.send(summaryComponent());
    }

    /**
     * Filters the candidate set to the displayed layers and the draw range, capped per
     * category, into the renderer's draw lists. Per-category counts are taken before the
     * range and cap filters, so the HUD/chat report the full numbers.
     */
    private void rebuildVisible(Minecraft mc) {
        // Without a player, the previous draw lists and counts are left as they were.
        if (mc.player == null) {
            return;
        }
        long range = LayerListConfigs.VERIFY_DRAW_RANGE.getIntegerValue();
        // Long arithmetic keeps squared distances from overflowing for large ranges or far-away
        // candidates.
        long rangeSq = range * range;
        int limit = LayerListConfigs.VERIFY_MAX_MARKERS.getIntegerValue();
        BlockPos origin = mc.player.blockPosition();
        int originX = origin.getX();
        int originY = origin.getY();
        int originZ = origin.getZ();
        clearVisible();
        ObjectIterator<Long2ByteMap.Entry> iterator = found.long2ByteEntrySet().fastIterator();
        while (iterator.hasNext()) {
            Long2ByteMap.Entry entry = iterator.next();
            long key = entry.getLongKey();
            int x = BlockPos.getX(key);
            int y = BlockPos.getY(key);
            int z = BlockPos.getZ(key);
            if (!withinLayers(x, y, z)) {
                continue;
            }
            Category category = CATEGORIES[entry.getByteValue()];
            // The count is taken before the enabled, cap and range checks, so the HUD reports
            // every mismatch in the displayed layers.
            shown[category.ordinal()]++;
            if (!category.isEnabled()) {
                continue; // disabled category: counted but never drawn
            }
            List<BlockPos> list = visible.get(category);
            // Once a list is full, later entries of that category are skipped without the distance
            // test. Which ones get drawn then depends on hash map iteration order.
            if (list.size() >= limit) {
                continue;
            }
            long dx = x - originX;
            long dy = y - originY;
            long dz = z - originZ;
            if (dx * dx + dy * dy + dz * dz <= rangeSq) {
                list.add(new BlockPos(x, y, z));
            }
        }
    }

    /**
     * Keeps the candidate set and the live overlay aligned on a single client block change
     * instead of rebuilding everything.
     */
    public void onBlockChanged(BlockPos pos, BlockState newState) {
        if (!enabled) {
            return;
        }
        WorldSchematic schematicWorld = SchematicWorldHandler.getSchematicWorld();
        if (schematicWorld == null) {
            return;
        }
        // The immutable copy is what patchVisible may store in a draw list. A caller's mutable
        // position would otherwise move the marker later.
        BlockPos immutablePos = pos.immutable();
        long key = immutablePos.asLong();
        // Absent keys return NONE, because newMap set it as the default return value. Ordinals run
        // from 0 to 3, so -1 never collides with a real category.
        byte oldOrdinal = found.remove(key);
        Category previous = oldOrdinal == NONE ? null : CATEGORIES[oldOrdinal];
        Category current = null;
        // Outside the volume, the position is only removed and never re-added.
        if (contains(key)) {
            current = categoryAt(schematicWorld.getBlockState(immutablePos), newState);
            // When previous was non-null, its entry was just removed, so putting the key back
            // cannot grow the map beyond MAX_FOUND.
            if (current != null && (found.size() < MAX_FOUND || previous != null)) {
                found.put(key, (byte) current.ordinal());
            }
        }
        // When the category did not change, the counts and lists already match.
        if (previous != current) {
            patchVisible(immutablePos, previous, current);
        }
    }

    /** Whether a packed position lies inside any scan box. */
    private boolean contains(long key) {
        int x = BlockPos.getX(key);
        int y = BlockPos.getY(key);
        int z = BlockPos.getZ(key);
        for (ScanBox box : volume) {
            if (x >= box.minX() && x <= box.maxX()
                && y >= box.minY() && y <= box.maxY()
                && z >= box.minZ() && z <= box.maxZ()) {
                return true;
            }
        }
        return false;
    }

    /** Removes and/or inserts exactly the changed position in every affected render list and count. */
    private void patchVisible(BlockPos pos, @Nullable Category previous, @Nullable Category current) {
        // Positions outside the slice were never counted or drawn, so they are not touched.
        boolean inSlice = withinLayers(pos.getX(), pos.getY(), pos.getZ());
        if (previous != null && inSlice) {
            shown[previous.ordinal()]--;
            // List removal relies on BlockPos equality and is a linear search through the draw
            // list.
            visible.get(previous).remove(pos);
        }
        if (current != null && inSlice) {
            shown[current.ordinal()]++;
            // A disabled category is still counted, as in rebuildVisible.
            if (!current.isEnabled()) {
                return;
            }
            Minecraft mc = Minecraft.getInstance();
            List<BlockPos> list = visible.get(current);
            double range = LayerListConfigs.VERIFY_DRAW_RANGE.getIntegerValue();
            if (mc.player != null
                && list.size() < LayerListConfigs.VERIFY_MAX_MARKERS.getIntegerValue()
                && mc.player.blockPosition().distSqr(pos) <= range * range) {
                list.add(pos);
            }
        }
    }

    /**
     * Re-reads the layer settings and returns whether the layer axis changed. An active
     * counting scope that doesn't apply the layer range disables the render slice filter.
     */
    private boolean refreshLayers() {
        boolean filter = false;
        Direction.Axis axis = layerAxis;
        int min = Integer.MIN_VALUE;
        int max = Integer.MAX_VALUE;
        CountScope scope = LayerListApi.getCountScope();
        // An active scope that does not apply the layer range turns the slice filter off, so the
        // whole volume is queued and drawn.
        boolean ignoreLayers = scope != null && scope.isActive() && !scope.applyLayerRange();
        if (!ignoreLayers) {
            LayerRange layerRange = DataManager.getRenderLayerRange();
            // In LayerMode.ALL the axis keeps its previous value, so turning the filter off does
            // not by itself count as an axis change.
            if (layerRange.getLayerMode() != LayerMode.ALL) {
                filter = true;
                axis = layerRange.getAxis();
                min = layerRange.getMinLayerBoundary();
                max = layerRange.getMaxLayerBoundary();
            }
        }
        boolean axisChanged = axis != layerAxis;
        layerFilter = filter;
        layerAxis = axis;
        layerMin = min;
        layerMax = max;
        return axisChanged;
    }

    /** The active slice window differs from the last queued one. */
    private boolean sliceChanged() {
        return sliceMin() != queuedSliceMin || sliceMax() != queuedSliceMax;
    }

    private int sliceMin() {
        return layerFilter ? layerMin : Integer.MIN_VALUE;
    }

    private int sliceMax() {
        return layerFilter ? layerMax : Integer.MAX_VALUE;
    }

    private boolean withinLayers(int x, int y, int z) {
        if (!layerFilter) {
            return true;
        }
        int value = switch (layerAxis) {
            case X -> x;
            case Y -> y;
            case Z -> z;
        };
        return value >= layerMin && value <= layerMax;
    }

    private int axisOf(BlockPos pos) {
        return switch (layerAxis) {
            case X -> pos.getX();
            case Y -> pos.getY();
            case Z -> pos.getZ();
        };
    }

    private int axisMin(ScanBox box) {
        return switch (layerAxis) {
            case X -> box.minX();
            case Y -> box.minY();
            case Z -> box.minZ();
        };
    }

    private int axisMax(ScanBox box) {
        return switch (layerAxis) {
            case X -> box.maxX();
            case Y -> box.maxY();
            case Z -> box.maxZ();
        };
    }

    /** Number of positions in one (Y,Z), (X,Z), or (X,Y) plane for this slice axis. */
    private long planeVolume(ScanBox box) {
        // The result is long so large boxes don't overflow int. For example, 100000 × 100000 gives
        // 10^10.
        return switch (layerAxis) {
            case X -> (long) box.sizeY() * box.sizeZ();
            case Y -> (long) box.sizeX() * box.sizeZ();
            case Z -> (long) box.sizeX() * box.sizeY();
        };
    }

    /** Allocation-free mapping for the scan's current in-slice index. */
    private void setPlanePos(BlockPos.MutableBlockPos pos, ScanBox box, int layer, long index) {
        // X varies fastest (Y for the X axis), so consecutive indices stay in one chunk column and
        // hit the chunk cache in scan. For example, on the Y axis with sizeX 5, index 12 maps to
        // minX + 2, minZ + 2.
        switch (layerAxis) {
            case X -> pos.set(layer, box.minY() + (int) (index % box.sizeY()),
                box.minZ() + (int) (index / box.sizeY()));
            case Y -> pos.set(box.minX() + (int) (index % box.sizeX()), layer,
                box.minZ() + (int) (index / box.sizeX()));
            case Z -> pos.set(box.minX() + (int) (index % box.sizeX()),
                box.minY() + (int) (index / box.sizeX()), layer);
        }
    }

    /**
     * Classifies a position: extra (block where the schematic has air), missing (air where
     * the schematic has a block), wrong state (same block, other state) or wrong block.
     */
    private static @Nullable Category categoryAt(BlockState schematic, BlockState client) {
        // Air in both worlds is not a mismatch.
        if (schematic.isAir()) {
            return client.isAir() ? null : Category.EXTRA;
        }
        if (client.isAir()) {
            return Category.MISSING;
        }
        if (client == schematic) {
            return null; // interned states: same state is reference-equal in practice
        }
        // Only reached when both states are non-air and not reference-equal, so a matching block
        // here means a differing state.
        return client.getBlock() == schematic.getBlock() ? Category.WRONG_STATE : Category.WRONG_BLOCK;
    }

    /**
     * Identifies the active scope and enabled placements (name, origin, rotation, mirror);
     * a change triggers a retarget. scanVolume applies the scope.
     */
    private static String currentSignature() {
        CountScope scope = LayerListApi.getCountScope();
        // An inactive or absent scope is written as "-". Scope identity comes from its own
        // signature string, and each enabled placement adds its name, origin, rotation and mirror.
        StringBuilder builder = new StringBuilder(scope != null && scope.isActive()
            ? "scope:" + scope.getSignature()
            : "-");
        for (SchematicPlacement placement : enabledPlacements()) {
            builder.append('|').append(placement.getName()).append(placement.getOrigin())
                .append(placement.getRotation()).append(placement.getMirror());
        }
        return builder.toString();
    }

    private static List<SchematicPlacement> enabledPlacements() {
        List<SchematicPlacement> result = new ArrayList<>();
        for (SchematicPlacement placement : DataManager.getSchematicPlacementManager().getAllSchematicsPlacements()) {
            if (placement.isEnabled()) {
                result.add(placement);
            }
        }
        return result;
    }

    /** Scan volume = placement sub-boxes, clipped to the counting scope. */
    private static List<ScanBox> scanVolume() {
        CountScope scope = LayerListApi.getCountScope();
        boolean scopeActive = scope != null && scope.isActive();
        List<Box> scopeBoxes = scopeActive ? scope.getBoxes() : List.of();
        List<ScanBox> result = new ArrayList<>();
        for (SchematicPlacement placement : enabledPlacements()) {
            // Only sub-regions enabled for placement contribute boxes.
            for (Box sub : placement.getSubRegionBoxes(SubRegionPlacement.RequiredEnabled.PLACEMENT_ENABLED).values()) {
                ScanBox region = toScanBox(sub);
                if (region == null) {
                    continue;
                }
                if (!scopeActive) {
                    result.add(region);
                    continue;
                }
                // Each sub-region is clipped against every scope box. Overlapping scope boxes
                // yield overlapping ScanBoxes, whose shared positions are compared more than once.
                for (Box scopeBox : scopeBoxes) {
                    ScanBox clip = toScanBox(scopeBox);
                    ScanBox intersection = clip == null ? null : intersect(region, clip);
                    if (intersection != null) {
                        result.add(intersection);
                    }
                }
            }
        }
        return result;
    }

    private static @Nullable ScanBox toScanBox(Box box) {
        // A box with an unset corner contributes nothing to the volume.
        if (box.getPos1() == null || box.getPos2() == null) {
            return null;
        }
        BlockPos min = PositionUtils.getMinCorner(box.getPos1(), box.getPos2());
        BlockPos max = PositionUtils.getMaxCorner(box.getPos1(), box.getPos2());
        return new ScanBox(min.getX(), min.getY(), min.getZ(), max.getX(), max.getY(), max.getZ());
    }

    private static @Nullable ScanBox intersect(ScanBox a, ScanBox b) {
        int x1 = Math.max(a.minX(), b.minX());
        int y1 = Math.max(a.minY(), b.minY());
        int z1 = Math.max(a.minZ(), b.minZ());
        int x2 = Math.min(a.maxX(), b.maxX());
        int y2 = Math.min(a.maxY(), b.maxY());
        int z2 = Math.min(a.maxZ(), b.maxZ());
        // Disjoint boxes give null. Touching boxes share a one-block edge and give a box of size 1
        // along that axis.
        return x1 <= x2 && y1 <= y2 && z1 <= z2 ? new ScanBox(x1, y1, z1, x2, y2, z2) : null;
    }

}
