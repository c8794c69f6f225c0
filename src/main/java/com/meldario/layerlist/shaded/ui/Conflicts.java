package com.meldario.layerlist.shaded.ui;

import com.mojang.blaze3d.platform.InputConstants;

import fi.dy.masa.malilib.event.InputEventHandler;
import fi.dy.masa.malilib.hotkeys.IHotkey;
import fi.dy.masa.malilib.hotkeys.IKeybind;
import fi.dy.masa.malilib.hotkeys.KeybindCategory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;

import org.jetbrains.annotations.Nullable;

/**
 * Keybind conflict detection for one {@link Model}'s options. Two severities:
 *
 * <ul>
 *   <li><b>Hard</b>: two options of the module have exactly the same keys.</li>
 *   <li><b>Soft</b>: an option's keys are used identically by a keybind outside the
 *       module - another mod's malilib hotkey, or, for single-key options, a bound
 *       vanilla key mapping.</li>
 * </ul>
 *
 * <p>Exact key-list equality only; overlapping chords are not reported.
 */
@Environment(EnvType.CLIENT)
public final class Conflicts {

    /** One conflict against an option: the other side's rendered label and severity. */
    public record Hit(@Nullable String optionKey, String label, boolean hard) {
        /** The conflicting in-module option's key; {@code null} when the conflict is external. */
        public @Nullable String optionKey() {
            return optionKey;
        }
    }

    /** The options that conflict, keyed by {@link Model.Option#key}. */
    private final Map<String, Hit> byOption = new HashMap<>();

    private Conflicts() {
    }

    public @Nullable Hit get(String key) {
        return byOption.get(key);
    }

    public boolean isEmpty() {
        return byOption.isEmpty();
    }

    /**
     * Each option gets at most one Hit. Hard hits are found first, and an option with one is not
     * searched for soft hits.
     */
    public static Conflicts scan(List<Model.Option> options, Function<String, String> label, String ownModId) {
        Conflicts result = new Conflicts();

        /* Hard: identical non-empty key lists inside the module (first partner wins). */
        for (int i = 0; i < options.size(); i++) {
            Model.Option a = options.get(i);
            List<Integer> keysA = keysOf(a);
            if (keysA.isEmpty()) {
                continue;
            }
            // All other options are scanned, not only later ones, so both members of a hard pair
            // get a Hit naming the other.
            for (int j = 0; j < options.size(); j++) {
                if (i == j) {
                    continue;
                }
                Model.Option b = options.get(j);
                // List equality is order-sensitive, so the same keys in a different order are not
                // a conflict.
                if (keysA.equals(keysOf(b))) {
                    result.byOption.put(a.key, new Hit(b.key,
                            Strings.t("conflict.hard", label.apply(b.key)), true));
                    break;
                }
            }
        }

        /* Soft: malilib hotkeys of other mods, then vanilla key mappings. */
        for (Model.Option option : options) {
            // A hard hit takes precedence; no soft search is made for that option.
            if (result.byOption.containsKey(option.key)) {
                continue;
            }
            List<Integer> keys = keysOf(option);
            if (keys.isEmpty()) {
                continue;
            }
            Hit soft = findSoft(option, keys, ownModId);
            if (soft != null) {
                result.byOption.put(option.key, soft);
            }
        }
        return result;
    }

    /**
     * Returns the first match: malilib categories in manager order, then vanilla mappings.
     */
    private static @Nullable Hit findSoft(Model.Option option, List<Integer> keys, String ownModId) {
        try {
            for (KeybindCategory category : InputEventHandler.getKeybindManager().getKeybindCategories()) {
                // The module's own category is skipped; conflicts inside it are the hard pass's
                // job.
                if (ownModId.equals(category.getModName())) {
                    continue;
                }
                for (IHotkey hotkey : category.getHotkeys()) {
                    IKeybind other = hotkey.getKeybind();
                    // Identity comparison: the same IKeybind instance registered as another
                    // category's hotkey is not a conflict.
                    if (other == option.keybind) {
                        continue; /* the option's own keybind */
                    }
                    if (keys.equals(other.getKeys())) {
                        return new Hit(null, Strings.t("conflict.soft", category.getModName(), prettyName(hotkey)), false);
                    }
                }
            }
        } catch (LinkageError | RuntimeException ignored) {
            /* never let a scan break the screen */
        }

        // Negative codes and chords are never compared against vanilla mappings.
        if (keys.size() != 1 || keys.getFirst() < 0) {
            return null; /* vanilla mappings are single keys only */
        }
        try {
            Minecraft mc = Minecraft.getInstance();
            if (mc.options == null) {
                return null;
            }
            // The code is named as a KEYSYM key, and that name is matched against each mapping's
            // save string.
            String name = InputConstants.Type.KEYSYM.getOrCreate(keys.getFirst()).getName();
            for (KeyMapping mapping : mc.options.keyMappings) {
                // Unbound vanilla mappings never conflict.
                if (!mapping.isUnbound() && name.equals(mapping.saveString())) {
                    return new Hit(null, Strings.t("conflict.soft", Strings.t("vanilla"), Strings.plain(mapping.getName())), false);
                }
            }
        } catch (LinkageError | RuntimeException ignored) {
            /* same defensive posture for the vanilla fallback */
        }
        return null;
    }

    /** Prefers the hotkey's translated name, falling back to its raw name. */
    private static String prettyName(IHotkey hotkey) {
        String translated = hotkey.getTranslatedName();
        return translated != null && !translated.isEmpty() ? translated : hotkey.getName();
    }

    private static List<Integer> keysOf(Model.Option option) {
        // A missing keybind, or null keys, yields an empty list, which both passes skip.
        if (option.keybind == null) {
            return List.of();
        }
        List<Integer> keys = option.keybind.getKeys();
        // A copy, so later comparisons do not depend on the keybind's own list.
        return keys == null ? List.of() : new ArrayList<>(keys);
    }
}
