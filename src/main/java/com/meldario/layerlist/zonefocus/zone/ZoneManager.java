package com.meldario.layerlist.zonefocus.zone;

import com.meldario.layerlist.shaded.ui.Strings;
import com.meldario.layerlist.zonefocus.ZoneFocusModule;
import com.meldario.layerlist.zonefocus.ZoneFocusOptions;
import com.meldario.layerlist.zonefocus.compat.MaterialHudBridge;
import com.meldario.layerlist.zonefocus.compat.MaterialHudCompat;

import fi.dy.masa.litematica.data.DataManager;
import fi.dy.masa.litematica.schematic.placement.SchematicPlacement;
import fi.dy.masa.litematica.schematic.placement.SubRegionPlacement;
import fi.dy.masa.litematica.selection.Box;
import fi.dy.masa.malilib.util.StringUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;

import org.jetbrains.annotations.Nullable;

/**
 * Central authority for everything zone-related: the persisted {@link ZoneState}, the zone list
 * and schematic-placement bookkeeping.
 */
@Environment(EnvType.CLIENT)
public final class ZoneManager {
    private static final ZoneManager INSTANCE = new ZoneManager();

    private final ZoneState state = new ZoneState();
    /** Scope key of the world this state belongs to; empty until the first in-world tick. */
    private String lastScopeKey = "";

    public static ZoneManager getInstance() {
        return INSTANCE;
    }

    public ZoneState getState() {
        return this.state;
    }

    // -- state accessors --------------------------

    public boolean hasZones() {
        // Split kinds whose placement is missing or disabled yield no boxes, so a set kind alone
        // does not mean zones exist.
        return this.state.kind != ZoneState.Kind.NONE && !this.zoneBoxes().isEmpty();
    }

    public ZoneState.Kind getKind() {
        return this.state.kind;
    }

    public int getActiveIndex() {
        return this.state.activeIndex;
    }

    public int getZoneCount() {
        return this.zoneBoxes().size();
    }

    public boolean isHidden(int index) {
        return this.state.hidden.contains(index);
    }

