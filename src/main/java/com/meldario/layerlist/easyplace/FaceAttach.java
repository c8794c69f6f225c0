package com.meldario.layerlist.easyplace;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Блоки, которые вешаются на грань соседа: со свойствами
 * {@link BlockStateProperties#ATTACH_FACE} и {@link BlockStateProperties#HORIZONTAL_FACING}.
 */
@Environment(EnvType.CLIENT)
public final class FaceAttach {
    private FaceAttach() {
    }

    public static boolean is(final BlockState state) {
        return state.hasProperty(BlockStateProperties.ATTACH_FACE)
            && state.hasProperty(BlockStateProperties.HORIZONTAL_FACING);
    }

    /** В какую сторону от блока находится опора. */
    public static Direction support(final BlockState state) {
        // The switch covers every AttachFace value, so no default branch is needed.
        return switch (state.getValue(BlockStateProperties.ATTACH_FACE)) {
            case CEILING -> Direction.UP;
            case FLOOR -> Direction.DOWN;
            // On a wall the support is taken as the side opposite HORIZONTAL_FACING.
            case WALL -> state.getValue(BlockStateProperties.HORIZONTAL_FACING).getOpposite();
        };
    }

    /**
     * Поза под наш клик. На стене — взгляд в сторону опоры, pitch 0.
     */
    @Nullable
    public static LookSpoof.Pose pose(final BlockState state, final boolean sneak) {
        final Direction support = support(state);
        final AttachFace mount = state.getValue(BlockStateProperties.ATTACH_FACE);
        if (mount == AttachFace.WALL) {
            // Yaw from toYRot faces toward the support, with pitch 0 (level gaze).
            return new LookSpoof.Pose(support.toYRot(), 0.0f, sneak);
        }
        // Пол — взгляд вниз, потолок — вверх; yaw по HORIZONTAL_FACING.
        final float yaw = state.getValue(BlockStateProperties.HORIZONTAL_FACING).toYRot();
        // Pitch 90 looks straight down, -90 straight up.
        return new LookSpoof.Pose(yaw, support == Direction.DOWN ? 90.0f : -90.0f, sneak);
    }

    /**
     * Точка клика: центр грани целевой клетки, обращённой к опоре.
     */
    public static Vec3 spot(final BlockPos target, final Direction support) {
        final Direction mount = support.getOpposite();
        // The point lies half a block from the centre on the side opposite support. Example:
        // target 0 64 0, support DOWN gives 0.5 65.0 0.5.
        return new Vec3(
            target.getX() + 0.5 + mount.getStepX() * 0.5,
            target.getY() + 0.5 + mount.getStepY() * 0.5,
            target.getZ() + 0.5 + mount.getStepZ() * 0.5
        );
    }
}
