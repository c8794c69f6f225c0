/*
 * Turns translation keys into display strings for the settings UI in the game's current language.
 * t and plain strip legacy section-sign formatting codes from the result. raw returns the text as
 * written, and uses an explicit fallback when the language lacks the key.
 */
package com.meldario.layerlist.shaded.ui;

import java.util.regex.Pattern;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;

/**
 * Translation helpers for the settings UI. {@link #t} takes the framework's short keys (under
 * {@value #PREFIX}); the others take full lang keys.
 */
@Environment(EnvType.CLIENT)
public final class Strings {
    /** Namespace of the framework's own texts: {@code t("back")} reads "layerlist.ui.back". */
    private static final String PREFIX = "layerlist.ui.";
    /** A legacy formatting code: the section sign and the code character after it. */
    private static final Pattern FORMATTING = Pattern.compile("(?i)\u00a7[0-9a-fk-or]");

    private Strings() {
    }

    /**
     * The framework text for the short {@code key}, with {@code args} filled into its {@code %s}
     * slots, as plain text. A missing key shows the full key.
     */
    public static String t(String key, Object... args) {
        // getString resolves in the current language, so the same key gives other text after a
        // language change.
        return strip(Component.translatable(PREFIX + key, args).getString());
    }

    /** The text of the full lang key {@code fullKey} without formatting codes; a missing key shows the key. */
    public static String plain(String fullKey) {
        return strip(Component.translatable(fullKey).getString());
    }

    /**
     * The text of {@code fullKey} as written, or {@code fallback} when the key has no translation.
     * An empty fallback lets callers treat "" as absent.
     */
    public static String raw(String fullKey, String fallback) {
        // Checking has first lets a missing key return the fallback instead of the key itself.
        return Language.getInstance().has(fullKey) ? Component.translatable(fullKey).getString() : fallback;
    }

    /** Localized ON / OFF. */
    public static String onOff(boolean on) {
        // Reads the framework keys "on" and "off" under PREFIX.
        return t(on ? "on" : "off");
    }

    /** Localized label of an unbound keybind. */
    public static String notSet() {
        return t("not_set");
    }

    /** {@code text} without legacy formatting codes; "§7Stone" gives "Stone". */
    private static String strip(String text) {
        return FORMATTING.matcher(text).replaceAll("");
    }
}
