package com.meldario.layerlist.easyplace;

import fi.dy.masa.litematica.world.SchematicWorldHandler;

import java.util.function.Predicate;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Carries out a planned fix (see {@link StateFix}) as one click, turning the reported look via
 * {@link LookSpoof} when the plan asks for a facing.
 */
@Environment(EnvType.CLIENT)
public final class StateFixer {

    private StateFixer() {
    }

    /**
     * Fix {@code current} at {@code pos} toward {@code intended}. Returns true if the click consumed an
     * action; false if there is no plan or it couldn't be carried out.
     */
    public static boolean run(Minecraft mc, LocalPlayer player, BlockPos pos,
                              BlockState intended, BlockState current, Direction preferredFace) {
        // The planner is passed a null schematic world when Litematica's handler cannot supply
        // one. A null plan means there is nothing to do, and no click is spent.
        final StateFix.Fix fix = StateFix.plan(mc.level, schematicWorld(), pos, intended, current);
        if (fix == null) {
            return false;
        }
        // The switch has no default, so every path constant needs its own case here.
        return switch (fix.path()) {
            case TOOL -> withTool(mc, player, pos, current, fix, preferredFace);
            case BLOCK_ACTION -> withBlockAction(mc, player, pos, current, fix, preferredFace);
            case EMPTY_HAND -> withEmptyHand(mc, player, pos, current, fix, preferredFace);
            case BUCKET -> withBucket(mc, player, pos, current, fix);
        };
    }

    /** Click with the hand holding the fix tool; fail if it's not in the inventory. */
    private static boolean withTool(Minecraft mc, LocalPlayer player, BlockPos pos,
                                    BlockState current, StateFix.Fix fix, Direction preferredFace) {
        final InteractionHand hand = handWith(player, fix.tool());
        if (hand == null) {
            EpDebug.say("починка '" + fix.id() + "' " + EpDebug.at(pos)
                    + ": нужного предмета нет в инвентаре");
            return false;
        }
        return click(mc, player, pos, current, fix, preferredFace, hand, false);
    }

    /** Right-click the block normally with the main hand. */
    private static boolean withBlockAction(Minecraft mc, LocalPlayer player, BlockPos pos,
                                           BlockState current, StateFix.Fix fix, Direction preferredFace) {
        return click(mc, player, pos, current, fix, preferredFace, InteractionHand.MAIN_HAND, false);
    }

    /** Right-click with an empty hand, preferring the off hand; fail if neither hand is empty. */
    private static boolean withEmptyHand(Minecraft mc, LocalPlayer player, BlockPos pos,
                                         BlockState current, StateFix.Fix fix, Direction preferredFace) {
        // The off hand wins whenever it is empty. The main hand is used only when the off hand
        // holds something and the main hand is empty.
        final InteractionHand empty = player.getOffhandItem().isEmpty() ? InteractionHand.OFF_HAND
                : (player.getMainHandItem().isEmpty() ? InteractionHand.MAIN_HAND : null);
        if (empty == null) {
            EpDebug.say("починка '" + fix.id() + "' " + EpDebug.at(pos) + ": нужна пустая рука");
            return false;
        }
        return click(mc, player, pos, current, fix, preferredFace, empty, false);
    }

    /**
     * Use the bucket item with the current look. Only if the crosshair is already on {@code pos}.
     */
    private static boolean withBucket(Minecraft mc, LocalPlayer player, BlockPos pos,
                                      BlockState current, StateFix.Fix fix) {
        // A miss also comes as a BlockHitResult, only with type MISS, so both the type and the
        // position are checked.
        if (!(mc.hitResult instanceof BlockHitResult crosshair)
                || mc.hitResult.getType() != HitResult.Type.BLOCK
                || !crosshair.getBlockPos().equals(pos)) {
            return false;
        }
        // This fails without a debug message, unlike the tool path.
        final InteractionHand hand = handWith(player, fix.tool());
        if (hand == null) {
            return false;
        }
        // The click is recorded before it is sent, so a later repair pass sees it as awaiting
        // confirmation.
        AutoPlaceState.markClicked(pos, current);
        // useItem carries no target block, so the crosshair must already be on pos. The pose keeps
        // the player's own yaw and pitch.
        return LookSpoof.announced(player,
                new LookSpoof.Pose(player.getYRot(), player.getXRot(), false),
                () -> AutoPlaceState.ownClick(() ->
                        mc.gameMode.useItem(player, hand).consumesAction()));
    }

