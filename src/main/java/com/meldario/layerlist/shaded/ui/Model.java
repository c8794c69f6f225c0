package com.meldario.layerlist.shaded.ui;

import fi.dy.masa.malilib.hotkeys.IKeybind;
import fi.dy.masa.malilib.render.GuiContext;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.IntSupplier;
import java.util.function.Supplier;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.Nullable;

/**
 * The declarative option model: a mod describes its settings as data, and the settings screen is
 * built from it.
 *
 * Hierarchy: {@link SettingsModel} → {@link Tab} → {@link Section} → {@link Option}.
 */
@Environment(EnvType.CLIENT)
public final class Model {
    /**
     * Namespace for the model types only; never instantiated.
     */
    private Model() {}

    /** Interaction mode of an option. */
    public enum Kind {
        /** A malilib boolean. */
        TOGGLE,
        /** A malilib integer. */
        INT,
        /** A malilib double. */
        DOUBLE,
        /** A malilib hotkey. */
        KEYBIND,
        /** A button that invokes {@link Option#action} (no value). */
        ACTION
    }

    /**
     * A status message in {@code color}, optionally tied to a tab and an option by key.
     */
    public record Status(String text, int color, @Nullable String tabKey, @Nullable String optionKey) {
    }

    /**
     * Why an option may not be edited right now. {@link #foreign()} marks a cause outside this mod
     * and only changes the color.
     */
    public record Reason(String text, boolean foreign) {
        public int color() {
            // Both values are opaque ARGB (alpha 0xFF).
            return foreign ? 0xFF9B7FE0 : 0xFFE0902E; // foreign → violet; local → amber
        }
    }

    /**
     * A host-owned live preview drawn in a row; {@link #width} reserves its space.
     */
    public interface Preview {
        int width();
        void draw(GuiContext ctx, int x, int rowTop, Option option);
    }

    /**
     * One row. Data only; live state is read through the value refs below, the model never copies it.
     */
    public static final class Option {
        /** Localization key suffix: name="{modId}.config.{key}.name", tip="{modId}.config.{key}.tooltip". */
        public final String key;
        public final Kind kind;
        // At most one of the value refs is set, matching `kind` (TOGGLE→bool, INT→number,
        // DOUBLE→decimal, KEYBIND→hotkey); ACTION uses none. `keybind` carries the malilib keybind
        // of a KEYBIND row.
        public final @Nullable Values.Bool bool;
        public final @Nullable Values.Int number;
        public final @Nullable Values.Dbl decimal;
        public final @Nullable Values.Key hotkey;
        public final @Nullable IKeybind keybind;
        /** ACTION handler; null otherwise. */
        public @Nullable Runnable action;
        /** INT display scale; default linear. */
        public Num.Scale scale = Num.Scale.LINEAR;
        /** DOUBLE value format; default two decimals. */
        public String format = "%.2f";
        /** Optional colour swatch. {@code 0} = none. */
        public IntSupplier swatch = () -> 0;

        /** Edit gate; default: never blocked. See {@link #gate}. */
        public Supplier<@Nullable Reason> gate = () -> null;
        /** Extra lines for the gate tooltip. */
        public Supplier<List<String>> foreignTip = List::of;

        /** Host-owned live preview cell; null = none. See {@link Preview}. */
        public @Nullable Preview preview;
        /** Indents the row as a dependent sub-option under the preceding toggle. */
        public boolean child;

        /**
         * Private so only the factories below build rows, each setting just the value ref that
         * matches its kind.
         */
        private Option(String key, Kind kind, @Nullable Values.Bool b, @Nullable Values.Int n,
                       @Nullable Values.Dbl d, @Nullable Values.Key h, @Nullable IKeybind ik) {
            this.key = key; this.kind = kind;
            this.bool = b; this.number = n; this.decimal = d; this.hotkey = h; this.keybind = ik;
        }

        public static Option toggle(String key, Values.Bool ref) {
            return new Option(key, Kind.TOGGLE, ref, null, null, null, null);
        }
        /** Slider in the given scale. */
        public static Option integer(String key, Values.Int ref, Num.Scale scale) {
            // The constructor takes no scale, so it is set afterwards and replaces the LINEAR
            // default.
            Option o = new Option(key, Kind.INT, null, ref, null, null, null);
            o.scale = scale;
            return o;
        }
        /**
         * fmt is applied through Num.format under the root locale and must accept one double, e.g.
         * "%.1f" shows 0.5 as "0.5".
         */
        public static Option decimal(String key, Values.Dbl ref, String fmt) {
            Option o = new Option(key, Kind.DOUBLE, null, null, ref, null, null);
            o.format = fmt;
            return o;
        }
        /** A row bound to a malilib hotkey. */
        public static Option keybind(String key, Values.Key ref, IKeybind bound) {
            // Carries both the value ref, which drives default, reset and default text, and the
            // malilib keybind the row is bound to.
            return new Option(key, Kind.KEYBIND, null, null, null, ref, bound);
        }
        public static Option action(String key, Runnable handler) {
            // No value ref is set, so isDefault is always true and reset does nothing for this
            // row.
            Option o = new Option(key, Kind.ACTION, null, null, null, null, null);
            o.action = handler;
            return o;
        }

