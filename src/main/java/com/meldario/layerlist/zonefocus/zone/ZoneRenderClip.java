package com.meldario.layerlist.zonefocus.zone;

import com.meldario.layerlist.zonefocus.ZoneFocusModule;
import com.meldario.layerlist.zonefocus.ZoneFocusOptions;

import fi.dy.masa.litematica.util.SchematicWorldRefresher;
import fi.dy.masa.litematica.util.WorldUtils;
import fi.dy.masa.litematica.world.SchematicWorldHandler;
import fi.dy.masa.litematica.world.WorldSchematic;
import fi.dy.masa.malilib.util.position.IntBoundingBox;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;

import org.jetbrains.annotations.Nullable;

/**
 * Clips schematic rendering to the active zone, with a transition whenever the active zone
 * changes.
 *
 * <ul>
 *   <li>{@link #clip} narrows the schematic mesh bbox to the active zone, expanded by the
 *       previous one while a transition is pending, so old content keeps rendering while the
 *       new content is rebuilt;</li>
 *   <li>{@link #onChunkRebuilt} marks chunks of the new region as rebuilt; once none are left
 *       (or the timeout runs out) the previous zone is dropped.</li>
 * </ul>
 */
@Environment(EnvType.CLIENT)
public final class ZoneRenderClip {
    /** Upper bound (ticks) on waiting for pending chunks before forcing the reveal. */
    private static final int TRANSITION_TIMEOUT = 40;

    /** The active zone — what rendering is clipped down to. {@code null} shows everything. */
    @Nullable
    private static volatile ZoneBox clipBox;

    /**
     * The outgoing zone, still rendered alongside {@link #clipBox} while a transition is running.
     * {@code null} when no transition is running.
     */
    @Nullable
    private static volatile ZoneBox fadingBox;

    /** Chunks of the <em>new</em> region still waiting to compile, keyed by {@link ChunkPos#pack}. */
    private static final Set<Long> pending = ConcurrentHashMap.newKeySet();

    /**
     * Counts down once per update() call while a transition waits for chunks, so the reveal is
     * forced after at most TRANSITION_TIMEOUT calls.
     */
    private static int transitionTicks;
    /**
     * Starts equal to the "no zone" signature, so an update() with clipping off changes nothing
     * and triggers no refresh.
     */
    private static String lastSignature = "-";

    private ZoneRenderClip() {
    }

    /** Re-derives the clip region from the active zone and starts a transition when it changes. */
    public static void update() {
        ZoneManager manager = ZoneManager.getInstance();
        boolean wantClip = ZoneFocusModule.isActive()
                && ZoneFocusOptions.CLIP_SCHEMATIC_RENDER.getBooleanValue()
                && ZoneFocusOptions.COUNT_BY_ZONE.getBooleanValue()
                && manager.hasZones();
        ZoneBox active = wantClip ? manager.getActiveZone() : null;

        String signature = active == null ? "-" : active.signature();
        if (!signature.equals(lastSignature)) {
            ZoneBox old = clipBox;
            lastSignature = signature;
            if (old != null && active != null) {
                beginTransition(old, active);
            } else {
                // No outgoing content to carry (first entry into a zone, or a cleared zone):
                // swap instantly and refresh the whole schematic world.
                endTransition();
                clipBox = active;
                SchematicWorldRefresher.INSTANCE.updateAll();
            }
        }

        // The short-circuit leaves the counter alone once nothing is pending. Otherwise it ticks
        // down, so with the timeout at 40 the outgoing zone is dropped on the 40th update at the
        // latest.
        if (fadingBox != null && (pending.isEmpty() || --transitionTicks <= 0)) {
            endTransition();
        }
    }

    /**
     * Starts a transition from {@code from} to {@code to}: keep rendering the outgoing region and
     * rebuild every chunk of the incoming region.
     */
    private static void beginTransition(ZoneBox from, ZoneBox to) {
        // Closes a transition that is still running first, so its outgoing region gets rebuilt
        // before fadingBox is overwritten.
        endTransition();

        fadingBox = from;
        clipBox = to;
        transitionTicks = TRANSITION_TIMEOUT;

        // endTransition clears pending only when a transition was running, so it is cleared here
        // as well.
        pending.clear();
        forEachChunk(to, (cx, cz) -> {
            // Only chunks that were actually scheduled are waited for. A chunk that cannot compile
            // would never report back and would hold the transition until the timeout.
            if (schedule(cx, cz)) {
                pending.add(ChunkPos.pack(cx, cz));
            }
        });

        // Nothing could be scheduled, so there is nothing to wait for and the outgoing zone is
        // dropped at once.
        if (pending.isEmpty()) {
            endTransition();
        }
    }

    /** Finishes a transition, rebuilding the outgoing region so it leaves cleanly. */
    private static void endTransition() {
        ZoneBox old = fadingBox;
        if (old == null) {
            return;
        }
        fadingBox = null;
        pending.clear();
        forEachChunk(old, ZoneRenderClip::schedule);
    }

