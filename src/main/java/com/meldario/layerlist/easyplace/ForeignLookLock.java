package com.meldario.layerlist.easyplace;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;

import org.jetbrains.annotations.Nullable;

/**
 * Признак того, что мод easyplacefix сейчас держит взгляд игрока. Читается через
 * рефлексию: сначала метод {@code isLookLocked}, иначе поле {@code notChangPlayerLook}.
 */
@Environment(EnvType.CLIENT)
public final class ForeignLookLock {
    private static final String MOD_ID = "easyplacefix";
    private static final String OWNER = "com.tick_ins.tick.TickThread";

    /** {@code isLookLocked()} чужого мода. */
    @Nullable
    private static final Method LOCKED = resolveMethod();

    /** Поле {@code notChangPlayerLook} — запасной вариант, если метода нет. */
    @Nullable
    private static final Field FLAG = LOCKED == null ? resolveField() : null;

    private ForeignLookLock() {
    }

    private static boolean present() {
        return FabricLoader.getInstance().isModLoaded(MOD_ID);
    }

    @Nullable
    private static Method resolveMethod() {
        if (!present()) return null;
        try {
            // getMethod finds only public methods, and invoke(null) below works only if the method
            // is static.
            return Class.forName(OWNER).getMethod("isLookLocked");
        } catch (final ReflectiveOperationException | LinkageError ignored) {
            return null;
        }
    }

    @Nullable
    private static Field resolveField() {
        if (!present()) return null;
        try {
            return Class.forName(OWNER).getField("notChangPlayerLook");
        } catch (final ReflectiveOperationException | LinkageError ignored) {
            return null;
        }
    }

    /** Чужой мод держит взгляд — клик нужно отложить. */
    public static boolean armed() {
        try {
            // A null or non-Boolean result counts as unlocked.
            if (LOCKED != null) return Boolean.TRUE.equals(LOCKED.invoke(null));
            return FLAG != null && FLAG.getBoolean(null);
        } catch (final ReflectiveOperationException | RuntimeException ignored) {
            return false;
        }
    }
}
