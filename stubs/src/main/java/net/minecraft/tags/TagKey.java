// Stand-in for Minecraft's TagKey. Tags are interned per (registry, id) and hold the ids of their members:
// add(...) puts members in, contains(id) answers membership (e.g. BlockState.is(tag) asks
// tag.contains(BuiltInRegistries.BLOCK.getKey(block))).
package net.minecraft.tags;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class TagKey<T> {
    private static final Map<String, TagKey<?>> VALUES = new ConcurrentHashMap<>();

    private final ResourceKey<? extends Registry<T>> registry;
    private final Identifier location;
    /**
     * Minecraft's TagKey holds only registry and id; membership lives in the registry, not in the
     * key.
     */
    private final Set<Identifier> members = ConcurrentHashMap.newKeySet();

    private TagKey(ResourceKey<? extends Registry<T>> registry, Identifier location) {
        this.registry = registry;
        this.location = location;
    }

    @SuppressWarnings("unchecked")
    public static <T> TagKey<T> create(ResourceKey<? extends Registry<T>> registry, Identifier location) {
        return (TagKey<T>) VALUES.computeIfAbsent(registry.identifier() + "#" + location, k -> new TagKey<>(registry, location));
    }

    public ResourceKey<? extends Registry<T>> registry() {
        return this.registry;
    }

    public TagKey<T> add(Identifier... ids) {
        this.members.addAll(java.util.List.of(ids));
        return this;
    }

    public boolean contains(Identifier id) {
        return id != null && this.members.contains(id);
    }

    @Override
    public String toString() {
        return "TagKey[" + this.registry.identifier() + " / " + this.location + "]";
    }
}
