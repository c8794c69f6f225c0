/*
 * Counts, for each zone, how many non-air schematic blocks it holds and how many are absent or
 * wrong in the client world, spreading the work over client ticks under a per-tick budget.
 * requestScan snapshots the zone list and resets a cursor (zone, box, position within box); each
 * onClientTick resumes from that cursor and stores one Stats entry per finished zone. Results are
 * tied to a layout signature built from the zone kind and every zone's signature, and since
 * onClientTick refreshes the current signature every tick, getStats and hasStats stop exposing
 * results once the layout differs. onBlockChanged then keeps the stored missing counts current
 * without rescanning.
 */
package com.meldario.layerlist.zonefocus.zone;

import com.meldario.layerlist.zonefocus.ZoneFocusOptions;

import fi.dy.masa.litematica.config.Configs;
import fi.dy.masa.litematica.schematic.placement.SchematicPlacement;
import fi.dy.masa.litematica.schematic.placement.SubRegionPlacement;
import fi.dy.masa.litematica.selection.Box;
import fi.dy.masa.litematica.util.WorldUtils;
import fi.dy.masa.litematica.world.SchematicWorldHandler;
import fi.dy.masa.litematica.world.WorldSchematic;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

@Environment(EnvType.CLIENT)
public final class ZoneScanner {
    public record Stats(long total, long missing, boolean partial) {
        /**
         * Rounds down: total 200 and missing 50 gives 150 * 100 / 200 = 75; a zone with no
         * schematic blocks reports 100 instead of dividing by zero.
         */
        public int percent() {
            return total > 0L ? (int) ((total - missing) * 100L / total) : 100;
        }
    }

    private static final ZoneScanner INSTANCE = new ZoneScanner();

    /**
     * Indexed like the zone list; entries stay null until the scan reaches and finishes that zone.
     */
    private Stats[] stats = new Stats[0];
    /**
     * Signature of the layout the stats were started for; results are only visible while it equals
     * currentLayoutSignature, which is recomputed every tick.
     */
    private String statsSignature = "";
    private String currentLayoutSignature = "";

    private boolean scanning;
    private List<ZoneBox> zones = List.of();

    /**
     * Scan cursor: the clipped placement boxes of the zone being counted, plus the index of the
     * current box and a linear offset inside it; zoneTotal, zoneMissing and zonePartial accumulate
     * until that zone completes.
     */
    private List<ZoneBox> currentBoxes = List.of();
    private int zoneIndex;
    private int boxIndex;
    private long positionIndex;
    private long zoneTotal;
    private long zoneMissing;
    private boolean zonePartial;

    public static ZoneScanner getInstance() {
        return INSTANCE;
    }

    /**
     * Drops all results and stops any running scan; the cursor fields are left as they are because
     * requestScan resets them before a new scan.
     */
    public void invalidate() {
        this.stats = new Stats[0];
        this.statsSignature = "";
        this.scanning = false;
        this.currentBoxes = List.of();
    }

    public void requestScan() {
        ZoneManager manager = ZoneManager.getInstance();

        this.zones = manager.zoneBoxes();
        // With no zones this returns early, leaving earlier results and the scanning flag
        // untouched.
        if (this.zones.isEmpty()) {
            return;
        }

        // Restarts from the first zone and discards earlier results; the signature recorded here
        // is what later results are checked against.
        this.stats = new Stats[this.zones.size()];
        this.currentLayoutSignature = layoutSignature();
        this.statsSignature = this.currentLayoutSignature;
        this.scanning = true;

        this.zoneIndex = 0;
        this.currentBoxes = List.of();
        this.boxIndex = 0;
        this.positionIndex = 0L;
        this.zoneTotal = 0L;
        this.zoneMissing = 0L;
        this.zonePartial = false;
    }

    public boolean isScanning() {
        return this.scanning;
    }

    public int getScannedZones() {
        // zoneIndex equals the number of finished zones; the clamp keeps it at or below
        // getTotalZones, for example after invalidate empties the array.
        return Math.min(this.zoneIndex, this.stats.length);
    }

