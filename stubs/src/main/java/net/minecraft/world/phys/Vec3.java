// Stand-in for Minecraft's Vec3: only what layerlist calls.
package net.minecraft.world.phys;

import net.minecraft.core.Vec3i;

public class Vec3 {
    public static final Vec3 ZERO = new Vec3(0.0D, 0.0D, 0.0D);

    public final double x;
    public final double y;
    public final double z;

    public Vec3(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public static Vec3 atCenterOf(Vec3i v) {
        return new Vec3(v.getX() + 0.5D, v.getY() + 0.5D, v.getZ() + 0.5D);
    }

    // pitch (x rotation) and yaw (y rotation) in degrees, as the game measures them.
    public static Vec3 directionFromRotation(float pitch, float yaw) {
        // Exact double Math trigonometry is used here, where the game goes through Mth's float
        // sine table, so directions can differ slightly in the last digits.
        double f = Math.cos(-yaw * (Math.PI / 180.0D) - Math.PI);
        double g = Math.sin(-yaw * (Math.PI / 180.0D) - Math.PI);
        double h = -Math.cos(-pitch * (Math.PI / 180.0D));
        double i = Math.sin(-pitch * (Math.PI / 180.0D));
        return new Vec3(g * h, i, f * h);
    }

    public Vec3 add(double dx, double dy, double dz) {
        return new Vec3(this.x + dx, this.y + dy, this.z + dz);
    }

    public Vec3 add(Vec3 v) {
        return this.add(v.x, v.y, v.z);
    }

    public Vec3 subtract(Vec3 v) {
        return new Vec3(this.x - v.x, this.y - v.y, this.z - v.z);
    }

    public Vec3 scale(double f) {
        return new Vec3(this.x * f, this.y * f, this.z * f);
    }

    public double dot(Vec3 v) {
        return this.x * v.x + this.y * v.y + this.z * v.z;
    }

    public double length() {
        return Math.sqrt(this.lengthSqr());
    }

    public double lengthSqr() {
        return this.x * this.x + this.y * this.y + this.z * this.z;
    }

    public Vec3 normalize() {
        double len = this.length();
        return len < 1.0E-5D ? ZERO : new Vec3(this.x / len, this.y / len, this.z / len);
    }

    public double distanceTo(Vec3 v) {
        return Math.sqrt(this.distanceToSqr(v));
    }

    public double distanceToSqr(Vec3 v) {
        double dx = v.x - this.x;
        double dy = v.y - this.y;
        double dz = v.z - this.z;
        return dx * dx + dy * dy + dz * dz;
    }

    public double distanceToSqr(double px, double py, double pz) {
        double dx = px - this.x;
        double dy = py - this.y;
        double dz = pz - this.z;
        return dx * dx + dy * dy + dz * dz;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Vec3 v && Double.compare(v.x, this.x) == 0 && Double.compare(v.y, this.y) == 0 && Double.compare(v.z, this.z) == 0;
    }

    @Override
    public int hashCode() {
        return Double.hashCode(this.x) * 961 + Double.hashCode(this.y) * 31 + Double.hashCode(this.z);
    }

    @Override
    public String toString() {
        return "(" + this.x + ", " + this.y + ", " + this.z + ")";
    }
}
