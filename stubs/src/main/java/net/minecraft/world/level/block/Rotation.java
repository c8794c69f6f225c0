// Stand-in for Minecraft's Rotation: quarter turns around the vertical axis.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;

public enum Rotation {
    NONE,
    CLOCKWISE_90,
    CLOCKWISE_180,
    COUNTERCLOCKWISE_90;

    public Rotation getRotated(Rotation other) {
        return values()[(this.ordinal() + other.ordinal()) % 4];
    }

    public Direction rotate(Direction direction) {
        if (direction.getAxis() == Direction.Axis.Y) {
            return direction;
        }
        return switch (this) {
            case NONE -> direction;
            case CLOCKWISE_90 -> direction.getClockWise();
            case CLOCKWISE_180 -> direction.getOpposite();
            case COUNTERCLOCKWISE_90 -> direction.getCounterClockWise();
        };
    }

    /** Turns a value of a {@code count}-step rotation (e.g. a sign's 16 steps). */
    public int rotate(int rotation, int count) {
        return switch (this) {
            case NONE -> rotation;
            case CLOCKWISE_90 -> (rotation + count / 4) % count;
            case CLOCKWISE_180 -> (rotation + count / 2) % count;
            case COUNTERCLOCKWISE_90 -> (rotation + count * 3 / 4) % count;
        };
    }
}
