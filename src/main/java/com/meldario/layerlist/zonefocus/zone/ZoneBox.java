/*
 * Represents a cuboid of whole blocks as six inclusive int bounds, normalised on construction so
 * every instance has min at or below max on each axis. Every operation builds a new box through
 * the same constructor, so results of intersect, union, offset and moveFace are normalised too,
 * and conversions give BlockPos corners, a world-space AABB, a Litematica Box or a string key for
 * change checks.
 */
package com.meldario.layerlist.zonefocus.zone;

import fi.dy.masa.litematica.selection.Box;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * An immutable block box in absolute world coordinates. All bounds are inclusive, so a box with
 * min equal to max is one block thick. It is shared with render threads through volatile fields,
 * which is safe because it never changes.
 */
@Environment(EnvType.CLIENT)
public record ZoneBox(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {

    /** Corners may be passed in any order; each axis is sorted so min never exceeds max. */
    public ZoneBox {
        // Example: new ZoneBox(5,0,0,2,0,0) is stored with minX 2 and maxX 5; each axis is sorted
        // independently of the others.
        if (minX > maxX) {
            int swap = minX;
            minX = maxX;
            maxX = swap;
        }
        if (minY > maxY) {
            int swap = minY;
            minY = maxY;
            maxY = swap;
        }
        if (minZ > maxZ) {
            int swap = minZ;
            minZ = maxZ;
            maxZ = swap;
        }
    }

    /** The box spanned by two opposite corners, in any order. */
    public ZoneBox(BlockPos a, BlockPos b) {
        this(a.getX(), a.getY(), a.getZ(), b.getX(), b.getY(), b.getZ());
    }

    /** The box of a Litematica selection or sub-region box; a missing corner falls back to the other. */
    public static ZoneBox of(Box box) {
        // Each missing corner falls back to the other, so a box with only one corner set becomes a
        // single block at it.
        final BlockPos pos1 = box.getPos1() != null ? box.getPos1() : box.getPos2();
        final BlockPos pos2 = box.getPos2() != null ? box.getPos2() : pos1;
        return new ZoneBox(pos1, pos2);
    }

    public BlockPos min() {
        return new BlockPos(this.minX, this.minY, this.minZ);
    }

    public BlockPos max() {
        return new BlockPos(this.maxX, this.maxY, this.maxZ);
    }

    public int sizeX() {
        // Inclusive bounds add one: min 0 and max 15 give 16.
        return this.maxX - this.minX + 1;
    }

    public int sizeY() {
        return this.maxY - this.minY + 1;
    }

    public int sizeZ() {
        return this.maxZ - this.minZ + 1;
    }

    /** Block count; taken in long so large boxes do not overflow. */
    public long volume() {
        // The cast applies to the first factor before multiplying, so the whole product is long:
        // 2000 x 2000 x 1000 gives 4,000,000,000, past int's maximum.
        return (long) this.sizeX() * this.sizeY() * this.sizeZ();
    }

    /** Centre of the block-aligned volume: a box from y 65 to 74 is centred at y 70. */
    public Vec3 center() {
        // Adding one before halving puts the centre on block faces: x from 0 to 15 gives 8.0, and
        // a one-block box at x 3 gives 3.5.
        return new Vec3((this.minX + this.maxX + 1) / 2.0,
                (this.minY + this.maxY + 1) / 2.0,
                (this.minZ + this.maxZ + 1) / 2.0);
    }

    /** The world-space box covering every block, so the max faces sit at max + 1. */
    public AABB toAabb() {
        return new AABB(this.minX, this.minY, this.minZ, this.maxX + 1, this.maxY + 1, this.maxZ + 1);
    }

    public AABB toAabb(double inflate) {
        // Grows every side by the amount, in blocks; a negative value shrinks it.
        return this.toAabb().inflate(inflate);
    }

    /** The overlap of both boxes, or {@code null} when they do not share a block. */
    @Nullable
    public ZoneBox intersect(ZoneBox other) {
        final int x0 = Math.max(this.minX, other.minX);
        final int y0 = Math.max(this.minY, other.minY);
        final int z0 = Math.max(this.minZ, other.minZ);
        final int x1 = Math.min(this.maxX, other.maxX);
        final int y1 = Math.min(this.maxY, other.maxY);
        final int z1 = Math.min(this.maxZ, other.maxZ);
        // Any axis with no overlap means no shared block: boxes 0..3 and 4..7 on x give x0 4 and
        // x1 3, so null.
        if (x0 > x1 || y0 > y1 || z0 > z1) {
            return null;
        }
        return new ZoneBox(x0, y0, z0, x1, y1, z1);
    }

    /** The smallest box enclosing both. */
    public ZoneBox union(ZoneBox other) {
        // Takes the outer bounds on each axis, so the result can include blocks in neither box
        // when they do not touch.
        return new ZoneBox(Math.min(this.minX, other.minX), Math.min(this.minY, other.minY),
                Math.min(this.minZ, other.minZ), Math.max(this.maxX, other.maxX),
                Math.max(this.maxY, other.maxY), Math.max(this.maxZ, other.maxZ));
    }

    public ZoneBox offset(BlockPos delta) {
        return new ZoneBox(this.minX + delta.getX(), this.minY + delta.getY(), this.minZ + delta.getZ(),
                this.maxX + delta.getX(), this.maxY + delta.getY(), this.maxZ + delta.getZ());
    }

    public boolean contains(BlockPos pos) {
        return pos.getX() >= this.minX && pos.getX() <= this.maxX
                && pos.getY() >= this.minY && pos.getY() <= this.maxY
                && pos.getZ() >= this.minZ && pos.getZ() <= this.maxZ;
    }

    /**
     * Moves one face along its outward normal: a positive amount grows the box on that side, a
     * negative one shrinks it. The box never gets thinner than one block, so shrinking a
     * one-block-thick side leaves it as it is.
     */
    public ZoneBox moveFace(Direction face, int amount) {
        return switch (face) {
            // EAST, UP and SOUTH move the max bound on +x, +y and +z; WEST, DOWN and NORTH move
            // the min bound, with amount subtracted because their normal points toward negative
            // coordinates.
            case EAST -> new ZoneBox(this.minX, this.minY, this.minZ,
                    Math.max(this.minX, this.maxX + amount), this.maxY, this.maxZ);
            // Example: x 0..3 moved WEST by 2 gives min(3, -2), so minX becomes -2 and the box
            // grows to -2..3.
            case WEST -> new ZoneBox(Math.min(this.maxX, this.minX - amount), this.minY, this.minZ,
                    this.maxX, this.maxY, this.maxZ);
            case UP -> new ZoneBox(this.minX, this.minY, this.minZ,
                    this.maxX, Math.max(this.minY, this.maxY + amount), this.maxZ);
            case DOWN -> new ZoneBox(this.minX, Math.min(this.maxY, this.minY - amount), this.minZ,
                    this.maxX, this.maxY, this.maxZ);
            case SOUTH -> new ZoneBox(this.minX, this.minY, this.minZ,
                    this.maxX, this.maxY, Math.max(this.minZ, this.maxZ + amount));
            case NORTH -> new ZoneBox(this.minX, this.minY, Math.min(this.maxZ, this.minZ - amount),
                    this.maxX, this.maxY, this.maxZ);
        };
    }

    /**
     * A change key unique per bounds, e.g. "0,64,0..15,79,15". It always contains "..", so it
     * never equals the "-" that callers use for "no zone".
     */
    public String signature() {
        return this.minX + "," + this.minY + "," + this.minZ + ".." + this.maxX + "," + this.maxY + "," + this.maxZ;
    }

    /** The same bounds as a Litematica box, e.g. for its block counter. */
    public Box toLitematicaBox(String name) {
        // Passes the corner blocks, not AABB bounds, so no +1 is applied here.
        return new Box(this.min(), this.max(), name);
    }
}