    private static boolean click(Minecraft mc, LocalPlayer player, BlockPos pos, BlockState current,
                                 StateFix.Fix fix, Direction preferredFace, InteractionHand hand, boolean sneak) {
        // Yaw turns only when the plan names a facing and pacing allows a turn. The same yaw feeds
        // both the computed point and the reported pose.
        final float yaw = (fix.yawFacing() != null && Pacing.mayTurn())
                ? fix.yawFacing().toYRot() : player.getYRot();

        // A planned point wins; otherwise the block's own shape under the crosshair; otherwise a
        // computed spot on the chosen face.
        final BlockHitResult shape = (fix.upperHalf() || fix.point() != null) ? null : clipShape(mc, player, pos);
        final Direction face;
        final Vec3 point;
        if (fix.point() != null) {
            face = fix.clickFace();
            point = fix.point();
        } else if (shape != null && (!fix.avoidDownFace() || shape.getDirection() != Direction.DOWN)) {
            face = shape.getDirection();
            point = shape.getLocation();
        } else {
            face = StateFix.face(fix, preferredFace);
            // With the upper half requested, the point sits 0.9 above the block's base instead of
            // on the view ray.
            point = fix.upperHalf()
                    ? spot(pos, face, true)
                    : PlainHits.spot(player.getEyePosition(1.0f), yaw, player.getXRot(), pos, face);
        }
        final BlockHitResult hit = new BlockHitResult(point, face, pos, false);
        AutoPlaceState.markClicked(pos, current);
        EpDebug.say("починка '" + fix.id() + "' " + EpDebug.at(pos) + ": клик гранью " + face
                + (shape != null ? " (по форме)" : " (расчётная точка)"));
        // Only yaw may differ from the player's real look. Pitch is always the current one.
        return LookSpoof.announced(player, new LookSpoof.Pose(yaw, player.getXRot(), sneak),
                () -> AutoPlaceState.ownClick(() -> {
                    InteractionResult result = mc.gameMode.useItemOn(player, hand, hit);
                    EpDebug.say("починка '" + fix.id() + "' → " + result);
                    return result.consumesAction();
                }));
    }

    @Nullable
    private static Level schematicWorld() {
        try {
            return SchematicWorldHandler.getSchematicWorld();
        } catch (RuntimeException | LinkageError e) {
            return null;
        }
    }

    /** Where the player's view ray hits the block's own shape at {@code pos}, or null. */
    @Nullable
    private static BlockHitResult clipShape(Minecraft mc, LocalPlayer player, BlockPos pos) {
        if (mc.level == null) {
            return null;
        }
        final Vec3 eyes = player.getEyePosition(1.0f);
        // The ray reaches one block past the interaction range, so a shape at the edge of reach
        // still intersects.
        final Vec3 end = eyes.add(player.getViewVector(1.0f).scale(player.blockInteractionRange() + 1.0));
        try {
            return mc.level.getBlockState(pos).getShape(mc.level, pos).clip(eyes, end, pos);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * For pos (10, 64, -3) and face EAST, this gives (11.0, 64.5, -2.5), the centre of the east
     * face. With upperHalf, y becomes 64.9 and x and z still follow the face.
     */
    private static Vec3 spot(BlockPos pos, Direction face, boolean upperHalf) {
        double y = upperHalf ? pos.getY() + 0.9 : pos.getY() + 0.5 + face.getStepY() * 0.5;
        return new Vec3(pos.getX() + 0.5 + face.getStepX() * 0.5, y,
                pos.getZ() + 0.5 + face.getStepZ() * 0.5);
    }

    @Nullable
    private static InteractionHand handWith(LocalPlayer player, @Nullable Predicate<ItemStack> tool) {
        return Hands.with(player, tool);
    }
}
