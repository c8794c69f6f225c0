// Stand-in for MaLiLib's IntBoundingBox: an inclusive integer box.
package fi.dy.masa.malilib.util.position;

public record IntBoundingBox(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
    /** The box spanning both corners, whatever their order. */
    public static IntBoundingBox createProper(int x1, int y1, int z1, int x2, int y2, int z2) {
        return new IntBoundingBox(Math.min(x1, x2), Math.min(y1, y2), Math.min(z1, z2),
                Math.max(x1, x2), Math.max(y1, y2), Math.max(z1, z2));
    }
}
