/*
 * Answers a block placement's look and sneak queries from a supplied pose (sneak, yaw, pitch)
 * instead of the player, so block placement logic picks the variant that pose would produce. The
 * static factory keeps the pose in a static slot while the superclass constructor runs, and pose()
 * reads that slot until the field is set. placementState() lets the held block item adjust the
 * context first and then resolves the state through BlockItemAccess.
 */
package com.meldario.layerlist.easyplace;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * A {@link BlockPlaceContext} that reads sneak / yaw / pitch from the spoofed
 * {@link LookSpoof} pose instead of the player itself. Vanilla derives the
 * placed variant (stairs facing, torch attachment, …) from that context, so the
 * schematic's actual state can be reproduced without moving the camera.
 */
@Environment(EnvType.CLIENT)
public final class SimPlaceContext extends BlockPlaceContext {
    /** Pose used while the super constructor runs, before {@link #pose} is assigned. */
    @Nullable
    private static LookSpoof.Pose incoming;

    @Nullable
    private final LookSpoof.Pose pose;

    private SimPlaceContext(Level level, Player player, InteractionHand hand, ItemStack stack,
            BlockHitResult hit, @Nullable LookSpoof.Pose pose) {
        super(level, player, hand, stack, hit);
        this.pose = pose;
    }

    public static SimPlaceContext of(Level level, Player player, InteractionHand hand, ItemStack stack,
            BlockHitResult hit, LookSpoof.Pose pose) {
        // Set before construction and cleared in the finally block even if the constructor throws,
        // so no later context reads a stale pose.
        incoming = pose;
        try {
            return new SimPlaceContext(level, player, hand, stack, hit, pose);
        } finally {
            incoming = null;
        }
    }

    private LookSpoof.Pose pose() {
        // The field is still null while the superclass constructor runs, so the static slot covers
        // that window.
        return pose != null ? pose : incoming;
    }

    @Override
    public boolean isSecondaryUseActive() {
        return pose().sneak();
    }

    @Override
    public float getRotation() {
        return pose().yaw();
    }

    @Override
    public Direction getHorizontalDirection() {
        return Direction.fromYRot(pose().yaw());
    }

    @Override
    public Direction getNearestLookingDirection() {
        return ordered()[0];
    }

    @Override
    public Direction getNearestLookingVerticalDirection() {
        // A negative pitch looks upward, so a pitch of -30 gives UP.
        return pose().pitch() < 0.0F ? Direction.UP : Direction.DOWN;
    }

    @Override
    public Direction[] getNearestLookingDirections() {
        Direction[] dirs = ordered();
        // When the clicked block is being replaced, the pure look order is kept.
        if (replacingClickedOnBlock()) {
            return dirs;
        }
        // Moves the face opposite the clicked one to the front and shifts the earlier entries
        // right by one: with order SOUTH, DOWN, WEST, … and a click on UP's opposite face, DOWN
        // moves to index 0.
        Direction face = getClickedFace().getOpposite();
        int index = 0;
        while (index < dirs.length && dirs[index] != face) {
            index++;
        }
        if (index > 0 && index < dirs.length) {
            System.arraycopy(dirs, 0, dirs, 1, index);
            dirs[0] = face;
        }
        return dirs;
    }

    /** Vanilla's order: fold axes by the weight of the sin/cos decomposition. */
    private Direction[] ordered() {
        LookSpoof.Pose pose = pose();
        float pitch = pose.pitch() * Mth.DEG_TO_RAD;
        // Yaw is negated so that a positive sine means east; yaw 0 and pitch 0 give cosYaw 1, so
        // south, no up, and yawEast 0 is not above yawSouth 1.
        float yaw = -pose.yaw() * Mth.DEG_TO_RAD;
        float sinPitch = Mth.sin(pitch);
        float cosPitch = Mth.cos(pitch);
        float sinYaw = Mth.sin(yaw);
        float cosYaw = Mth.cos(yaw);
        boolean east = sinYaw > 0.0F;
        boolean up = sinPitch < 0.0F;
        boolean south = cosYaw > 0.0F;
        float yawEast = east ? sinYaw : -sinYaw;
        float yUp = up ? -sinPitch : sinPitch;
        float yawSouth = south ? cosYaw : -cosYaw;
        float xAxis = yawEast * cosPitch;
        float zAxis = yawSouth * cosPitch;
        Direction xDir = east ? Direction.EAST : Direction.WEST;
        Direction yDir = up ? Direction.UP : Direction.DOWN;
        Direction zDir = south ? Direction.SOUTH : Direction.NORTH;
        if (yawEast > yawSouth) {
            if (yUp > xAxis) {
                return array(yDir, xDir, zDir);
            }
            return zAxis > yUp ? array(xDir, zDir, yDir) : array(xDir, yDir, zDir);
        }
        if (yUp > zAxis) {
            return array(yDir, zDir, xDir);
        }
        // Continuing the example, xAxis 0 is not above yUp 0, so the order is SOUTH, DOWN, WEST,
        // then their opposites.
        return xAxis > yUp ? array(zDir, xDir, yDir) : array(zDir, yDir, xDir);
    }

    private static Direction[] array(Direction first, Direction second, Direction third) {
        // The last three entries mirror the first three in reverse, so each of the six directions
        // appears once.
        return new Direction[]
        { first, second, third, third.getOpposite(), second.getOpposite(), first.getOpposite() };
    }

    /**
     * The state vanilla would place, or {@code null} when no placement would be
     * valid.
     */
    @Nullable
    public BlockState placementState() {
        if (!canPlace()) {
            return null;
        }
        // Only block items may swap the context; a null swap means no valid placement.
        BlockPlaceContext context = getItemInHand().getItem() instanceof BlockItem blockItem
                ? blockItem.updatePlacementContext(this) : this;
        if (context == null) {
            return null;
        }
        return BlockItemAccess.placementState(getItemInHand(), context);
    }
}
