/*
 * Looks up a sibling mod's bridge class once by name and reaches its static methods through
 * reflection. option fetches a named config object, bool and integer swap a local spec for the
 * sibling's same-named option, and pull copies sibling values into local options. call, flag and
 * saveSibling invoke static no-arg methods. Each reflective step turns reflective, linkage and
 * runtime failures into null, false or no action, so a missing or mismatched sibling does not
 * throw to the caller.
 */
package com.meldario.layerlist.shaded.ui;

import fi.dy.masa.malilib.config.IConfigBase;
import fi.dy.masa.malilib.config.options.ConfigBoolean;
import fi.dy.masa.malilib.config.options.ConfigInteger;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.jetbrains.annotations.Nullable;

/**
 * Binds options and actions to a sibling standalone mod through its bridge class, found by name.
 * The bridge has {@code static IConfigBase option(String)}, {@code static void saveOwn()} and
 * static no-arg actions. When the sibling is absent every call falls back to the given spec or
 * does nothing.
 */
@Environment(EnvType.CLIENT)
public final class SharedOptions {
    /** The sibling's bridge class; null when it is not loaded. */
    private final @Nullable Class<?> bridge;

    private SharedOptions(@Nullable Class<?> bridge) {
        this.bridge = bridge;
    }

    /** Looks up {@code bridgeClassName}. Never throws: used from static initialisers. */
    public static SharedOptions of(String bridgeClassName) {
        try {
            // Class.forName also initialises the bridge; a failure in its static initialiser is a
            // LinkageError and is caught like a missing class.
            return new SharedOptions(Class.forName(bridgeClassName));
        } catch (ReflectiveOperationException | LinkageError | RuntimeException e) {
            return new SharedOptions(null);
        }
    }

    /** The sibling's option named {@code name}, or null when there is none or no sibling. */
    public @Nullable IConfigBase option(String name) {
        // The method is looked up again on every call; nothing is cached.
        Method method = method("option", String.class);
        if (method == null) return null;
        try {
            // A static method is invoked with a null receiver; a result that is not an IConfigBase
            // counts as no option.
            return method.invoke(null, name) instanceof IConfigBase config ? config : null;
        } catch (ReflectiveOperationException | LinkageError | RuntimeException e) {
            return null;
        }
    }

    /** Whether the bridge has a static no-arg method {@code member}. */
    public boolean has(String member) {
        return method(member) != null;
    }

    /** The sibling's boolean of the same name as {@code spec}, else {@code spec} itself. */
    public ConfigBoolean bool(ConfigBoolean spec) {
        // A same-named sibling option of another type falls back to spec.
        return option(spec.getName()) instanceof ConfigBoolean shared ? shared : spec;
    }

    /** The sibling's integer of the same name as {@code spec}, else {@code spec} itself. */
    public ConfigInteger integer(ConfigInteger spec) {
        return option(spec.getName()) instanceof ConfigInteger shared ? shared : spec;
    }

    /** Runs the bridge's static no-arg {@code member}; a missing method or a failure is ignored. */
    public void call(String member) {
        invoke(member);
    }

    /** The result of the bridge's static no-arg boolean {@code member}; false on any failure. */
    public boolean flag(String member) {
        // A null or non-Boolean result gives false.
        return invoke(member) instanceof Boolean result && result;
    }

    /**
     * Copies the sibling's values into the same-named {@code locals}, so our own file mirrors
     * them. Does nothing without a sibling.
     */
    public void pull(List<IConfigBase> locals) {
        if (bridge == null) return;
        for (IConfigBase local : locals) {
            IConfigBase shared = option(local.getName());
            if (shared == null) continue;
            // Only pairs of the same type are copied; other types and mismatched pairs are
            // skipped.
            if (local instanceof ConfigBoolean b && shared instanceof ConfigBoolean s) {
                b.setBooleanValue(s.getBooleanValue());
            } else if (local instanceof ConfigInteger i && shared instanceof ConfigInteger s) {
                i.setIntegerValue(s.getIntegerValue());
            }
        }
    }

    /** Asks the sibling to save its own config file. */
    public void saveSibling() {
        invoke("saveOwn");
    }

    /** The bridge's public static method {@code name} taking {@code params}, or null. */
    private @Nullable Method method(String name, Class<?>... params) {
        if (bridge == null) return null;
        try {
            // getMethod finds public methods only, inherited ones included; instance methods are
            // rejected because every call passes a null receiver.
            Method method = bridge.getMethod(name, params);
            return Modifier.isStatic(method.getModifiers()) ? method : null;
        } catch (ReflectiveOperationException | LinkageError | RuntimeException e) {
            return null;
        }
    }

    /** Invokes the static no-arg {@code member}; null when it is missing or fails. */
    private @Nullable Object invoke(String member) {
        // Looked up with no parameter types, so an overload that takes arguments is never chosen.
        Method method = method(member);
        if (method == null) return null;
        try {
            return method.invoke(null);
        } catch (ReflectiveOperationException | LinkageError | RuntimeException e) {
            return null;
        }
    }
}
