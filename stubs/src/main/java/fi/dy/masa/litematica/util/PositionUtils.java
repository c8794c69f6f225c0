// Stand-in for Litematica's PositionUtils: corner, transform and per-chunk box helpers.
package fi.dy.masa.litematica.util;

import fi.dy.masa.litematica.selection.Box;
import fi.dy.masa.malilib.util.LayerMode;
import fi.dy.masa.malilib.util.position.IntBoundingBox;
import fi.dy.masa.malilib.util.position.LayerRange;
import java.util.List;
import java.util.function.BiConsumer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import org.jetbrains.annotations.Nullable;

public class PositionUtils {
    public static BlockPos getMinCorner(BlockPos pos1, BlockPos pos2) {
        return new BlockPos(Math.min(pos1.getX(), pos2.getX()), Math.min(pos1.getY(), pos2.getY()), Math.min(pos1.getZ(), pos2.getZ()));
    }

    public static BlockPos getMaxCorner(BlockPos pos1, BlockPos pos2) {
        return new BlockPos(Math.max(pos1.getX(), pos2.getX()), Math.max(pos1.getY(), pos2.getY()), Math.max(pos1.getZ(), pos2.getZ()));
    }

    /** Mirrors, then rotates a relative position. */
    public static BlockPos getTransformedBlockPos(BlockPos pos, Mirror mirror, Rotation rotation) {
        int x = pos.getX();
        int y = pos.getY();
        int z = pos.getZ();
        if (mirror == Mirror.LEFT_RIGHT) {
            z = -z;
        } else if (mirror == Mirror.FRONT_BACK) {
            x = -x;
        }
        return rotate(x, y, z, rotation);
    }

    /** The inverse of {@link #getTransformedBlockPos}. */
    public static BlockPos getReverseTransformedBlockPos(BlockPos pos, Mirror mirror, Rotation rotation) {
        Rotation inverse = rotation == Rotation.CLOCKWISE_90 ? Rotation.COUNTERCLOCKWISE_90
                : rotation == Rotation.COUNTERCLOCKWISE_90 ? Rotation.CLOCKWISE_90 : rotation;
        BlockPos p = rotate(pos.getX(), pos.getY(), pos.getZ(), inverse);
        if (mirror == Mirror.LEFT_RIGHT) {
            return new BlockPos(p.getX(), p.getY(), -p.getZ());
        } else if (mirror == Mirror.FRONT_BACK) {
            return new BlockPos(-p.getX(), p.getY(), p.getZ());
        }
        return p;
    }

    private static BlockPos rotate(int x, int y, int z, Rotation rotation) {
        if (rotation == Rotation.NONE) {
            return new BlockPos(x, y, z);
        } else if (rotation == Rotation.CLOCKWISE_90) {
            return new BlockPos(-z, y, x);
        } else if (rotation == Rotation.COUNTERCLOCKWISE_90) {
            return new BlockPos(z, y, -x);
        }
        return new BlockPos(-x, y, -z);
    }

    /** Splits each box (with both corners set) into per-chunk parts. */
    public static void getPerChunkBoxes(List<Box> boxes, BiConsumer<ChunkPos, IntBoundingBox> consumer) {
        for (Box box : boxes) {
            if (box.getPos1() == null || box.getPos2() == null) {
                continue;
            }
            BlockPos min = getMinCorner(box.getPos1(), box.getPos2());
            BlockPos max = getMaxCorner(box.getPos1(), box.getPos2());
            splitPerChunk(min.getX(), min.getY(), min.getZ(), max.getX(), max.getY(), max.getZ(), consumer);
        }
    }

    /** Like {@link #getPerChunkBoxes}, with each box first cut to the layer range on its axis. */
    public static void getLayerRangeClampedPerChunkBoxes(List<Box> boxes, LayerRange range,
                                                         BiConsumer<ChunkPos, IntBoundingBox> consumer) {
        boolean all = range.getLayerMode() == LayerMode.ALL;
        Direction.Axis axis = range.getAxis();
        int lo = range.getMinLayerBoundary();
        int hi = range.getMaxLayerBoundary();
        for (Box box : boxes) {
            if (box.getPos1() == null || box.getPos2() == null) {
                continue;
            }
            BlockPos min = getMinCorner(box.getPos1(), box.getPos2());
            BlockPos max = getMaxCorner(box.getPos1(), box.getPos2());
            int minX = min.getX(), minY = min.getY(), minZ = min.getZ();
            int maxX = max.getX(), maxY = max.getY(), maxZ = max.getZ();
            if (!all) {
                if (axis == Direction.Axis.X) {
                    minX = Math.max(minX, lo);
                    maxX = Math.min(maxX, hi);
                } else if (axis == Direction.Axis.Y) {
                    minY = Math.max(minY, lo);
                    maxY = Math.min(maxY, hi);
                } else {
                    minZ = Math.max(minZ, lo);
                    maxZ = Math.min(maxZ, hi);
                }
            }
            if (minX <= maxX && minY <= maxY && minZ <= maxZ) {
                splitPerChunk(minX, minY, minZ, maxX, maxY, maxZ, consumer);
            }
        }
    }

    private static void splitPerChunk(int minX, int minY, int minZ, int maxX, int maxY, int maxZ,
                                      BiConsumer<ChunkPos, IntBoundingBox> consumer) {
        for (int cz = minZ >> 4; cz <= maxZ >> 4; cz++) {
            for (int cx = minX >> 4; cx <= maxX >> 4; cx++) {
                consumer.accept(new ChunkPos(cx, cz), IntBoundingBox.createProper(
                    Math.max(minX, cx << 4), minY, Math.max(minZ, cz << 4),
                    Math.min(maxX, (cx << 4) + 15), maxY, Math.min(maxZ, (cz << 4) + 15)));
            }
        }
    }

    /** The box cut to the world's build height, or null when nothing of it is inside. */
    @Nullable
    public static IntBoundingBox clampBoxToWorldHeightRange(IntBoundingBox box, Level world) {
        int minY = Math.max(box.minY(), world.getMinY());
        int maxY = Math.min(box.maxY(), world.getMaxY());
        if (minY > maxY) {
            return null;
        }
        if (minY == box.minY() && maxY == box.maxY()) {
            return box;
        }
        return IntBoundingBox.createProper(box.minX(), minY, box.minZ(), box.maxX(), maxY, box.maxZ());
    }
}