    public int getTotalZones() {
        return this.stats.length;
    }

    /** Per-zone result, or {@code null} while that zone has not been counted yet. */
    @Nullable
    public Stats getStats(int zoneIndex) {
        // A null result means either an index out of range, a zone not yet counted, or a layout
        // that changed since the scan began.
        if (!this.statsSignature.equals(this.currentLayoutSignature)
                || zoneIndex < 0
                || zoneIndex >= this.stats.length) {
            return null;
        }
        return this.stats[zoneIndex];
    }

    /** Whether any counts are available for the current layout. */
    public boolean hasStats() {
        return this.stats.length > 0 && this.statsSignature.equals(this.currentLayoutSignature);
    }

    private static String layoutSignature() {
        ZoneManager manager = ZoneManager.getInstance();
        List<ZoneBox> boxes = manager.zoneBoxes();

        // For example the kind name followed by "|" and each zone's signature in order, so
        // changing the kind or adding, removing, moving or reordering a zone changes the result.
        StringBuilder builder = new StringBuilder(manager.getKind().name());

        for (ZoneBox box : boxes) {
            builder.append('|').append(box.signature());
        }

        return builder.toString();
    }

    public void onClientTick(Minecraft mc) {
        // Refreshed before the scanning check so results go stale even when no scan is running.
        this.currentLayoutSignature = layoutSignature();

        if (!this.scanning || mc.level == null) {
            return;
        }

        WorldSchematic schematicWorld = SchematicWorldHandler.getSchematicWorld();
        if (schematicWorld == null) {
            // Stopping here keeps zones already counted; later zones stay null until requestScan
            // is called again.
            this.scanning = false;
            return;
        }

        boolean ignoreState = Configs.Generic.MATERIAL_LIST_IGNORE_STATE.getBooleanValue();
        // Every visited position uses one unit of budget, including schematic air.
        long budget = ZoneFocusOptions.SCAN_BLOCKS_PER_TICK.getIntegerValue();
        BlockPos.MutableBlockPos mutable = new BlockPos.MutableBlockPos();

        // Caches the chunk-loaded check, since consecutive positions mostly share a chunk; a real
        // chunk coordinate can never equal Integer.MIN_VALUE after the shift by 4, so the first
        // position always triggers a lookup.
        int cachedX = Integer.MIN_VALUE;
        int cachedZ = Integer.MIN_VALUE;
        boolean cachedLoaded = false;

        while (budget > 0L && this.zoneIndex < this.zones.size()) {
            // All three being empty or zero marks the start of a zone, so its boxes are built once
            // per zone; if none intersect it, the next check stores a zone with total 0.
            if (this.currentBoxes.isEmpty() && this.boxIndex == 0 && this.positionIndex == 0L) {
                this.currentBoxes = countBoxesForZone(this.zones.get(this.zoneIndex));
            }

            if (this.boxIndex >= this.currentBoxes.size()) {
                // Every box of the zone is done: publish its Stats and reset the per-zone
                // accumulators before moving to the next zone.
                this.stats[this.zoneIndex] = new Stats(
                        this.zoneTotal,
                        this.zoneMissing,
                        this.zonePartial);
                this.zoneIndex++;
                this.currentBoxes = List.of();
                this.boxIndex = 0;
                this.positionIndex = 0L;
                this.zoneTotal = 0L;
                this.zoneMissing = 0L;
                this.zonePartial = false;
                continue;
            }

            ZoneBox box = this.currentBoxes.get(this.boxIndex);
            long volume = box.volume();
            int sx = box.sizeX();
            int sy = box.sizeY();

            while (budget > 0L && this.positionIndex < volume) {
                long i = this.positionIndex++;
                budget--;

                // The offset walks X fastest, then Y, then Z: with sx 4 and sy 3, i = 14 gives dx
                // 2, dy (14 / 4) % 3 = 0 and dz 14 / 12 = 1.
                int dx = (int) (i % sx);
                int dy = (int) ((i / sx) % sy);
                int dz = (int) (i / ((long) sx * sy));

                mutable.set(box.minX() + dx, box.minY() + dy, box.minZ() + dz);

                int cx = mutable.getX() >> 4;
                int cz = mutable.getZ() >> 4;
                if (cx != cachedX || cz != cachedZ) {
                    cachedX = cx;
                    cachedZ = cz;
                    cachedLoaded = WorldUtils.isClientChunkLoaded(mc.level, cx, cz);
                }

                BlockState schState = schematicWorld.getBlockState(mutable);
                // Air in the schematic is not counted toward total or missing.
                if (schState.isAir()) {
                    continue;
                }

                this.zoneTotal++;

                // A block in an unloaded client chunk cannot be compared, so it counts as missing
                // and the zone is flagged partial.
                if (!cachedLoaded) {
                    this.zonePartial = true;
                    this.zoneMissing++;
                    continue;
                }

                if (isMissing(schState, mc.level.getBlockState(mutable), ignoreState)) {
                    this.zoneMissing++;
                }
            }

            // If the budget ran out mid-box, positionIndex is kept so the next tick resumes at the
            // same block.
            if (this.positionIndex >= volume) {
                this.boxIndex++;
                this.positionIndex = 0L;
            }
        }

        if (this.zoneIndex >= this.zones.size()) {
            this.scanning = false;
        }
    }

