package com.meldario.layerlist.util;

import com.meldario.layerlist.config.LayerListConfigs;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.TextColor;

/**
 * Shared chat-text builders for the player-facing chat messages.
 */
@Environment(EnvType.CLIENT)
public final class Chat {

    public static final int BRAND = 0x7AA8F5;
    public static final int OK = 0x4ADE80;
    public static final int TEXT = 0xE8E8EC;
    public static final int DIM = 0x9A9AA6;
    public static final int WARN = 0xE0902E;
    public static final int MARK = 0x67E8F9;

    private static final String PREFIX = "» ";

    private Chat() {}

    /** Colour mutable text in the given 0xRRGGBB. */
    public static MutableComponent paint(MutableComponent c, int rgb) {
        // Masks off any alpha byte, so 0xFF7AA8F5 and 0x7AA8F5 give the same colour.
        return c.withStyle(s -> s.withColor(TextColor.fromRgb(rgb & 0xFFFFFF)));
    }

    /** Literal text in the given colour. */
    public static MutableComponent text(String s, int rgb) {
        return paint(Component.literal(s), rgb);
    }

    /** Translatable text in the given colour. */
    public static MutableComponent tr(String key, int rgb, Object... args) {
        return paint(Component.translatable(key, args), rgb);
    }

    /** Joins parts with a separator token, appending each into one component. */
    public static MutableComponent joined(String sep, int sepColour, Iterable<MutableComponent> parts) {
        MutableComponent out = Component.empty();
        boolean first = true;
        for (MutableComponent p : parts) {
            // Separators go only between parts: three parts get two separators. No parts yields an
            // empty component.
            if (!first) out.append(text(sep, sepColour));
            out.append(p);
            first = false;
        }
        return out;
    }

    /** Sends {@code body} to the local player, prefixed, only when enabled. No-op off-world. */
    public static void send(Component body) {
        Minecraft mc = Minecraft.getInstance();
        // Returns silently when no world is loaded or chat messages are turned off.
        if (mc.player == null || !LayerListConfigs.CHAT_MESSAGES.getBooleanValue()) return;
        // The body is appended to the prefix, so body parts without their own colour inherit BRAND
        // from it.
        mc.player.sendSystemMessage(text(PREFIX, BRAND).append(body));
    }
}
