// Stand-in for MaLiLib's StringUtils: translation through Minecraft's language, and the world name.
package fi.dy.masa.malilib.util;

import net.minecraft.client.Minecraft;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

public class StringUtils {
    public static String translate(String key, Object... args) {
        return Component.translatable(key, args).getString();
    }

    @Nullable
    public static String getTranslatedOrFallback(String key, @Nullable String fallback) {
        return Language.getInstance().has(key) ? translate(key) : fallback;
    }

    /** The single player world name, else the server address, else defaultName. */
    public static String getWorldOrServerNameOrDefault(String defaultName) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.getSingleplayerServer() != null) {
            return mc.getSingleplayerServer().getWorldData().getLevelName();
        }
        if (mc.getCurrentServer() != null) {
            return mc.getCurrentServer().ip.replace(':', '_');
        }
        return defaultName;
    }
}
