// Stand-in for Minecraft's Mirror: LEFT_RIGHT swaps north and south, FRONT_BACK swaps east and west.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;

public enum Mirror {
    NONE,
    LEFT_RIGHT,
    FRONT_BACK;

    public Direction mirror(Direction direction) {
        if (this == FRONT_BACK && direction.getAxis() == Direction.Axis.X
                || this == LEFT_RIGHT && direction.getAxis() == Direction.Axis.Z) {
            return direction.getOpposite();
        }
        return direction;
    }

    /** Mirrors a value of a {@code count}-step rotation (e.g. a sign's 16 steps). */
    public int mirror(int rotation, int count) {
        int half = count / 2;
        int r = rotation > half ? rotation - count : rotation;
        return switch (this) {
            case NONE -> rotation;
            case FRONT_BACK -> (count - r) % count;
            case LEFT_RIGHT -> (half - r + count) % count;
        };
    }
}