    /** Reports that a chunk was rebuilt, removing it from the chunks the transition waits for. */
    public static void onChunkRebuilt(int cx, int cz) {
        // Skips hashing and removal in the common case where no transition is waiting.
        if (!pending.isEmpty()) {
            pending.remove(ChunkPos.pack(cx, cz));
        }
    }

    /** Schedules a chunk for rebuild if the client can compile it, and reports whether it was possible. */
    private static boolean schedule(int cx, int cz) {
        WorldSchematic world = SchematicWorldHandler.getSchematicWorld();
        Minecraft mc = Minecraft.getInstance();
        if (world != null && mc.level != null
                && world.getChunkSource().hasChunk(cx, cz)
                && WorldUtils.isClientChunkLoaded(mc.level, cx, cz)) {
            world.scheduleChunkRenders(cx, cz);
            return true;
        }
        return false;
    }

    private static void forEachChunk(ZoneBox box, ChunkAction action) {
        // The arithmetic shift rounds toward negative infinity, so x = -1 gives chunk -1 and x =
        // 17 gives chunk 1. Both chunk bounds are inclusive.
        int minCx = box.minX() >> 4;
        int maxCx = box.maxX() >> 4;
        int minCz = box.minZ() >> 4;
        int maxCz = box.maxZ() >> 4;

        for (int cx = minCx; cx <= maxCx; ++cx) {
            for (int cz = minCz; cz <= maxCz; ++cz) {
                action.accept(cx, cz);
            }
        }
    }

    /**
     * Intersects {@code box} with the clip region (the active zone, or the active zone expanded
     * by the outgoing zone during a transition).
     *
     * @return the clipped box, or {@code null} when nothing of it should render
     */
    @Nullable
    public static IntBoundingBox clip(IntBoundingBox box) {
        // The volatile fields are read once so every check below sees the same pair.
        ZoneBox main = clipBox;
        ZoneBox fading = fadingBox;

        if (main == null && fading == null) {
            return box;
        }

        IntBoundingBox result = intersect(box, main);
        IntBoundingBox fadeResult = intersect(box, fading);

        // When the box misses the active zone, only the outgoing zone can contribute. A null here
        // means nothing renders.
        if (result == null) {
            return fadeResult;
        }
        if (fadeResult != null) {
            // This is the bounding box of both intersections, so it can span the gap between them.
            // For example, x 0..15 and x 32..47 give x 0..47.
            result = IntBoundingBox.createProper(
                    Math.min(result.minX(), fadeResult.minX()),
                    Math.min(result.minY(), fadeResult.minY()),
                    Math.min(result.minZ(), fadeResult.minZ()),
                    Math.max(result.maxX(), fadeResult.maxX()),
                    Math.max(result.maxY(), fadeResult.maxY()),
                    Math.max(result.maxZ(), fadeResult.maxZ()));
        }
        return result;
    }

    /** Intersects an integer box with a {@link ZoneBox}, {@code null} when disjoint. */
    @Nullable
    private static IntBoundingBox intersect(IntBoundingBox box, @Nullable ZoneBox zone) {
        if (zone == null) {
            return null;
        }
        int minX = Math.max(box.minX(), zone.minX());
        int minY = Math.max(box.minY(), zone.minY());
        int minZ = Math.max(box.minZ(), zone.minZ());
        int maxX = Math.min(box.maxX(), zone.maxX());
        int maxY = Math.min(box.maxY(), zone.maxY());
        int maxZ = Math.min(box.maxZ(), zone.maxZ());

        // Bounds are inclusive: min equal to max is still one block thick.
        if (minX > maxX || minY > maxY || minZ > maxZ) {
            return null;
        }
        return IntBoundingBox.createProper(minX, minY, minZ, maxX, maxY, maxZ);
    }

    /**
     * Whether a block position may render under the current clip (the active zone, or the
     * outgoing zone during a transition).
     */
    public static boolean contains(BlockPos pos) {
        return contains(pos.getX(), pos.getY(), pos.getZ());
    }

    /** {@link #contains(BlockPos)} for an unpacked position, without allocating a {@link BlockPos}. */
    public static boolean contains(int x, int y, int z) {
        ZoneBox main = clipBox;
        ZoneBox fading = fadingBox;
        // With no clip and no transition every position renders.
        return (main == null && fading == null)
                || inside(main, x, y, z)
                || inside(fading, x, y, z);
    }

    private static boolean inside(@Nullable ZoneBox zone, int x, int y, int z) {
        return zone != null
                && x >= zone.minX() && x <= zone.maxX()
                && y >= zone.minY() && y <= zone.maxY()
                && z >= zone.minZ() && z <= zone.maxZ();
    }

    /** Whether a clip (or an in-flight transition) is active. */
    public static boolean isClipping() {
        return clipBox != null || fadingBox != null;
    }

    /**
     * Takes primitive ints so the chunk loops do not box coordinates.
     */
    @FunctionalInterface
    private interface ChunkAction {
        void accept(int cx, int cz);
    }
}
