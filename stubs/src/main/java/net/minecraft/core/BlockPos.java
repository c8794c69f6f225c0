// Stand-in for Minecraft's BlockPos: only what layerlist calls.
package net.minecraft.core;

import net.minecraft.util.Mth;

public class BlockPos extends Vec3i {
    public static final BlockPos ZERO = new BlockPos(0, 0, 0);

    private static final int XZ_BITS = 26;
    private static final int Y_BITS = 12;
    private static final long X_MASK = (1L << XZ_BITS) - 1L;
    private static final long Y_MASK = (1L << Y_BITS) - 1L;
    private static final long Z_MASK = (1L << XZ_BITS) - 1L;
    private static final int Z_OFFSET = Y_BITS;
    private static final int X_OFFSET = Y_BITS + XZ_BITS;

    public BlockPos(int x, int y, int z) {
        super(x, y, z);
    }

    public static BlockPos containing(double x, double y, double z) {
        return new BlockPos(Mth.floor(x), Mth.floor(y), Mth.floor(z));
    }

    public static long asLong(int x, int y, int z) {
        return ((long) x & X_MASK) << X_OFFSET | ((long) y & Y_MASK) | ((long) z & Z_MASK) << Z_OFFSET;
    }

    public static int getX(long packed) { return (int) (packed << (64 - X_OFFSET - XZ_BITS) >> (64 - XZ_BITS)); }
    public static int getY(long packed) { return (int) (packed << (64 - Y_BITS) >> (64 - Y_BITS)); }
    public static int getZ(long packed) { return (int) (packed << (64 - Z_OFFSET - XZ_BITS) >> (64 - XZ_BITS)); }

    public long asLong() {
        return asLong(this.getX(), this.getY(), this.getZ());
    }

    public BlockPos subtract(Vec3i v) {
        return new BlockPos(this.getX() - v.getX(), this.getY() - v.getY(), this.getZ() - v.getZ());
    }

    public BlockPos above() { return this.relative(Direction.UP); }
    public BlockPos above(int n) { return n == 0 ? this : new BlockPos(this.getX(), this.getY() + n, this.getZ()); }
    public BlockPos below() { return this.relative(Direction.DOWN); }
    public BlockPos north() { return this.relative(Direction.NORTH); }
    public BlockPos south() { return this.relative(Direction.SOUTH); }
    public BlockPos west() { return this.relative(Direction.WEST); }
    public BlockPos east() { return this.relative(Direction.EAST); }

    public BlockPos relative(Direction dir) {
        return new BlockPos(this.getX() + dir.getStepX(), this.getY() + dir.getStepY(), this.getZ() + dir.getStepZ());
    }

    public double distSqr(Vec3i o) {
        double dx = this.getX() - o.getX();
        double dy = this.getY() - o.getY();
        double dz = this.getZ() - o.getZ();
        return dx * dx + dy * dy + dz * dz;
    }

    public BlockPos immutable() {
        return this;
    }

    public static class MutableBlockPos extends BlockPos {
        public MutableBlockPos() {
            this(0, 0, 0);
        }

        public MutableBlockPos(int x, int y, int z) {
            super(x, y, z);
        }

        public MutableBlockPos set(int x, int y, int z) {
            this.x = x;
            this.y = y;
            this.z = z;
            return this;
        }

        @Override
        public BlockPos immutable() {
            return new BlockPos(this.x, this.y, this.z);
        }
    }
}
