package com.meldario.layerlist.shaded.ui;

import fi.dy.masa.malilib.gui.GuiBase;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.gui.screens.Screen;

import org.jetbrains.annotations.Nullable;

/**
 * Flat navigation stack for screens inside the settings GUI, so Escape and the back chevron follow
 * one chain.
 *
 * Re-opening a destination the stack already holds pops back to it instead of pushing a duplicate.
 * The chain is capped at {@value #MAX}; past the cap the top entry is replaced.
 */
@Environment(EnvType.CLIENT)
public final class Nav {
    /** Max chain depth. */
    private static final int MAX = 3;
    /**
     * Static, so every settings screen shares one chain. ModSwitcher clears it when switching
     * mods.
     */
    private static final List<Screen> STACK = new ArrayList<>();

    private Nav() {
    }

    /**
     * Shows {@code screen}. Without a {@code parent} the chain is cleared. Re-opening a destination
     * already held pops back to it; otherwise {@code parent} is pushed (or replaces the top when the
     * chain is full).
     */
    public static void open(Screen screen, @Nullable Screen parent) {
        if (parent == null) {
            // No parent: a new root, so the old chain is dropped.
            STACK.clear();
        } else {
            // Checked before the depth cap, so going back to a held page works even when the chain
            // is full.
            int existing = indexOfSameScreen(screen);
            // Example: chain [A, B, C] and a new screen of B's class pops down to [A]; the page's
            // own parent A becomes the back target.
            if (existing >= 0) {
                while (STACK.size() > existing) STACK.removeLast(); // back-nav: pop, never re-push
            } else if (STACK.size() >= MAX) {
                // Example with MAX 3: chain [A, B, C], opening a new page with parent P gives [A,
                // B, P].
                STACK.set(STACK.size() - 1, parent);                // full: replace the top
            } else if (STACK.isEmpty() || STACK.getLast() != parent) {
                // A parent that is already on top is not pushed twice.
                STACK.add(parent);                                  // forward: remember the parent
            }
        }
        // The screen opens whichever branch updated the chain.
        GuiBase.openGui(screen);
    }

    /** The back target of the current destination, or null at the root. */
    public static @Nullable Screen peek() {
        return STACK.isEmpty() ? null : STACK.getLast();
    }

    /** One back step: to the parent, or at the root close the GUI. */
    public static void back() {
        if (STACK.isEmpty()) {
            GuiBase.openGui(null);   // closes the GUI
            return;
        }
        // Popped before opening, so peek then returns the restored screen's own back target.
        GuiBase.openGui(STACK.removeLast());
    }

    /** Forgets the chain. */
    public static void clear() {
        STACK.clear();
    }

    /**
     * The index of {@code screen} (or a screen of the same class) in the chain, else -1. Same class
     * counts as the same destination, so a new instance of a held page pops back to it.
     */
    private static int indexOfSameScreen(Screen screen) {
        for (int i = 0; i < STACK.size(); i++) {
            // Matching on class means a fresh instance of a held page counts as the same
            // destination.
            if (STACK.get(i) == screen || STACK.get(i).getClass() == screen.getClass()) return i;
        }
        return -1;
    }
}
