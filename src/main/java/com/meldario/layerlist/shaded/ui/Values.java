/*
 * Adapts four kinds of setting to small interfaces the option rows use, each adapter an anonymous
 * class whose methods call straight through to a malilib config on every access, so a value
 * changed elsewhere shows on the next read. Default state is always taken from the config's
 * modified flag, and reset hands over to the config's own reset. The double adapter adds a snap
 * step the config cannot supply, and the hotkey adapter turns the stored default string into the
 * same joined form the live chord shows.
 */
package com.meldario.layerlist.shaded.ui;

import fi.dy.masa.malilib.config.options.ConfigBoolean;
import fi.dy.masa.malilib.config.options.ConfigDouble;
import fi.dy.masa.malilib.config.options.ConfigHotkey;
import fi.dy.masa.malilib.config.options.ConfigInteger;
import fi.dy.masa.malilib.hotkeys.IKeybind;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Live value references for the option rows. The screen reads and writes through them and never
 * copies a value; the factories bind them to malilib configs, and hosts may implement them over
 * their own getters and setters.
 */
@Environment(EnvType.CLIENT)
public final class Values {
    private Values() {
    }

    /** An on/off value. */
    public interface Bool {
        boolean get();
        void set(boolean value);
        boolean defaultValue();
        boolean isDefault();
        void reset();
    }

    /** A whole number in {@code [min,max]}. */
    public interface Int {
        int get();
        void set(int value);
        int min();
        int max();
        int defaultValue();
        boolean isDefault();
        void reset();
    }

    /** A decimal in {@code [min,max]} moved in steps of {@code step} (non-zero). */
    public interface Dbl {
        double get();
        void set(double value);
        double min();
        double max();
        double step();
        double defaultValue();
        boolean isDefault();
        void reset();
    }

    /**
     * A key chord. {@link #display()} is "" when unbound and {@link #defaultDisplay()} is "" when
     * there is no default binding; codes are malilib's (mouse buttons as button - 100).
     */
    public interface Key {
        String display();
        String defaultDisplay();
        List<Integer> keys();
        /**
         * With no setter for a whole chord, a new binding is written as clearKeys followed by one
         * addKey per code.
         */
        void clearKeys();
        void addKey(int code);
        boolean isDefault();
        void reset();
    }

    /**
     * isDefault is the negation of the config's modified flag rather than a comparison with
     * defaultValue, so it follows whatever malilib counts as a change.
     */
    public static Bool of(ConfigBoolean config) {
        return new Bool() {
            @Override public boolean get() { return config.getBooleanValue(); }
            @Override public void set(boolean value) { config.setBooleanValue(value); }
            @Override public boolean defaultValue() { return config.getDefaultBooleanValue(); }
            @Override public boolean isDefault() { return !config.isModified(); }
            @Override public void reset() { config.resetToDefault(); }
        };
    }

    public static Int of(ConfigInteger config) {
        return new Int() {
            @Override public int get() { return config.getIntegerValue(); }
            // The config clamps to its own range.
            @Override public void set(int value) { config.setIntegerValue(value); }
            // The bounds are read from the config on each call, not cached, so a range changed on
            // the config reaches the rows at once.
            @Override public int min() { return config.getMinIntegerValue(); }
            @Override public int max() { return config.getMaxIntegerValue(); }
            @Override public int defaultValue() { return config.getDefaultIntegerValue(); }
            @Override public boolean isDefault() { return !config.isModified(); }
            @Override public void reset() { config.resetToDefault(); }
        };
    }

    /** {@code step} is the slider's snap; the config keeps no step of its own to read. */
    public static Dbl of(ConfigDouble config, double step) {
        return new Dbl() {
            @Override public double get() { return config.getDoubleValue(); }
            @Override public void set(double value) { config.setDoubleValue(value); }
            @Override public double min() { return config.getMinDoubleValue(); }
            @Override public double max() { return config.getMaxDoubleValue(); }
            // The only value not read from the config: the factory's argument, fixed for the
            // adapter's life.
            @Override public double step() { return step; }
            @Override public double defaultValue() { return config.getDefaultDoubleValue(); }
            @Override public boolean isDefault() { return !config.isModified(); }
            @Override public void reset() { config.resetToDefault(); }
        };
    }

    public static Key of(ConfigHotkey config) {
        // The keybind is fetched once here and shared by every method below, while isDefault and
        // reset still go through the config itself.
        IKeybind keybind = config.getKeybind();
        return new Key() {
            @Override public String display() {
                // Unbound shows "", whatever malilib prints for an empty chord.
                return keybind.getKeys().isEmpty() ? "" : keybind.getKeysDisplayString();
            }
            @Override public String defaultDisplay() {
                // The default is stored as "LEFT_CONTROL,Y"; shown like the live chord,
                // "LEFT_CONTROL + Y".
                String stored = keybind.getDefaultStringValue();
                // A blank stored default means no default binding, which the Key contract shows as
                // an empty string.
                if (stored.isBlank()) return "";
                StringBuilder out = new StringBuilder();
                for (String name : stored.split(",")) {
                    // Blank pieces are skipped and the rest trimmed, so "LEFT_CONTROL, ,Y" still
                    // gives "LEFT_CONTROL + Y" with no empty part or stray spaces.
                    if (name.isBlank()) continue;
                    // The separator goes in only once something has been written, so it never
                    // leads the text or follows a skipped piece.
                    if (!out.isEmpty()) out.append(" + ");
                    out.append(name.trim());
                }
                return out.toString();
            }
            @Override public List<Integer> keys() { return keybind.getKeys(); }
            @Override public void clearKeys() { keybind.clearKeys(); }
            @Override public void addKey(int code) { keybind.addKey(code); }
            @Override public boolean isDefault() { return !config.isModified(); }
            @Override public void reset() { config.resetToDefault(); }
        };
    }

    /** The malilib keybind behind {@code config}, for conflict checks by identity. */
    public static IKeybind keybind(ConfigHotkey config) {
        return config.getKeybind();
    }
}
