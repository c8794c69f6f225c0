// Stand-in for Minecraft's RegistryOps: dynamic ops that also know the registries.
package net.minecraft.resources;

import com.mojang.serialization.DynamicOps;

import java.util.List;
import java.util.Map;

import net.minecraft.core.HolderLookup;

public final class RegistryOps<T> implements DynamicOps<T> {
    private final DynamicOps<T> delegate;
    /**
     * Held but never consulted here; Minecraft's RegistryOps answers registry lookups from it.
     */
    private final HolderLookup.Provider lookupProvider;

    private RegistryOps(DynamicOps<T> delegate, HolderLookup.Provider lookupProvider) {
        this.delegate = delegate;
        this.lookupProvider = lookupProvider;
    }

    public static <T> RegistryOps<T> create(DynamicOps<T> delegate, HolderLookup.Provider lookupProvider) {
        return new RegistryOps<>(delegate, lookupProvider);
    }

    @Override
    public T createString(String value) {
        return this.delegate.createString(value);
    }

    @Override
    public T createList(List<T> values) {
        return this.delegate.createList(values);
    }

    @Override
    public T createMap(Map<String, T> values) {
        return this.delegate.createMap(values);
    }
}
