// Stand-in for Minecraft's Registry: a real id <-> value map (insertion ordered), with holders and tag look-ups.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import org.jetbrains.annotations.Nullable;

public class Registry<T> implements HolderLookup.RegistryLookup<T>, Iterable<T> {
    private final ResourceKey<? extends Registry<T>> key;
    @Nullable
    private final Identifier defaultKey;
    private final Map<Identifier, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();

    // defaultKey: the id answered for unknown values and looked up for unknown ids (the game's
    // defaulted registries, e.g. minecraft:air for blocks); null for none.
    public Registry(ResourceKey<? extends Registry<T>> key, @Nullable Identifier defaultKey) {
        this.key = key;
        this.defaultKey = defaultKey;
    }

    public static <T> T register(Registry<? super T> registry, Identifier id, T value) {
        registry.add(id, value);
        return value;
    }

    @SuppressWarnings("unchecked")
    private synchronized void add(Identifier id, Object value) {
        if (this.byId.containsKey(id)) {
            throw new IllegalStateException("Duplicate registration of " + id + " in " + this.key);
        }
        Holder.Reference<T> holder = new Holder.Reference<>(ResourceKey.create(this.key, id), (T) value);
        this.byId.put(id, holder);
        this.byValue.put((T) value, holder);
    }

    @Override
    public ResourceKey<? extends Registry<T>> key() {
        return this.key;
    }

    @Nullable
    public Identifier getKey(T value) {
        Holder.Reference<T> holder = this.byValue.get(value);
        return holder != null ? holder.key().identifier() : this.defaultKey;
    }

    public Optional<ResourceKey<T>> getResourceKey(T value) {
        Holder.Reference<T> holder = this.byValue.get(value);
        return holder != null ? Optional.of(holder.key()) : Optional.empty();
    }

    public boolean containsKey(Identifier id) {
        return this.byId.containsKey(id);
    }

    @Nullable
    public T getValue(@Nullable Identifier id) {
        Holder.Reference<T> holder = id != null ? this.byId.get(id) : null;
        if (holder == null && this.defaultKey != null) {
            holder = this.byId.get(this.defaultKey);
        }
        return holder != null ? holder.value() : null;
    }

    @Override
    public Optional<Holder.Reference<T>> get(ResourceKey<T> key) {
        return Optional.ofNullable(this.byId.get(key.identifier()));
    }

    // The elements whose ids the tag holds, in registration order.
    @Override
    public Optional<HolderSet.Named<T>> get(TagKey<T> tag) {
        if (!tag.registry().equals(this.key)) {
            return Optional.empty();
        }
        // Membership is worked out here by asking the tag about every registered id, and the set
        // is built afresh on each call; in the game, a tag's members come from loaded tag data and
        // are bound ahead of time.
        List<Holder<T>> members = new ArrayList<>();
        for (Holder.Reference<T> holder : this.byId.values()) {
            if (tag.contains(holder.key().identifier())) {
                members.add(holder);
            }
        }
        return Optional.of(new HolderSet.Named<>(tag, members));
    }

    @Override
    public Iterator<T> iterator() {
        return this.byId.values().stream().map(Holder.Reference::value).iterator();
    }

    @Override
    public String toString() {
        return "Registry[" + this.key + "]";
    }
}
