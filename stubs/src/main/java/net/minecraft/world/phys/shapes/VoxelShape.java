// Stand-in for Minecraft's VoxelShape: a block-local shape made of boxes (here at most a full cube).
package net.minecraft.world.phys.shapes;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

public final class VoxelShape {
    private final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) {
        this.boxes = boxes;
    }

    // The nearest hit of the segment from -> to on this shape placed at pos, or null.
    @Nullable
    public BlockHitResult clip(Vec3 from, Vec3 to, BlockPos pos) {
        BlockHitResult best = null;
        double bestDist = Double.MAX_VALUE;
        for (AABB local : this.boxes) {
            AABB box = new AABB(local.minX + pos.getX(), local.minY + pos.getY(), local.minZ + pos.getZ(),
                    local.maxX + pos.getX(), local.maxY + pos.getY(), local.maxZ + pos.getZ());
            Optional<Vec3> hit = box.clip(from, to);
            if (hit.isEmpty()) {
                continue;
            }
            Vec3 point = hit.get();
            double dist = point.distanceToSqr(from);
            if (dist < bestDist) {
                bestDist = dist;
                // A start inside the box comes back from this stub's AABB.clip as from itself, so
                // equality marks the hit inside; the game's VoxelShape.clip tests the start point
                // directly instead.
                boolean inside = point.equals(from);
                best = new BlockHitResult(point, face(box, point, to.subtract(from)), pos, inside);
            }
        }
        return best;
    }

    private static Direction face(AABB box, Vec3 p, Vec3 dir) {
        double eps = 1.0E-7D;
        if (Math.abs(p.x - box.minX) < eps && dir.x > 0) return Direction.WEST;
        if (Math.abs(p.x - box.maxX) < eps && dir.x < 0) return Direction.EAST;
        if (Math.abs(p.y - box.minY) < eps && dir.y > 0) return Direction.DOWN;
        if (Math.abs(p.y - box.maxY) < eps && dir.y < 0) return Direction.UP;
        if (Math.abs(p.z - box.minZ) < eps && dir.z > 0) return Direction.NORTH;
        if (Math.abs(p.z - box.maxZ) < eps && dir.z < 0) return Direction.SOUTH;
        return Direction.getApproximateNearest(-dir.x, -dir.y, -dir.z);
    }
}