        /** Attaches a leading colour swatch. */
        public Option swatch(IntSupplier color) { this.swatch = color; return this; }

        /**
         * Attaches the gate: a non-null {@code reason()} marks the row as not editable right now.
         */
        public Option gate(Supplier<@Nullable Reason> reason) {
            this.gate = reason;
            return this;
        }

        /**
         * Convenience over {@link #gate}: blocked while {@code blocked()} is true, with
         * {@code text()} as the reason.
         */
        public Option gateWhen(BooleanSupplier blocked, Supplier<String> text, boolean foreign) {
            // The lambda is re-evaluated on every gate read, so the blocked state stays live; text
            // is read only while blocked.
            this.gate = () -> blocked.getAsBoolean() ? new Reason(text.get(), foreign) : null;
            return this;
        }

        /** Extra hover lines below the reason. */
        public Option foreignTip(Supplier<List<String>> tip) {
            this.foreignTip = tip;
            return this;
        }

        /** Attaches a host-owned live preview cell. See {@link Preview}. */
        public Option preview(Preview preview) { this.preview = preview; return this; }

        /** Marks this row as a dependent sub-option (indented under the preceding toggle). */
        public Option child() { this.child = true; return this; }

        /** Whether this row's current value equals its default. */
        public boolean isDefault() {
            // A row whose ref is null counts as default, so it never shows as changed.
            return switch (kind) {
                case TOGGLE -> bool == null || bool.isDefault();
                case INT -> number == null || number.isDefault();
                case DOUBLE -> decimal == null || decimal.isDefault();
                case KEYBIND -> hotkey == null || hotkey.isDefault();
                case ACTION -> true; // a button has no value to reset
            };
        }

        /** Resets this row's value to its default. */
        public void resetToDefault() {
            switch (kind) {
                case TOGGLE -> { if (bool != null) bool.reset(); }
                case INT -> { if (number != null) number.reset(); }
                case DOUBLE -> { if (decimal != null) decimal.reset(); }
                case KEYBIND -> { if (hotkey != null) hotkey.reset(); }
                case ACTION -> {}
            }
        }

        /**
         * Display text of the default value, formatted like the live value. An unbound keybind
         * default shows as not set.
         */
        public String defaultText() {
            return switch (kind) {
                // Rows without a ref show an empty default rather than failing.
                case TOGGLE -> bool == null ? "" : Strings.onOff(bool.defaultValue());
                case INT -> number == null ? "" : String.valueOf(number.defaultValue());
                case DOUBLE -> decimal == null ? "" : Num.format(decimal.defaultValue(), format);
                case KEYBIND -> {
                    if (hotkey == null) yield "";
                    String def = hotkey.defaultDisplay();
                    // An empty default display means the keybind has no default binding.
                    yield def.isEmpty() ? Strings.notSet() : def;
                }
                case ACTION -> "";
            };
        }
    }

    /**
     * A section inside a tab: a titled group of options with an optional note and live warning.
     */
    public static final class Section {
        public final String key;
        /**
         * Rows keep insertion order; add only appends.
         */
        public final List<Option> options = new ArrayList<>();
        /** Optional note key; null = none. */
        public @Nullable String noteKey;
        /** Live advisory text; null = none. */
        public Supplier<@Nullable String> warning = () -> null;

        public Section(String key) {
            this.key = key;
        }

        /** Attaches a note to the section. */
        public Section note(String noteKey) {
            this.noteKey = noteKey;
            return this;
        }

        /**
         * Attaches a live advisory. It does not gate the section's options; row-level constraints use
         * {@link Option#gate}.
         */
        public Section warning(Supplier<@Nullable String> problem) {
            this.warning = problem;
            return this;
        }

        public Section add(Option... ops) {
            // List.of rejects null elements, so passing a null option throws NullPointerException
            // and adds nothing. Zero arguments is a no-op.
            this.options.addAll(List.of(ops));
            return this;
        }
    }

    /**
     * A first-level tab holding one or more sections.
     */
    public static final class Tab {
        public final String key;
        public final List<Section> sections = new ArrayList<>();
        /** Optional tab icon; null = none. */
        public @Nullable Identifier icon;

        public Tab(String key) {
            this.key = key;
        }

        /** Sets the tab's icon (see {@link #icon}); returns this for chaining. */
        public Tab icon(@Nullable Identifier icon) {
            this.icon = icon;
            return this;
        }

        public Tab add(Section... sections) {
            // As with Section.add, a null section throws and nothing is added.
            this.sections.addAll(List.of(sections));
            return this;
        }

        /** All options in this tab, across its sections. */
        public List<Option> allOptions() {
            // A fresh list on each call, in section order and then row order; changing it does not
            // touch the sections.
            List<Option> all = new ArrayList<>();
            for (Section s : sections) all.addAll(s.options);
            return all;
        }
    }

    /**
     * A header text button: a label key, a foreign flag and the action it runs.
     */
    public record HeaderButton(String labelKey, boolean foreign, Runnable action) {}
}
