package com.meldario.layerlist.ui;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Tiny per-frame tween. Call {@link #update(boolean)} once per render with the
 * current target state; read {@link #value()} / use the return value.
 */
@Environment(EnvType.CLIENT)
public final class Anim {
    private final float durationMs;
    private float value;
    private long updatedAt;

    public Anim(float durationMs) {
        this.durationMs = durationMs;
    }

    /** Advances toward {@code towardsOne} and returns the smooth-stepped value. */
    public float update(boolean towardsOne) {
        long now = System.nanoTime();
        // A zero timestamp marks the first call: the value snaps to the target with no animation,
        // so a freshly shown widget starts settled instead of fading in.
        if (updatedAt == 0) {
            updatedAt = now;
            value = towardsOne ? 1f : 0f;
            return value;
        }
        float dtMs = (now - updatedAt) / 1_000_000f;
        updatedAt = now;
        // Moves a fraction of the remaining gap each frame, capped at the full gap. For example,
        // 16 ms at 110 ms covers about 15%. A duration of zero or less jumps straight to the
        // target.
        float step = durationMs <= 0 ? 1f : Math.min(1f, dtMs / durationMs);
        float target = towardsOne ? 1f : 0f;
        value += (target - value) * step;
        // The approach only nears the target, so it is snapped once within 0.004. This lets the
        // value reach exactly 0 or 1.
        if (Math.abs(target - value) < 0.004f) {
            value = target;
        }
        return eased(value);
    }

    public float value() {
        return eased(value);
    }

    /** Smoothstep ease. */
    private static float eased(float t) {
        return t * t * (3f - 2f * t);
    }
}
