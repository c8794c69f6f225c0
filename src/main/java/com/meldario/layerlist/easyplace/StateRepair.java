package com.meldario.layerlist.easyplace;

import com.meldario.layerlist.config.LayerListConfigs;

import fi.dy.masa.litematica.config.Configs;
import fi.dy.masa.litematica.util.EasyPlaceUtils;
import fi.dy.masa.litematica.util.RayTraceUtils;
import fi.dy.masa.litematica.world.SchematicWorldHandler;
import fi.dy.masa.litematica.world.WorldSchematic;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * Re-clicks an existing block under the crosshair so its state moves toward the schematic's. Waits
 * while an earlier fix is awaiting server confirmation, and is paced.
 */
@Environment(EnvType.CLIENT)
public final class StateRepair {

    private StateRepair() {
    }

    /**
     * Try to fix the schematic block under the crosshair if its state needs a shift. Returns true if
     * a click was performed or one is still awaiting confirmation.
     */
    public static boolean run() {
        // Nothing is attempted unless Easy Place is active and a player, level and schematic world
        // are all present.
        if (!EasyPlaceModule.isActive()) {
            return false;
        }
        final Minecraft mc = Minecraft.getInstance();
        final LocalPlayer player = mc.player;
        final ClientLevel level = mc.level;
        final WorldSchematic schematic = schematicWorld();
        if (player == null || level == null || schematic == null) {
            return false;
        }
        final BlockHitResult trace = target(mc);
        if (trace == null) {
            return false;
        }
        final BlockPos pos = trace.getBlockPos();
        final BlockState wanted = schematic.getBlockState(pos);
        final BlockState world = level.getBlockState(pos);
        // A wrong block is not repair's job, unless it can be potted, stripped or converted.
        if (wanted.isAir() || (!world.is(wanted.getBlock())
                && !Potting.needsPlant(wanted, world) && !Stripping.needsStrip(wanted, world)
                && Conversions.fix(wanted, world) == null)) {
            return false;
        }
        // Missing counted parts are left to placing.
        if (countedFirst(wanted, world)) {
            return false;
        }
        // The planner decides the face, item, point and turn, or that there is nothing to do.
        final StateFix.Fix plan = StateFix.plan(level, schematic, pos, wanted, world);
        if (plan == null) {
            return false;
        }
        // Returning true while a click waits for the server marks this tick as handled, so nothing
        // else acts on the block. This check runs before pacing, so waiting never uses up the
        // pace.
        if (AutoPlaceState.isConfirmationPending(pos, world,
                LayerListConfigs.EP_CONFIRM_WINDOW.getIntegerValue())) {
            EpDebug.say("починка '" + plan.id() + "' " + EpDebug.at(pos) + ": жду подтверждения сервером");
            return true; // a shift is in flight — wait for the server, do not re-click
        }
        // Being too soon returns false without calling Pacing.mark, so the next tick may try
        // again.
        if (Pacing.tooSoon()) {
            EpDebug.say("починка '" + plan.id() + "' " + EpDebug.at(pos) + ": темп («Блоков в секунду»)");
            return false;
        }
        EpDebug.say("починка '" + plan.id() + "' " + EpDebug.at(pos) + ": мир " + EpDebug.name(world)
                + " → схема " + EpDebug.name(wanted));
        // The face the trace hit is passed on as the preferred face for the click.
        final boolean fixed = StateFixer.run(mc, player, pos, wanted, world, trace.getDirection());
        // Only a performed click counts toward the pace.
        if (fixed) {
            Pacing.mark();
        }
        return fixed;
    }

    /**
     * Cheap predicate for the renderer: does the block at {@code pos} have a planned state fix that
     * isn't already awaiting confirmation? Mirrors {@link #run}'s detection without clicking.
     */
    public static boolean needsFix(BlockPos pos) {
        if (!EasyPlaceModule.isActive()) {
            return false;
        }
        // This is called from rendering, so any failure or missing Litematica class reads as no
        // fix.
        try {
            final Minecraft mc = Minecraft.getInstance();
            final ClientLevel level = mc.level;
            final WorldSchematic schematic = schematicWorld();
            if (level == null || schematic == null) {
                return false;
            }
            BlockState wanted = schematic.getBlockState(pos);
            BlockState world = level.getBlockState(pos);
            // Only air in the schematic and the planner decide here. Confirmation is checked last.
            if (wanted.isAir()) {
                return false;
            }
            // The same planner as run(), minus a player.
            if (StateFix.plan(level, schematic, pos, wanted, world) == null) {
                return false;
            }
            return !AutoPlaceState.isConfirmationPending(pos, world,
                    LayerListConfigs.EP_CONFIRM_WINDOW.getIntegerValue());
        } catch (RuntimeException | LinkageError e) {
            return false;
        }
    }

    /**
     * True when {@code world} has fewer counted parts than {@code wanted} (by its count property), or,
     * without a count property, when {@code wanted} is a multiface block.
     */
    private static boolean countedFirst(BlockState wanted, BlockState world) {
        // Example: a schematic count of 4 against a world count of 2 returns true, leaving the
        // missing parts to placing.
        IntegerProperty steps = BlockFamilies.countProperty(wanted);
        if (steps != null) {
            return BlockFamilies.count(world, steps) < BlockFamilies.count(wanted, steps);
        }
        // Without a count property, a multiface block in the schematic is always left to placing.
        return BlockFamilies.isMultiface(wanted);
    }

    /** The raytraced schematic block under the crosshair, using Litematica's traces. */
    @Nullable
    static BlockHitResult target(Minecraft mc) {
        try {
            final double range = EasyPlaceUtils.getValidBlockRange(mc);
            // The Litematica setting picks which trace is used. Only a SCHEMATIC_BLOCK hit counts,
            // so a vanilla block in front yields null.
            final RayTraceUtils.RayTraceWrapper wrapper = Configs.Generic.EASY_PLACE_FIRST.getBooleanValue()
                    ? RayTraceUtils.getGenericTrace(mc.level, mc.player, range)
                    : RayTraceUtils.getFurthestSchematicWorldTraceBeforeVanilla(mc.level, mc.player, range);
            if (wrapper == null || wrapper.getHitType() != RayTraceUtils.RayTraceWrapper.HitType.SCHEMATIC_BLOCK) {
                return null;
            }
            return wrapper.getBlockHitResult();
        } catch (RuntimeException | LinkageError e) {
            return null;
        }
    }

    @Nullable
    private static WorldSchematic schematicWorld() {
        try {
            return SchematicWorldHandler.getSchematicWorld();
        } catch (RuntimeException | LinkageError e) {
            return null;
        }
    }
}
