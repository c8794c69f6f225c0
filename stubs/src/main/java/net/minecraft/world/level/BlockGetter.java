// Stand-in for Minecraft's BlockGetter: reads block states and block entities; clip traces a ray through full cubes.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public interface BlockGetter {
    BlockState getBlockState(BlockPos pos);

    @Nullable
    default BlockEntity getBlockEntity(BlockPos pos) {
        return null;
    }

    /**
     * The first cell along the ray whose block has collision, hit on its full cube; a miss at the
     * ray's end otherwise. Fluids are never hit.
     */
    default BlockHitResult clip(ClipContext context) {
        // The context's block and fluid modes are ignored; Minecraft clips against each block's
        // collision or outline shape by mode and stops at fluids under Fluid.ANY.
        Vec3 from = context.getFrom();
        Vec3 to = context.getTo();
        double dx = to.x - from.x;
        double dy = to.y - from.y;
        double dz = to.z - from.z;
        int x = (int) Math.floor(from.x);
        int y = (int) Math.floor(from.y);
        int z = (int) Math.floor(from.z);
        int stepX = dx > 0 ? 1 : dx < 0 ? -1 : 0;
        int stepY = dy > 0 ? 1 : dy < 0 ? -1 : 0;
        int stepZ = dz > 0 ? 1 : dz < 0 ? -1 : 0;
        double deltaX = stepX == 0 ? Double.MAX_VALUE : Math.abs(1.0 / dx);
        double deltaY = stepY == 0 ? Double.MAX_VALUE : Math.abs(1.0 / dy);
        double deltaZ = stepZ == 0 ? Double.MAX_VALUE : Math.abs(1.0 / dz);
        double maxX = stepX > 0 ? (x + 1 - from.x) / dx : stepX < 0 ? (from.x - x) / -dx : Double.MAX_VALUE;
        double maxY = stepY > 0 ? (y + 1 - from.y) / dy : stepY < 0 ? (from.y - y) / -dy : Double.MAX_VALUE;
        double maxZ = stepZ > 0 ? (z + 1 - from.z) / dz : stepZ < 0 ? (from.z - z) / -dz : Double.MAX_VALUE;
        double t = 0.0;
        Direction face = null;
        BlockPos.MutableBlockPos cell = new BlockPos.MutableBlockPos();
        // Gives up after 4096 cells and reports a miss, even before the ray's end; Minecraft's
        // traversal has no such cap.
        for (int i = 0; i < 4096 && t <= 1.0; i++) {
            BlockState state = this.getBlockState(cell.set(x, y, z));
            if (!state.isAir() && state.getBlock().properties().hasCollision()) {
                Vec3 at = new Vec3(from.x + dx * t, from.y + dy * t, from.z + dz * t);
                if (face == null) {
                    return new BlockHitResult(at, Direction.getApproximateNearest(-dx, -dy, -dz), cell.immutable(), true);
                }
                return new BlockHitResult(at, face, cell.immutable(), false);
            }
            if (maxX <= maxY && maxX <= maxZ) {
                t = maxX;
                maxX += deltaX;
                x += stepX;
                face = stepX > 0 ? Direction.WEST : Direction.EAST;
            } else if (maxY <= maxZ) {
                t = maxY;
                maxY += deltaY;
                y += stepY;
                face = stepY > 0 ? Direction.DOWN : Direction.UP;
            } else {
                t = maxZ;
                maxZ += deltaZ;
                z += stepZ;
                face = stepZ > 0 ? Direction.NORTH : Direction.SOUTH;
            }
        }
        return BlockHitResult.miss(to, Direction.getApproximateNearest(dx, dy, dz).getOpposite(), BlockPos.containing(to.x, to.y, to.z));
    }
}
