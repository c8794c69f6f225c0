package com.meldario.layerlist.shaded.ui;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Eased scalar animation. Time-based (wall clock) rather than frame-based, and the value
 * is passed through a smoothstep curve on read.
 */
@Environment(EnvType.CLIENT)
public final class Anim {

    private final float durationMs;
    private float v;
    private long t;

    public Anim(float durationMs) {
        this.durationMs = durationMs;
    }

    /**
     * Steps the animation toward {@code target} (1 if true, else 0); returns the eased value.
     *
     * <p>The first call jumps straight to the target. A delta longer than the duration
     * clamps the step to 1, so the value settles at once.
     */
    public float update(boolean target) {
        long now = System.nanoTime();
        // A timestamp of 0 means the animation was never updated, so the first call snaps to the
        // target.
        if (t == 0) {
            t = now;
            v = target ? 1f : 0f;
            return v;
        }
        // Nanoseconds to milliseconds. For example, 8 ms elapsed with a 200 ms duration gives a
        // step of 0.04.
        float elapsed = (now - t) / 1_000_000f;
        t = now;
        float step = durationMs <= 0 ? 1f : Math.min(1f, elapsed / durationMs);
        float goal = target ? 1f : 0f;
        // Each update closes that fraction of the remaining gap, so without the snap below the
        // value would only approach the goal.
        v += (goal - v) * step;
        if (Math.abs(goal - v) < 0.004f) {
            v = goal; /* snap once close enough */
        }
        return eased(v);
    }

    /** The current eased value, without advancing. */
    public float value() {
        return eased(v);
    }

    private static float eased(float v) {
        // For example, 0.25 eases to 0.15625 and 0.5 stays at 0.5; 0 and 1 map to themselves.
        return v * v * (3f - 2f * v); /* smoothstep */
    }

    /**
     * A keyed set of {@link Anim}s sharing one duration, created on first use.
     */
    public static final class Pool {

        private final Map<String, Anim> anims = new HashMap<>();
        private final float durationMs;

        public Pool(float durationMs) {
            this.durationMs = durationMs;
        }

        public float update(String id, boolean target) {
            // One Anim per id, kept for the lifetime of the pool.
            return anims.computeIfAbsent(id, k -> new Anim(durationMs)).update(target);
        }
    }
}
