// Stand-in for Litematica's RayTraceUtils: block ray traces through the schematic world and the client world.
package fi.dy.masa.litematica.util;

import fi.dy.masa.litematica.data.DataManager;
import fi.dy.masa.litematica.world.SchematicWorldHandler;
import fi.dy.masa.litematica.world.WorldSchematic;
import fi.dy.masa.malilib.util.position.LayerRange;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

public class RayTraceUtils {
    /** The first non-air schematic block along the entity's view within {@code range}, or null. */
    @Nullable
    public static BlockHitResult traceToSchematicWorld(Entity entity, double range, boolean respectRenderRange, boolean targetFluids) {
        // In this stub targetFluids has no effect; Litematica uses it to decide whether fluids can
        // stop the trace.
        WorldSchematic world = SchematicWorldHandler.getSchematicWorld();
        if (world == null) {
            return null;
        }
        return traceToWorld(world, new Tracer(entity, range), respectRenderRange);
    }

    /** The nearer of the schematic hit and the client world hit; a tie goes to the schematic. */
    public static RayTraceWrapper getGenericTrace(Level worldClient, Entity entity, double range) {
        Vec3 eyes = entity.getEyePosition(1.0f);
        BlockHitResult schematic = traceToSchematicWorld(entity, range, true, false);
        BlockHitResult vanilla = traceToWorld(worldClient, new Tracer(entity, range), false);
        if (schematic != null && (vanilla == null
                || eyes.distanceToSqr(schematic.getLocation()) <= eyes.distanceToSqr(vanilla.getLocation()))) {
            return new RayTraceWrapper(RayTraceWrapper.HitType.SCHEMATIC_BLOCK, schematic);
        }
        if (vanilla != null) {
            return new RayTraceWrapper(RayTraceWrapper.HitType.VANILLA_BLOCK, vanilla);
        }
        return new RayTraceWrapper(RayTraceWrapper.HitType.MISS, null);
    }

    /**
     * The furthest schematic block (non-air, within the render layer range, with air in the client
     * world) on the ray before the first client world block.
     */
    public static RayTraceWrapper getFurthestSchematicWorldTraceBeforeVanilla(Level worldClient, Entity entity, double range) {
        WorldSchematic world = SchematicWorldHandler.getSchematicWorld();
        LayerRange layerRange = DataManager.getRenderLayerRange();
        Tracer tracer = new Tracer(entity, range);
        BlockHitResult furthest = null;
        do {
            BlockPos pos = new BlockPos(tracer.x, tracer.y, tracer.z);
            BlockHitResult here = tracer.hit();
            if (!worldClient.getBlockState(pos).isAir()) {
                if (furthest != null) {
                    return new RayTraceWrapper(RayTraceWrapper.HitType.SCHEMATIC_BLOCK, furthest);
                }
                return new RayTraceWrapper(RayTraceWrapper.HitType.VANILLA_BLOCK, here);
            }
            if (world != null && layerRange.isPositionWithinRange(tracer.x, tracer.y, tracer.z)
                    && !world.getBlockState(pos).isAir()) {
                furthest = here;
            }
        } while (tracer.step());
        if (furthest != null) {
            return new RayTraceWrapper(RayTraceWrapper.HitType.SCHEMATIC_BLOCK, furthest);
        }
        return new RayTraceWrapper(RayTraceWrapper.HitType.MISS, null);
    }

    /**
     * Here any non-air state stops the ray as a full cube at the cell boundary, unlike
     * Litematica's trace, which tests each block's shape.
     */
    @Nullable
    private static BlockHitResult traceToWorld(Level world, Tracer tracer, boolean respectRenderRange) {
        LayerRange range = DataManager.getRenderLayerRange();
        if (traceFirstStep(world, tracer, range, respectRenderRange)) {
            return tracer.hit();
        }
        if (traceLoopSteps(world, tracer, range, respectRenderRange)) {
            return tracer.hit();
        }
        return null;
    }

    private static boolean traceFirstStep(Level world, Tracer tracer, LayerRange range, boolean respectRenderRange) {
        return (!respectRenderRange || range.isPositionWithinRange(tracer.x, tracer.y, tracer.z))
            && !world.getBlockState(new BlockPos(tracer.x, tracer.y, tracer.z)).isAir();
    }

    private static boolean traceLoopSteps(Level world, Tracer tracer, LayerRange range, boolean respectRenderRange) {
        while (tracer.step()) {
            if ((!respectRenderRange || range.isPositionWithinRange(tracer.x, tracer.y, tracer.z))
                    && !world.getBlockState(new BlockPos(tracer.x, tracer.y, tracer.z)).isAir()) {
                return true;
            }
        }
        return false;
    }

