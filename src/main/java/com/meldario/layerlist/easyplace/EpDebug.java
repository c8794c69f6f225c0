/*
 * Sends gray chat lines prefixed "[EP]" to the local player, but only while the EP_DEBUG toggle is
 * on. An identical message repeated within 800 ms is dropped. The at and name helpers format
 * positions and blocks for such messages. The last message and its send time are shared static
 * state used for that check.
 */
package com.meldario.layerlist.easyplace;

import com.meldario.layerlist.config.LayerListConfigs;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Util;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Отладочные сообщения easy place в чат, включаются тумблером {@link LayerListConfigs#EP_DEBUG}.
 */
@Environment(EnvType.CLIENT)
public final class EpDebug {
    /** Одинаковое сообщение чаще этого интервала не повторяем. */
    private static final long REPEAT_MS = 800L;

    private static String lastMessage = "";
    private static long lastMs;

    private EpDebug() {
    }

    public static boolean on() {
        return LayerListConfigs.EP_DEBUG.getBooleanValue();
    }

    public static void say(final String message) {
        if (!on()) return;
        final long now = Util.getMillis();
        // Only the single previous message is remembered, so an alternating A, B, A sequence
        // always gets through; the same text at 0 ms and 500 ms shows once, and again at 900 ms.
        if (message.equals(lastMessage) && now - lastMs < REPEAT_MS) return;
        lastMessage = message;
        lastMs = now;
        final Minecraft mc = Minecraft.getInstance();
        // The message is already recorded as last even when there is no player, so a repeat within
        // 800 ms stays silent after the player appears.
        if (mc.player != null) {
            mc.player.sendSystemMessage(Component.literal("[EP] " + message).withStyle(ChatFormatting.GRAY));
        }
    }

    /** Позиция плоско: {@code 4 96 -12}. */
    public static String at(final BlockPos pos) {
        return pos.getX() + " " + pos.getY() + " " + pos.getZ();
    }

    /** Короткое имя блока без неймспейса. */
    public static String name(final BlockState state) {
        try {
            // Uses the block registry key's path, e.g. "stone" rather than the namespaced id; if
            // the lookup throws, the block's toString is used instead.
            return BuiltInRegistries.BLOCK.getKey(state.getBlock()).getPath();
        } catch (RuntimeException ignored) {
            return state.getBlock().toString();
        }
    }
}
