// Stand-in for Minecraft's ResourceKey (registry id + element id, interned): only what layerlist calls.
package net.minecraft.resources;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.Registry;

public final class ResourceKey<T> {
    /**
     * Entries are never dropped here; Minecraft's map holds its keys weakly.
     */
    private static final Map<String, ResourceKey<?>> VALUES = new ConcurrentHashMap<>();

    private final Identifier registryName;
    private final Identifier identifier;

    private ResourceKey(Identifier registryName, Identifier identifier) {
        this.registryName = registryName;
        this.identifier = identifier;
    }

    @SuppressWarnings("unchecked")
    public static <T> ResourceKey<T> create(ResourceKey<? extends Registry<T>> registry, Identifier id) {
        return (ResourceKey<T>) create(registry.identifier, id);
    }

    @SuppressWarnings("unchecked")
    public static <T> ResourceKey<Registry<T>> createRegistryKey(Identifier id) {
        return (ResourceKey<Registry<T>>) create(Identifier.withDefaultNamespace("root"), id);
    }

    private static ResourceKey<?> create(Identifier registryName, Identifier id) {
        return VALUES.computeIfAbsent(registryName + ":" + id, k -> new ResourceKey<>(registryName, id));
    }

    public Identifier identifier() {
        return this.identifier;
    }

    @Override
    public String toString() {
        return "ResourceKey[" + this.registryName + " / " + this.identifier + "]";
    }
}