    /** Walks the block cells along a ray, one cell per step, remembering the face it entered through. */
    private static final class Tracer {
        private final double sx, sy, sz, dx, dy, dz;
        private final int stepX, stepY, stepZ;
        private final double tDeltaX, tDeltaY, tDeltaZ;
        private double tMaxX, tMaxY, tMaxZ;
        private double t;
        private int x, y, z;
        private Direction face;

        private Tracer(Entity entity, double range) {
            Vec3 eyes = entity.getEyePosition(1.0f);
            Vec3 look = entity.getViewVector(1.0f);
            this.sx = eyes.x;
            this.sy = eyes.y;
            this.sz = eyes.z;
            this.dx = look.x * range;
            this.dy = look.y * range;
            this.dz = look.z * range;
            this.x = (int) Math.floor(this.sx);
            this.y = (int) Math.floor(this.sy);
            this.z = (int) Math.floor(this.sz);
            this.stepX = (int) Math.signum(this.dx);
            this.stepY = (int) Math.signum(this.dy);
            this.stepZ = (int) Math.signum(this.dz);
            this.tDeltaX = this.dx != 0 ? Math.abs(1.0 / this.dx) : Double.POSITIVE_INFINITY;
            this.tDeltaY = this.dy != 0 ? Math.abs(1.0 / this.dy) : Double.POSITIVE_INFINITY;
            this.tDeltaZ = this.dz != 0 ? Math.abs(1.0 / this.dz) : Double.POSITIVE_INFINITY;
            this.tMaxX = this.dx > 0 ? (this.x + 1 - this.sx) / this.dx : this.dx < 0 ? (this.sx - this.x) / -this.dx : Double.POSITIVE_INFINITY;
            this.tMaxY = this.dy > 0 ? (this.y + 1 - this.sy) / this.dy : this.dy < 0 ? (this.sy - this.y) / -this.dy : Double.POSITIVE_INFINITY;
            this.tMaxZ = this.dz > 0 ? (this.z + 1 - this.sz) / this.dz : this.dz < 0 ? (this.sz - this.z) / -this.dz : Double.POSITIVE_INFINITY;
            double ax = Math.abs(this.dx), ay = Math.abs(this.dy), az = Math.abs(this.dz);
            if (ax >= ay && ax >= az) {
                this.face = this.stepX > 0 ? Direction.WEST : Direction.EAST;
            } else if (ay >= az) {
                this.face = this.stepY > 0 ? Direction.DOWN : Direction.UP;
            } else {
                this.face = this.stepZ > 0 ? Direction.NORTH : Direction.SOUTH;
            }
        }

        /** Moves to the next cell; false once the ray's end is passed. */
        private boolean step() {
            if (this.tMaxX < this.tMaxY && this.tMaxX < this.tMaxZ) {
                this.t = this.tMaxX;
                this.tMaxX += this.tDeltaX;
                this.x += this.stepX;
                this.face = this.stepX > 0 ? Direction.WEST : Direction.EAST;
            } else if (this.tMaxY < this.tMaxZ) {
                this.t = this.tMaxY;
                this.tMaxY += this.tDeltaY;
                this.y += this.stepY;
                this.face = this.stepY > 0 ? Direction.DOWN : Direction.UP;
            } else {
                this.t = this.tMaxZ;
                this.tMaxZ += this.tDeltaZ;
                this.z += this.stepZ;
                this.face = this.stepZ > 0 ? Direction.NORTH : Direction.SOUTH;
            }
            return this.t <= 1.0;
        }

        private BlockHitResult hit() {
            Vec3 point = new Vec3(this.sx + this.dx * this.t, this.sy + this.dy * this.t, this.sz + this.dz * this.t);
            return new BlockHitResult(point, this.face, new BlockPos(this.x, this.y, this.z), false);
        }
    }

    public static class RayTraceWrapper {
        private final HitType type;
        @Nullable private final BlockHitResult blockHitResult;

        public RayTraceWrapper(HitType type, @Nullable BlockHitResult blockHitResult) {
            this.type = type;
            this.blockHitResult = blockHitResult;
        }

        public HitType getHitType() {
            return this.type;
        }

        @Nullable
        public BlockHitResult getBlockHitResult() {
            return this.blockHitResult;
        }

        public enum HitType {
            MISS,
            VANILLA_BLOCK,
            SCHEMATIC_BLOCK
        }
    }
}
