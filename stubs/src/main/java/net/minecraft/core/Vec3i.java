// Stand-in for Minecraft's Vec3i: only what layerlist calls.
package net.minecraft.core;

public class Vec3i {
    protected int x;
    protected int y;
    protected int z;

    public Vec3i(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int getX() { return this.x; }
    public int getY() { return this.y; }
    public int getZ() { return this.z; }

    public double distToCenterSqr(double px, double py, double pz) {
        double dx = this.getX() + 0.5D - px;
        double dy = this.getY() + 0.5D - py;
        double dz = this.getZ() + 0.5D - pz;
        return dx * dx + dy * dy + dz * dz;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Vec3i v && v.getX() == this.getX() && v.getY() == this.getY() && v.getZ() == this.getZ();
    }

    @Override
    public int hashCode() {
        return (this.getY() + this.getZ() * 31) * 31 + this.getX();
    }

    /**
     * Gives "[1, 2, 3]"; the game's Vec3i prints the class name and fields instead, as in
     * BlockPos{x=1, y=2, z=3}.
     */
    @Override
    public String toString() {
        return "[" + this.getX() + ", " + this.getY() + ", " + this.getZ() + "]";
    }
}