    /**
     * Adjusts stored counts for one block change, only while results match the current layout and
     * only when the block flips between missing and present.
     */
    public void onBlockChanged(BlockPos pos, BlockState previous, BlockState current) {
        if (!hasStats()) {
            return;
        }

        WorldSchematic schematicWorld = SchematicWorldHandler.getSchematicWorld();
        if (schematicWorld == null) {
            return;
        }

        BlockState sch = schematicWorld.getBlockState(pos);
        if (sch.isAir()) {
            return;
        }

        boolean ignoreState = Configs.Generic.MATERIAL_LIST_IGNORE_STATE.getBooleanValue();
        boolean wasMissing = isMissing(sch, previous, ignoreState);
        boolean nowMissing = isMissing(sch, current, ignoreState);

        if (wasMissing == nowMissing) {
            return; 
        }

        List<ZoneBox> boxes = ZoneManager.getInstance().zoneBoxes();
        // Zone indices line up with stats because hasStats has confirmed the layout is the one
        // that was scanned.
        int count = Math.min(boxes.size(), this.stats.length);

        for (int i = 0; i < count; i++) {
            Stats zoneStats = this.stats[i];
            if (zoneStats == null || !boxes.get(i).contains(pos)) {
                continue;
            }

            // Clamped into 0..total so repeated or unmatched events cannot push the count out of
            // range.
            long missing = zoneStats.missing() + (nowMissing ? 1L : -1L);
            missing = Math.max(0L, Math.min(zoneStats.total(), missing));

            this.stats[i] = new Stats(zoneStats.total(), missing, zoneStats.partial());
        }
    }

    /**
     * Client air is always missing and an identical state never is; otherwise, with ignoreState
     * only a different block counts as missing, and without it any state difference does, such as
     * the same block facing another way.
     */
    private static boolean isMissing(BlockState schematicState, BlockState clientState, boolean ignoreState) {
        if (clientState.isAir()) {
            return true;
        }
        if (clientState == schematicState) {
            return false;
        }

        return !ignoreState || clientState.getBlock() != schematicState.getBlock();
    }

    /**
     * Clips each sub-region box of every enabled placement to the zone, keeping only the non-empty
     * intersections.
     */
    private static List<ZoneBox> countBoxesForZone(ZoneBox zone) {
        List<ZoneBox> result = new ArrayList<>();

        for (SchematicPlacement placement : ZoneManager.enabledPlacements()) {
            for (Box sub : placement
                    .getSubRegionBoxes(SubRegionPlacement.RequiredEnabled.PLACEMENT_ENABLED)
                    .values()) {
                ZoneBox clipped = ZoneBox.of(sub).intersect(zone);
                if (clipped != null) {
                    result.add(clipped);
                }
            }
        }

        return result;
    }
}
