/*
 * Checks how hotkey conflicts are found for settings rows. Two of the given rows sharing the same
 * keys give a hard hit that names the other row. Another MaLiLib mod's hotkey or a bound vanilla
 * key mapping on the same keys gives a soft hit. The scan takes the rows, a translator for option
 * names and the caller's own mod name, whose category is skipped. One foreign hotkey is registered
 * with the global keybind manager before all tests and stays there.
 */
package com.meldario.layerlist.shaded.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fi.dy.masa.malilib.config.options.ConfigHotkey;
import fi.dy.masa.malilib.event.InputEventHandler;
import fi.dy.masa.malilib.hotkeys.IKeybindManager;
import fi.dy.masa.malilib.hotkeys.IKeybindProvider;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;

class ConflictsTest {
    private static final String OTHER_MOD = "Other Mod";

    /** Another mod's malilib hotkey on LEFT_ALT,G. */
    @BeforeAll
    static void registerOtherMod() {
        ConfigHotkey other = new ConfigHotkey("otherAction", "LEFT_ALT,G");
        InputEventHandler.getKeybindManager().registerKeybindProvider(new IKeybindProvider() {
            // The provider puts the hotkey into the key map and lists it under the category named
            // OTHER_MOD.
            @Override public void addKeysToMap(IKeybindManager manager) { manager.addKeybindToMap(other.getKeybind()); }
            @Override public void addHotkeys(IKeybindManager manager) { manager.addHotkeysForCategory(OTHER_MOD, "Other", List.of(other)); }
        });
    }

    private static Model.Option row(String key, String keys) {
        ConfigHotkey config = new ConfigHotkey(key, keys);
        // Builds a keybind row backed by a fresh MaLiLib hotkey with the given key string. An
        // empty string leaves the row unbound.
        return Model.Option.keybind(key, Values.of(config), Values.keybind(config));
    }

    private static Conflicts scan(String ownModId, Model.Option... rows) {
        // The identity translator makes the names in hits equal the option keys, which is what the
        // assertions compare.
        return Conflicts.scan(Arrays.asList(rows), key -> key, ownModId);
    }

    @Nested
    class Hard {
        @Test
        void sameKeysMarkBothRowsNamingTheOther() {
            Conflicts found = scan("Mine", row("a", "LEFT_CONTROL,J"), row("b", "LEFT_CONTROL,J"), row("c", "K"));
            assertTrue(found.get("a").hard());
            assertEquals("b", found.get("a").optionKey());
            assertEquals("a", found.get("b").optionKey());
            assertNull(found.get("c"));
        }

        @Test
        void unboundRowsNeverConflict() {
            Conflicts found = scan("Mine", row("a", ""), row("b", ""));
            assertNull(found.get("a"));
            assertNull(found.get("b"));
        }

        @Test
        void aHardHitWinsOverASoftOne() {
            // Both rows also clash with the other mod's LEFT_ALT,G, yet the hit stays hard.
            Conflicts found = scan("Mine", row("a", "LEFT_ALT,G"), row("b", "LEFT_ALT,G"));
            assertTrue(found.get("a").hard());
        }
    }

    @Nested
    class Soft {
        @Test
        void anotherModsHotkeyWithTheSameKeys() {
            Conflicts.Hit hit = scan("Mine", row("a", "LEFT_ALT,G")).get("a");
            assertNotNull(hit);
            assertFalse(hit.hard());
            // A soft hit names no row.
            assertNull(hit.optionKey());
        }

        @Test
        void theOwnModsCategoryIsSkipped() {
            // Passing the other mod's name as the own name drops its category, leaving no hit.
            assertNull(scan(OTHER_MOD, row("a", "LEFT_ALT,G")).get("a"));
        }

        @Test
        void aBoundVanillaMappingOnTheSameSingleKey() {
            // E opens the vanilla inventory.
            Conflicts.Hit hit = scan("Mine", row("a", "E")).get("a");
            assertNotNull(hit);
            assertFalse(hit.hard());
        }
    }
}
