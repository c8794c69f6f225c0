/*
 * Checks the typed wrappers that Values.of builds over malilib configs. set moves a value off its
 * default, reset restores it, and isDefault follows both. For hotkeys the tests also check the key
 * list and the readable chord text.
 */
package com.meldario.layerlist.shaded.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fi.dy.masa.malilib.config.options.ConfigBoolean;
import fi.dy.masa.malilib.config.options.ConfigDouble;
import fi.dy.masa.malilib.config.options.ConfigHotkey;
import fi.dy.masa.malilib.config.options.ConfigInteger;

import java.util.List;

import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;

class ValuesTest {
    // GLFW key codes, as malilib keybinds use them.
    private static final int LEFT_CONTROL = 341, Y = 89, H = 72;

    @Nested
    class ResetAndDefault {
        @Test
        void bool() {
            Values.Bool ref = Values.of(new ConfigBoolean("b", true));
            // false differs from the default true, so isDefault must turn false.
            ref.set(false);
            assertFalse(ref.isDefault());
            ref.reset();
            assertTrue(ref.get());
            assertTrue(ref.isDefault());
        }

        @Test
        void integer() {
            Values.Int ref = Values.of(new ConfigInteger("i", 7, 0, 50));
            ref.set(30);
            assertFalse(ref.isDefault());
            ref.reset();
            assertEquals(7, ref.get());
            assertTrue(ref.isDefault());
        }

        @Test
        void decimal() {
            // The config's range is 0.25 to 3.0, and 2.5 lies inside it but off the default 1.0.
            Values.Dbl ref = Values.of(new ConfigDouble("d", 1.0, 0.25, 3.0, false, ""), 0.25);
            ref.set(2.5);
            assertFalse(ref.isDefault());
            ref.reset();
            assertEquals(1.0, ref.get());
            assertTrue(ref.isDefault());
        }

        @Test
        void hotkey() {
            Values.Key ref = Values.of(new ConfigHotkey("k", "LEFT_CONTROL,Y"));
            // Clearing and then adding H leaves a one-key bind that differs from the default chord
            // of LEFT_CONTROL then Y.
            ref.clearKeys();
            ref.addKey(H);
            assertEquals(List.of(H), ref.keys());
            assertFalse(ref.isDefault());
            ref.reset();
            // reset brings back both codes in the order the default string lists them.
            assertEquals(List.of(LEFT_CONTROL, Y), ref.keys());
            assertTrue(ref.isDefault());
        }
    }

    @Nested
    class HotkeyText {
        @Test
        void defaultReadsLikeTheLiveChord() {
            Values.Key ref = Values.of(new ConfigHotkey("k", "LEFT_CONTROL,Y"));
            assertFalse(ref.display().isEmpty());
            // The live keys are still at their default, so the two texts must match.
            assertEquals(ref.display(), ref.defaultDisplay());
        }

        @Test
        void unboundAndNoDefaultAreEmpty() {
            Values.Key ref = Values.of(new ConfigHotkey("k", ""));
            // An empty default string means no keys, and both texts are then the empty string.
            assertEquals("", ref.display());
            assertEquals("", ref.defaultDisplay());
        }
    }
}