    /**
     * Number of hidden zones; derived (not stored) and limited to the current zone count, since
     * the zone list can shrink without the hidden set being cleared.
     */
    public int getHiddenCount() {
        int count = 0;
        for (final int i : this.state.hidden) {
            // Indices left over from a longer zone list are ignored. For example, hidden {1, 6}
            // with 4 zones counts 1.
            if (i < this.getZoneCount()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Toggles a zone's hidden flag. Hiding the active zone moves the selection to the next
     * visible one.
     */
    public void toggleHidden(int index) {
        if (index < 0 || index >= this.getZoneCount()) {
            return;
        }
        // An index that was hidden becomes visible; one that was not becomes hidden. Only hiding
        // the active zone moves the selection.
        if (!this.state.hidden.remove(index)) {
            this.state.hidden.add(index);
            if (index == this.state.activeIndex) {
                this.cycleZone(+1);
            }
        }
        this.afterChange(false);
    }

    public void showAllZones() {
        this.state.hidden.clear();
        this.afterChange(false);
    }

    public boolean isShowHidden() {
        return this.state.showHidden;
    }

    public void toggleShowHidden() {
        this.state.showHidden = !this.state.showHidden;
        this.afterChange(false);
    }

    /** Indices the panel should list, in order; hidden zones are skipped unless show-hidden is on. */
    public List<Integer> listedIndices() {
        final int count = this.getZoneCount();
        final List<Integer> result = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            if (this.state.showHidden || !this.isHidden(i)) {
                result.add(i);
            }
        }
        return result;
    }

    // -- schematic resolution --------------------------

    /**
     * The enabled placement the zones belong to. Matches by the name remembered at split time;
     * when exactly one enabled placement exists and none was remembered, uses that one. No
     * candidates, or an unknown name, yields {@code null}.
     */
    @Nullable
    public SchematicPlacement getPlacement() {
        final List<SchematicPlacement> enabled = enabledPlacements();
        if (enabled.isEmpty()) {
            return null;
        }
        for (final SchematicPlacement placement : enabled) {
            // A remembered name takes precedence even when several placements are enabled. A
            // remembered name with no enabled match gives null, even if only one placement is
            // enabled.
            if (placement.getName().equals(this.state.placementName)) {
                return placement;
            }
        }
        if (this.state.placementName.isEmpty() && enabled.size() == 1) {
            return enabled.getFirst();
        }
        return null;
    }

    public static List<SchematicPlacement> enabledPlacements() {
        final List<SchematicPlacement> list = new ArrayList<>();
        for (final SchematicPlacement placement : DataManager.getSchematicPlacementManager().getAllSchematicsPlacements()) {
            if (placement.isEnabled()) {
                list.add(placement);
            }
        }
        return list;
    }

    // -- zone geometry --------------------------

    /** All zones of the current kind, in absolute world coordinates. */
    public List<ZoneBox> zoneBoxes() {
        return switch (this.state.kind) {
            case GRID -> this.gridBoxes();
            case SUB_REGIONS -> this.subRegionBoxes();
            case MANUAL -> this.manualBox();
            case NONE -> List.of();
        };
    }

    /** The currently-selected zone, or {@code null} when there are no zones. Index is wrapped. */
    @Nullable
    public ZoneBox getActiveZone() {
        final List<ZoneBox> zones = this.zoneBoxes();
        if (zones.isEmpty()) {
            return null;
        }
        // The index can be stale after the list shrinks or another state loads, so it is wrapped:
        // index 5 with 4 zones picks 1, and -1 picks 3.
        return zones.get(Math.floorMod(this.state.activeIndex, zones.size()));
    }

    /**
     * Boxes to feed Litematica's block counter: the active zone intersected with the sub-region
     * boxes of the zone's placement (of every enabled placement in manual mode), in absolute world
     * coordinates. Empty when nothing intersects.
     */
    public List<Box> getCountBoxes() {
        final ZoneBox zone = this.getActiveZone();
        if (zone == null) {
            return List.of();
        }
        final List<Box> boxes = new ArrayList<>();
        // In manual mode every enabled placement contributes to the count; split kinds use only
        // their own placement.
        final List<SchematicPlacement> placements = this.state.kind == ZoneState.Kind.MANUAL
                ? enabledPlacements()
                : listOfNullable(this.getPlacement());
        for (final SchematicPlacement placement : placements) {
            for (final Box sub : placement.getSubRegionBoxes(SubRegionPlacement.RequiredEnabled.PLACEMENT_ENABLED).values()) {
                final ZoneBox intersection = ZoneBox.of(sub).intersect(zone);
                if (intersection != null) {
                    boxes.add(intersection.toLitematicaBox("zonefocus"));
                }
            }
        }
        return boxes;
    }

    private static List<SchematicPlacement> listOfNullable(@Nullable SchematicPlacement placement) {
        return placement != null ? List.of(placement) : List.of();
    }

    /** Grid zones over the schematic's overall bounds; empty when bounds or placement are unknown. */
    private List<ZoneBox> gridBoxes() {
        final SchematicPlacement placement = this.getPlacement();
        if (placement == null) {
            return List.of();
        }
        final ZoneBox bounds = enclosingBox(placement);
        if (bounds == null) {
            return List.of();
        }

        // Stored counts below 1 are read as 1, so a loaded state holding zeros still yields one
        // slice per axis.
        final int nx = Math.max(1, this.state.nx);
        final int ny = Math.max(1, this.state.ny);
        final int nz = Math.max(1, this.state.nz);

        final int[][] xs = slices(bounds.minX(), bounds.maxX(), nx);
        final int[][] ys = slices(bounds.minY(), bounds.maxY(), ny);
        final int[][] zs = slices(bounds.minZ(), bounds.maxZ(), nz);

        final List<ZoneBox> result = new ArrayList<>(nx * ny * nz);
        // Y is outermost, then Z, then X. Slices ascend from the minimum, so zone (xi, yi, zi)
        // sits at index (yi * zs.length + zi) * xs.length + xi, counting layer by layer from the
        // bottom.
        for (final int[] ySlice : ys) {
            for (final int[] zSlice : zs) {
                for (final int[] xSlice : xs) {
                    result.add(new ZoneBox(xSlice[0], ySlice[0], zSlice[0], xSlice[1], ySlice[1], zSlice[1]));
                }
            }
        }
        return result;
    }

    /** One zone per enabled sub-region in the placement, in lexicographic name order. */
    private List<ZoneBox> subRegionBoxes() {
        final SchematicPlacement placement = this.getPlacement();
        if (placement == null) {
            return List.of();
        }
        final Map<String, Box> boxes = placement.getSubRegionBoxes(SubRegionPlacement.RequiredEnabled.PLACEMENT_ENABLED);
        final List<String> names = new ArrayList<>(boxes.keySet());
        // Sorting gives an order that does not depend on the map's iteration order, which the
        // stored active index and hidden indices rely on. Natural String order is case-sensitive,
        // so "B" sorts before "a".
        names.sort(Comparator.naturalOrder());
        final List<ZoneBox> result = new ArrayList<>(names.size());
        for (final String name : names) {
            result.add(ZoneBox.of(boxes.get(name)));
        }
        return result;
    }

    /**
     * The hand-drawn region, shifted by how far the placement's origin has moved since it was
     * drawn, so the box follows the placement.
     */
    private List<ZoneBox> manualBox() {
        if (this.state.manualMin == null || this.state.manualMax == null) {
            return List.of();
        }
        ZoneBox box = new ZoneBox(this.state.manualMin, this.state.manualMax);
        final SchematicPlacement placement = this.getPlacement();
        // Without a remembered origin the box stays where it was drawn.
        if (placement != null && this.state.manualOrigin != null) {
            // Example: drawn with the origin at (100, 64, 100) and the placement now at (110, 64,
            // 100), moved is (10, 0, 0) and the box shifts +10 along X.
            final BlockPos moved = placement.getOrigin().subtract(this.state.manualOrigin);
            if (!moved.equals(BlockPos.ZERO)) {
                box = box.offset(moved);
            }
        }
        return List.of(box);
    }

    /**
     * Smallest axis-aligned box (absolute coordinates) enclosing all of the placement's enabled
     * sub-region boxes, or {@code null} when it has none.
     */
    @Nullable
    public static ZoneBox enclosingBox(SchematicPlacement placement) {
        ZoneBox result = null;
        for (final Box box : placement.getSubRegionBoxes(SubRegionPlacement.RequiredEnabled.PLACEMENT_ENABLED).values()) {
            final ZoneBox current = ZoneBox.of(box);
            result = result == null ? current : result.union(current);
        }
        return result;
    }

    /**
     * Splits {@code [min, max]} into {@code count} contiguous {@code [lo, hi]} slices whose widths
     * differ by at most one. {@code count} is clamped to the available span so every slice is
     * non-empty — requesting a 10-way split of a 7-wide extent yields 7 unit slices, never zero.
     */
    public static int[][] slices(int min, int max, int count) {
        // Precondition: min <= max. Example: min 0, max 9 and count 3 give span 10, base 3 and rem
        // 1, so the slices are [0,3], [4,6], [7,9]; the first rem slices take the extra block.
        final int span = max - min + 1;
        count = Math.max(1, Math.min(count, span));
        final int base = span / count;
        final int rem = span % count;
        final int[][] result = new int[count][2];
        int start = min;
        for (int i = 0; i < count; i++) {
            final int width = base + (i < rem ? 1 : 0);
            result[i][0] = start;
            result[i][1] = start + width - 1;
            start += width;
        }
        return result;
    }

    // -- state mutation --------------------------

    /** Splits the schematic into an {@code nx × ny × nz} grid. */
    public void splitGrid(SchematicPlacement placement, int nx, int ny, int nz) {
        this.state.kind = ZoneState.Kind.GRID;
        this.state.placementName = placement.getName();
        this.state.nx = Math.max(1, nx);
        this.state.ny = Math.max(1, ny);
        this.state.nz = Math.max(1, nz);
        this.state.activeIndex = 0;
        this.state.hidden.clear();
        this.state.manualMin = null;
        this.state.manualMax = null;
        // The state is complete and saved before the player-based selection reads the new zone
        // list. When the player stands in no zone, zone 0 stays selected.
        this.afterChange(true);
        this.selectZoneAtPlayer();
    }

    /**
     * Splits the schematic into zones of roughly {@code sizeX/Y/Z} per zone by deriving the slice
     * counts from the schematic's total bounds.
     */
    public void splitBySize(SchematicPlacement placement, int sizeX, int sizeY, int sizeZ) {
        final ZoneBox bounds = enclosingBox(placement);
        if (bounds == null) {
            return;
        }
        // With 50 blocks and size 16 this asks for 4 slices, which slices() spreads as 13, 13, 12,
        // 12 rather than 16, 16, 16, 2.
        final int nx = ceilDiv(bounds.sizeX(), Math.max(1, sizeX));
        final int ny = ceilDiv(bounds.sizeY(), Math.max(1, sizeY));
        final int nz = ceilDiv(bounds.sizeZ(), Math.max(1, sizeZ));
        this.splitGrid(placement, nx, ny, nz);
    }

    public static int ceilDiv(int value, int divisor) {
        // Example: value 50 and divisor 16 give 4. A value of 0 still gives 1, so a split always
        // has at least one slice.
        return Math.max(1, (value + divisor - 1) / divisor);
    }

    /** Splits by the placement's sub-regions, one zone each. */
    public void splitBySubRegions(SchematicPlacement placement) {
        this.state.kind = ZoneState.Kind.SUB_REGIONS;
        this.state.placementName = placement.getName();
        this.state.activeIndex = 0;
        this.state.hidden.clear();
        this.state.manualMin = null;
        this.state.manualMax = null;
        this.afterChange(true);
        this.selectZoneAtPlayer();
    }

    /**
     * Sets a hand-drawn manual zone from two opposite corners (order-insensitive).
     *
     * <p>The placement's origin at drawing time is remembered, so the zone follows the placement
     * when it is moved later.
     *
     * <p>With {@code TOOL_CLAMP_TO_SCHEMATIC} the drawn box is intersected with the related
     * placement's overall bounds. Clamping is skipped when no placement relates to the box or the
     * box lies outside its bounds.
     *
     * <p>Clears split mode: a drawn box replaces the grid zones rather than adding to them.
     */
    public void setManualBox(BlockPos corner1, BlockPos corner2) {
        ZoneBox box = new ZoneBox(corner1, corner2);
        // The placement is matched against the box as drawn, before clamping, and clamping then
        // uses that placement's bounds.
        final SchematicPlacement nearest = this.nearestPlacement(box);

        if (ZoneFocusOptions.TOOL_CLAMP_TO_SCHEMATIC.getBooleanValue() && nearest != null) {
            final ZoneBox bounds = enclosingBox(nearest);
            if (bounds != null) {
                final ZoneBox clamped = box.intersect(bounds);
                if (clamped != null) {
                    // A box lying wholly outside the bounds is kept as drawn rather than dropped.
                    box = clamped;
                }
            }
        }

        this.state.kind = ZoneState.Kind.MANUAL;
        this.state.placementName = nearest != null ? nearest.getName() : "";
        this.state.manualMin = new BlockPos(box.minX(), box.minY(), box.minZ());
        this.state.manualMax = new BlockPos(box.maxX(), box.maxY(), box.maxZ());
        // With no matched placement the origin is null, so the box never follows any placement.
        this.state.manualOrigin = nearest != null ? nearest.getOrigin() : null;
        this.state.activeIndex = 0;
        this.state.hidden.clear();
        this.afterChange(true);
    }

    /**
     * The first enabled placement whose enclosing box intersects {@code box}, or the single
     * enabled placement when there is only one, or {@code null} when none of that applies.
     */
    @Nullable
    private SchematicPlacement nearestPlacement(ZoneBox box) {
        final List<SchematicPlacement> enabled = enabledPlacements();
        for (final SchematicPlacement placement : enabled) {
            final ZoneBox bounds = enclosingBox(placement);
            if (bounds != null && bounds.intersect(box) != null) {
                return placement;
            }
        }
        // Candidates are tried in the placement manager's order, and the first overlap wins.
        return enabled.size() == 1 ? enabled.getFirst() : null;
    }

    /** Selects zone {@code index} (wrapped into range). */
    public void setActiveIndex(int index) {
        final int count = this.getZoneCount();
        // With no zones nothing changes and nothing is saved.
        if (count <= 0) {
            return;
        }
        this.state.activeIndex = Math.floorMod(index, count);
        this.afterChange(false);
    }

    /** Steps to the next/previous <em>visible</em> zone, skipping hidden ones. */
    public void cycleZone(int delta) {
        final int count = this.getZoneCount();
        if (count == 0) {
            return;
        }
        int index = this.state.activeIndex;
        // This runs at most count steps, so the active zone itself is checked last; when it is the
        // only visible zone, the selection stays put.
        for (int step = 0; step < count; step++) {
            index = Math.floorMod(index + delta, count);
            if (!this.isHidden(index)) {
                this.setActiveIndex(index);
                return;
            }
        }
        /* Every zone is hidden; leave the selection alone rather than landing on a hidden one. */
    }

    /** Drops all zone state. */
    public void clear() {
        this.state.reset();
        this.afterChange(true);
    }

    /**
     * Hook called after any mutation: drops scanner stats when the zone set itself changed,
     * restarts the auto-next cooldown, marks MaterialHUD dirty and saves the state.
     */
    private void afterChange(boolean structural) {
        if (structural) {
            // Only structural changes discard scanner stats; selection and visibility changes keep
            // them.
            ZoneScanner.getInstance().invalidate();
        }
        // Every change, including an automatic cycle, restarts this 40-tick wait, so auto-advance
        // cannot fire within 40 ticks of any change to the zones or the selection.
        this.autoNextCooldown = AUTO_NEXT_COOLDOWN;
        if (MaterialHudCompat.isIntegrated()) {
            MaterialHudBridge.markDirty();
        }
        // Saved under the scope key of the world seen on the last tick.
        ZoneStore.save(this.state, this.lastScopeKey);
    }

    // -- tick lifecycle --------------------------

    private static final int AUTO_NEXT_COOLDOWN = 40;

    private int autoNextCooldown;

    /**
     * Per-tick refresh: loads the stored state when the world changes, updates the render clip,
     * and drives automatic zone selection and the scanner while there are zones.
     */
    public void onClientTick(Minecraft mc) {
        if (mc.level == null || mc.player == null) {
            return;
        }

        final String scopeKey = ZoneStore.scopeKey(mc);
        if (!scopeKey.equals(this.lastScopeKey)) {
            this.lastScopeKey = scopeKey;
            // A new world scope replaces the in-memory state. The scanner's stats belonged to the
            // old state, so they are dropped.
            ZoneStore.load(this.state, scopeKey);
            ZoneScanner.getInstance().invalidate();
            if (MaterialHudCompat.isIntegrated()) {
                MaterialHudBridge.markDirty();
            }
        }

        // This runs before the module check, so the clip is updated even while the module is
        // inactive.
        ZoneRenderClip.update();

        if (!ZoneFocusModule.isActive()) {
            return;
        }

        if (this.hasZones()) {
            if (this.autoNextCooldown > 0) {
                // The cooldown only counts down while there are zones.
                this.autoNextCooldown--;
            }
            /*
             * Position-following supersedes auto-advance. Checked first so the two cannot fight
             * over the active zone.
             */
            if (ZoneFocusOptions.AUTO_ZONE_BY_POSITION.getBooleanValue()) {
                this.selectZoneAtPlayer();
            } else if (ZoneFocusOptions.AUTO_NEXT_WHEN_DONE.getBooleanValue()
                    && this.autoNextCooldown == 0
                    && MaterialHudCompat.isIntegrated() && MaterialHudBridge.isCountingZone()
                    && MaterialHudBridge.blocksMissing() == 0 && this.getZoneCount() > 1) {
                /* Skips hidden zones, like a manual Next. */
                this.cycleZone(+1);
            }
            ZoneScanner.getInstance().onClientTick(mc);
        }
    }

    /**
     * Selects a visible zone the player is standing in, other than the active one, if any. Runs a
     * cheap per-tick containment test so the missing-materials panel follows the player through
     * the structure without a hotkey.
     *
     * <p>Leaves the selection untouched when the player is between (or outside) zones, or still
     * inside the active one, so overlapping zones do not take turns. Going
     * through {@link #setActiveIndex} keeps the MaterialHUD dirty-flag and the persisted state in
     * step, exactly like a manual zone change.
     */
    public void selectZoneAtPlayer() {
        final Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) {
            return;
        }
        // Feet block position. Zones are tried in index order, and the first visible one
        // containing it, other than the active one, is chosen.
        final BlockPos pos = mc.player.blockPosition();
        final ZoneBox active = this.getActiveZone();
        if (active != null && active.contains(pos)) {
            return;
        }
        final List<ZoneBox> boxes = this.zoneBoxes();
        for (int i = 0; i < boxes.size(); i++) {
            /* A hidden zone is not a destination: walking into one does not select it. */
            if (!this.isHidden(i) && boxes.get(i).contains(pos) && i != this.state.activeIndex) {
                this.setActiveIndex(i);
                return;
            }
        }
    }

    // -- presentation --------------------------

    /** Short zone label for the HUD, or {@code ""} when there are no zones. */
    public String getLabel() {
        final int count = this.getZoneCount();
        // The displayed number is 1-based, and wrapped like getActiveZone's index.
        final int shown = Math.floorMod(this.state.activeIndex, Math.max(1, count)) + 1;
        return switch (this.state.kind) {
            case GRID -> StringUtils.translate("layerlist.zf.hud.zone_of", shown, count);
            case SUB_REGIONS -> StringUtils.translate("layerlist.zf.hud.subregion_of", shown, count);
            /* Manual mode has exactly one region, so a counter carries no information. */
            case MANUAL -> Strings.plain("layerlist.zf.hud.zone");
            case NONE -> "";
        };
    }

    /** Size readout for the active zone. Empty when none. */
    public List<String> getFooterLines() {
        final ZoneBox zone = this.getActiveZone();
        if (zone == null) {
            return List.of();
        }
        return List.of(StringUtils.translate("layerlist.zf.hud.zone_size",
                zone.sizeX(), zone.sizeY(), zone.sizeZ()));
    }

    /**
     * Description of the zone kind, active index, active zone and placement (name, origin,
     * rotation, mirror), for detecting changes.
     */
    public String getSignature() {
        final ZoneBox zone = this.getActiveZone();
        final SchematicPlacement placement = this.getPlacement();
        // Placement origin, rotation and mirror are included, so moving or transforming the
        // placement changes the signature even when the kind and index stay the same.
        return this.state.kind + ":" + this.state.activeIndex + ":"
                + (zone == null ? "-" : zone.signature()) + ":"
                + (placement == null ? "-"
                : placement.getName() + placement.getOrigin() + placement.getRotation() + placement.getMirror());
    }
}
