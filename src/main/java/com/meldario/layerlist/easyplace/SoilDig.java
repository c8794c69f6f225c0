package com.meldario.layerlist.easyplace;

import com.meldario.layerlist.config.LayerListConfigs;

import fi.dy.masa.litematica.world.SchematicWorldHandler;
import fi.dy.masa.litematica.world.WorldSchematic;

import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.component.SwingAnimation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * Digs out soil of the wrong variant where the schematic wants another soil
 * block and no conversion can fix it. The dug position is remembered until the
 * cell is no longer soil, the dig times out, or easy place stops.
 */
@Environment(EnvType.CLIENT)
public final class SoilDig {
    private static final Set<Block> SOIL = Set.of(
            Blocks.DIRT,
            Blocks.GRASS_BLOCK,
            Blocks.COARSE_DIRT,
            Blocks.DIRT_PATH,
            Blocks.ROOTED_DIRT,
            Blocks.PODZOL,
            Blocks.MYCELIUM
    );
    /** Ticks after which an unfinished dig is abandoned. */
    private static final int MAX_TICKS = 80;

    @Nullable
    private static BlockPos pos;
    private static Direction face = Direction.UP;
    private static int ticks;

    private SoilDig() {
    }

    /** The per-tick entry: digs at most one wrong-variant soil block at a time. */
    public static boolean run() {
        if (!(LayerListConfigs.EP_REPLACE_SOIL.getBooleanValue() && EasyPlaceModule.isActive())) {
            return false;
        }
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        WorldSchematic schematic = schematicWorld();
        if (mc.player == null || level == null || mc.gameMode == null || schematic == null) {
            return false;
        }
        BlockHitResult trace = StateRepair.target(mc);
        if (trace == null) {
            return false;
        }
        BlockPos target = trace.getBlockPos();
        // Only one dig runs at a time. While it lasts, a tick is claimed only when the crosshair
        // rests on the dug cell.
        if (pos != null) {
            return pos.equals(target);
        }
        BlockState want = schematic.getBlockState(target);
        BlockState have = level.getBlockState(target);
        // A conversion that can fix the cell takes precedence, so digging is the last resort.
        if (!eligible(want, have) || Conversions.fix(want, have) != null) {
            return false;
        }
        // Kept as an immutable position because it is compared on every later tick.
        pos = target.immutable();
        face = trace.getDirection();
        ticks = 0;
        EpDebug.say("почва " + EpDebug.at(pos) + ": мир " + EpDebug.name(have) + " → схема " + EpDebug.name(want) + ", выкапываю");
        // Only the start happens here; onClientTick continues the break each tick.
        mc.gameMode.startDestroyBlock(pos, face);
        mc.player.swing(InteractionHand.MAIN_HAND, SwingAnimation.DEFAULT, false);
        return true;
    }

    /** Keeps an in-progress dig going, and clears as soon as it must not continue. */
    public static void onClientTick(Minecraft mc) {
        if (pos == null) {
            return;
        }
        // Losing the level, the player or the game mode, or switching easy place or this option
        // off, drops the dig.
        if (mc.level == null || mc.player == null || mc.gameMode == null
                || !EasyPlaceModule.isActive() || !LayerListConfigs.EP_REPLACE_SOIL.getBooleanValue()) {
            clear();
            return;
        }
        // Air and any non-soil block end the dig, whether it was dug out or replaced.
        if (!SOIL.contains(mc.level.getBlockState(pos).getBlock())) {
            EpDebug.say("почва " + EpDebug.at(pos) + ": клетка свободна");
            clear();
            return;
        }
        // ticks starts at 0, so the break is continued on ticks 1 to 80 and abandoned on tick 81,
        // about four seconds at 20 ticks per second.
        if (++ticks > MAX_TICKS) {
            mc.gameMode.stopDestroyBlock();
            EpDebug.say("почва " + EpDebug.at(pos) + ": не выкопалось за " + MAX_TICKS + " тиков, бросаю");
            clear();
            return;
        }
        mc.gameMode.continueDestroyBlock(pos, face);
        mc.player.swing(InteractionHand.MAIN_HAND, SwingAnimation.DEFAULT, false);
    }

    /** Whether {@code target} is the block being dug. */
    public static boolean digging(BlockPos target) {
        return pos != null && pos.equals(target);
    }

    /**
     * face is left as is; pos alone marks whether a dig is active.
     */
    public static void clear() {
        pos = null;
        ticks = 0;
    }

    /** Both states are soil, but not the same soil block. */
    static boolean eligible(BlockState want, BlockState have) {
        // Different states of the same block are not eligible; dirt versus grass block is.
        return SOIL.contains(want.getBlock())
                && SOIL.contains(have.getBlock())
                && !have.is(want.getBlock());
    }

    @Nullable
    private static WorldSchematic schematicWorld() {
        // A missing or incompatible schematic handler yields null instead of failing the tick.
        try {
            return SchematicWorldHandler.getSchematicWorld();
        } catch (RuntimeException | LinkageError e) {
            return null;
        }
    }
}
