package com.meldario.layerlist.shaded.ui;

import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Numeric range math for the option widgets. Two scales: {@link Scale#LINEAR} spreads the range
 * evenly and {@link Scale#LOG} spreads it geometrically, so each step advances by a similar percent —
 * suited to int ranges spanning several orders of magnitude.
 */
@Environment(EnvType.CLIENT)
public final class Num {
    private Num() {
    }

    /** How an int range maps between slider position and value. */
    public enum Scale {
        /** Even steps across the range. */
        LINEAR,
        /** Even percent per step; falls back to linear when min &le; 0. */
        LOG
    }

    /**
     * Slider fraction {@code t ∈ [0,1]} of {@code value} in {@code [min,max]} under {@code scale}.
     * Values at or beyond the bounds map exactly to 0 and 1.
     */
    public static float toFraction(int value, int min, int max, Scale scale) {
        // An empty or inverted range maps to 0 instead of dividing by zero.
        if (max <= min) return 0f;
        if (value <= min) return 0f;
        if (value >= max) return 1f;
        if (scale == Scale.LOG && min > 0) {
            // Example: range 1..1000 with value 10 gives ln10 / ln1000 ≈ 0.333.
            double lo = Math.log(min), hi = Math.log(max);
            return (float) ((Math.log(value) - lo) / (hi - lo));
        }
        // The cast applies to the numerator, so the division is float, not integer.
        return (float) (value - min) / (max - min);
    }

    /**
     * Inverse of {@link #toFraction(int, int, int, Scale)}: the integer for fraction {@code t},
     * clamped to {@code [min,max]}.
     */
    public static int fromFraction(float t, int min, int max, Scale scale) {
        // Clamping first means any t, even outside [0,1], yields a value in [min,max].
        t = Ui.clamp01(t);
        if (t <= 0f) return min;
        if (t >= 1f) return max;
        if (scale == Scale.LOG && min > 0) {
            double lo = Math.log(min), hi = Math.log(max);
            // Example: range 1..1000 with t = 1/3 gives exp(ln1000 / 3) = 10, the inverse of
            // toFraction.
            return Ui.clamp((int) Math.round(Math.exp(lo + (hi - lo) * t)), min, max);
        }
        return Ui.clamp(Math.round(min + (max - min) * t), min, max);
    }

    /** Linear {@link #toFraction(int, int, int, Scale)} for double ranges. */
    public static float toFraction(double value, double min, double max) {
        if (max <= min) return 0f;
        return Ui.clamp01((float) ((value - min) / (max - min)));
    }

    /** Snap {@code value} to the nearest multiple of {@code step} from {@code min}, clamped. */
    public static double snap(double value, double min, double max, double step) {
        double clamped = Math.min(max, Math.max(min, value));
        // step must be non-zero. Example: value 0.37, min 0, step 0.25 gives round(1.48) = 1, so
        // the result is 0.25.
        double n = Math.round((clamped - min) / step);
        // Rounding up can pass max when the range is not a whole number of steps: 0..1 with step
        // 0.4 and value 1 rounds to 1.2, which is capped to 1.
        return Math.min(max, min + n * step);
    }

    /** Number of positions across {@code [min,max]} by {@code step}. */
    public static int stepCount(double min, double max, double step) {
        // Counts both ends. Example: 0..1 with step 0.25 gives 5 positions.
        return (int) Math.round((max - min) / step) + 1;
    }

    /** First magnitude where {@link #compact} abbreviates (K/M). */
    public static final int COMPACT_FROM = 10_000;

    /**
     * Short magnitude string. Below {@value #COMPACT_FROM} the exact digits ("9999"); K/M
     * thereafter with one decimal, dropping a trailing ".0" ("12M", "12.5K") except for whole
     * millions below ten ("1.0M").
     */
    public static String compact(int n) {
        // Math.abs(Integer.MIN_VALUE) stays negative, so that value prints in full.
        int a = Math.abs(n);
        if (a < COMPACT_FROM) return String.valueOf(n);
        if (a >= 1_000_000) {
            double m = n / 1_000_000.0;
            // 1_000_000 gives "1.0M", 12_000_000 gives "12M", and 12_500_000 gives "12.5M".
            return (m == Math.rint(m) && Math.abs(m) < 10)
                    ? String.format(Locale.ROOT, "%.1fM", m)
                    : String.format(Locale.ROOT, "%.1fM", m).replace(".0M", "M");
        }
        double k = n / 1_000.0;
        // 12_000 gives "12K" and 12_345 gives "12.3K". 19_960 rounds to "20.0K" and becomes "20K".
        return k == Math.rint(k)
                ? ((long) k) + "K"
                : String.format(Locale.ROOT, "%.1fK", k).replace(".0K", "K");
    }

    /** {@code String.format(pattern, value)} under the root locale (fixed separators in UI strings). */
    public static String format(double value, String pattern) {
        // Locale.ROOT keeps '.' as the decimal separator regardless of the player's locale.
        return String.format(Locale.ROOT, pattern, value);
    }
}
