package com.meldario.layerlist.easyplace;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Двойные сундуки в схемах. Схемы хранят половинки как есть (left/right), а в мире
 * двойной сундук собирается из двух одиночных того же блока, стоящих рядом с одинаковым
 * FACING.
 */
@Environment(EnvType.CLIENT)
public final class DoubleChest {
    private DoubleChest() {
    }

    /** Блок сундука со свойствами TYPE и FACING. */
    public static boolean is(final BlockState state) {
        // All three checks are needed so the getValue(TYPE) and getValue(FACING) calls below
        // cannot throw.
        return state.getBlock() instanceof ChestBlock
            && state.hasProperty(ChestBlock.TYPE)
            && state.hasProperty(ChestBlock.FACING);
    }

    /** В схеме это половина двойного сундука, а не одиночка. */
    public static boolean wantsPair(final BlockState state) {
        // LEFT or RIGHT counts as half of a pair.
        return is(state) && state.getValue(ChestBlock.TYPE) != ChestType.SINGLE;
    }

    /**
     * На месте партнёра уже стоит одиночный сундук того же блока с тем же FACING —
     * к нему можно пристроить вторую половину.
     */
    public static boolean partnerReady(final BlockGetter level, final BlockPos pos, final BlockState wanted) {
        if (!wantsPair(wanted)) {
            return false;
        }
        // The partner cell is derived from wanted's TYPE and FACING, not from what stands in the
        // world.
        final BlockState partner = level.getBlockState(ChestBlock.getConnectedBlockPos(pos, wanted));
        return is(partner)
            && partner.is(wanted.getBlock())
            && partner.getValue(ChestBlock.TYPE) == ChestType.SINGLE
            && partner.getValue(ChestBlock.FACING).equals(wanted.getValue(ChestBlock.FACING));
    }

    /**
     * Чем ставить: парную половину без готового партнёра меняем на одиночный сундук.
     */
    public static BlockState placeInstead(final BlockState wanted, final BlockGetter level, final BlockPos pos) {
        if (!wantsPair(wanted) || partnerReady(level, pos, wanted)) {
            return wanted;
        }
        // A lone half is placed as a single chest first. The other half can later join it once
        // partnerReady holds.
        return wanted.setValue(ChestBlock.TYPE, ChestType.SINGLE);
    }

    /**
     * Клик по грани соседней половины, обращённой к {@code pos}; точка слегка внутри
     * блока партнёра.
     */
    public static BlockHitResult mergeClick(final BlockPos pos, final BlockState wanted) {
        final Direction toPartner = ChestBlock.getConnectedDirection(wanted);
        final BlockPos partner = pos.relative(toPartner);
        final Direction face = toPartner.getOpposite();
        // The offset is 0.4375 = 7/16 from the partner's centre toward pos, leaving the point 1/16
        // inside the partner. Example: toPartner EAST, pos x=10 gives partner x=11, face WEST,
        // point x = 11.0625. Y gets no offset because the connection is horizontal.
        final Vec3 point = new Vec3(
            partner.getX() + 0.5 + face.getStepX() * 0.4375,
            partner.getY() + 0.5,
            partner.getZ() + 0.5 + face.getStepZ() * 0.4375
        );
        return new BlockHitResult(point, face, partner, false);
    }

    /**
     * В мире стоит одиночный сундук того же блока и FACING, а схема хочет половину пары —
     * ждём вторую половину.
     */
    public static boolean awaitingPartner(final BlockState schematic, final BlockState world) {
        // Unlike partnerReady, this tests the cell itself: a single chest already stands where a
        // pair half is wanted.
        return wantsPair(schematic)
            && is(world)
            && world.is(schematic.getBlock())
            && world.getValue(ChestBlock.TYPE) == ChestType.SINGLE
            && world.getValue(ChestBlock.FACING).equals(schematic.getValue(ChestBlock.FACING));
    }
}
