package com.meldario.layerlist.easyplace;

import com.meldario.layerlist.config.LayerListConfigs;

import fi.dy.masa.litematica.config.Configs;
import fi.dy.masa.litematica.world.SchematicWorldHandler;
import fi.dy.masa.litematica.world.WorldSchematic;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.ShulkerBoxBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Запрет случайного копания.
 *
 * Защиты две:
 *  1. вне границ схемы — ничего не ломаем;
 *  2. блок уже стоит как в схеме — не ломаем.
 *
 * Применяется только при включённом Easy Place и активном модуле. Шалкеры и копание
 * почвы ({@link SoilDig}) не блокируются.
 *
 * Хинт в строке над хотбаром выводится с кулдауном.
 */
@Environment(EnvType.CLIENT)
public final class DigGuard {
    /** Минимум тиков между хинтами. */
    private static final int HINT_INTERVAL_TICKS = 20;
    /**
     * Integer.MIN_VALUE marks "no hint shown yet", so the first hint is never muted.
     */
    private static int lastHintTick = Integer.MIN_VALUE;

    private DigGuard() {
    }

    /** {@code true} → ломание {@code pos} нужно отменить. */
    public static boolean blocks(final BlockPos pos) {
        // If any of the three switches is off, digging always proceeds.
        if (!LayerListConfigs.EP_DIG_GUARD.getBooleanValue() || !EasyPlaceModule.isActive() || !easyPlaceOn()) {
            return false;
        }
        // Soil digging is exempt before the level is even read.
        if (SoilDig.digging(pos)) {
            return false;
        }
        final Minecraft mc = Minecraft.getInstance();
        final ClientLevel level = mc.level;
        final LocalPlayer player = mc.player;
        if (level == null || player == null) {
            return false;
        }
        // Шалкер ломать разрешено всегда, даже вне границ схемы.
        if (level.getBlockState(pos).getBlock() instanceof ShulkerBoxBlock) {
            return false;
        }
        // Out-of-bounds digging is blocked before the schematic world is looked up, so this case
        // does not depend on it.
        if (!SchematicTarget.insideSchematic(pos)) {
            hint(player, "layerlist.dig_guard.outside");
            EpDebug.say("копание " + EpDebug.at(pos) + " отменено: вне схемы");
            return true;
        }
        final WorldSchematic schematic = schematicWorld();
        if (schematic == null) {
            // Без схемы сравнивать не с чем — не мешаем обычной добыче.
            return false;
        }
        final BlockState wanted = schematic.getBlockState(pos);
        // BlockState instances are shared per block-and-properties combination, so == means same
        // block and same properties. Air in the schematic never blocks digging.
        if (!wanted.isAir() && wanted == level.getBlockState(pos)) {
            hint(player, "layerlist.dig_guard.correct");
            EpDebug.say("копание " + EpDebug.at(pos) + " отменено: блок уже как в схеме");
            return true;
        }
        return false;
    }

    /**
     * If the Litematica config cannot be read, Easy Place counts as off and the guard stays out of
     * the way.
     */
    static boolean easyPlaceOn() {
        try {
            return Configs.Generic.EASY_PLACE_MODE.getBooleanValue();
        } catch (RuntimeException | LinkageError ignored) {
            return false;
        }
    }

    private static void hint(final LocalPlayer player, final String key) {
        final int now = player.tickCount;
        // A negative difference means tickCount restarted, as with a new player entity. Example:
        // last 500, now 30 gives -470, so the hint shows at once instead of being muted.
        if (lastHintTick != Integer.MIN_VALUE && now - lastHintTick >= 0
            && now - lastHintTick < HINT_INTERVAL_TICKS) {
            return;
        }
        lastHintTick = now;
        player.sendOverlayMessage(Component.translatable(key));
    }

    @Nullable
    private static WorldSchematic schematicWorld() {
        try {
            return SchematicWorldHandler.getSchematicWorld();
        } catch (RuntimeException | LinkageError ignored) {
            return null;
        }
    }
}
