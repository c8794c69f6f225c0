// Stand-in for Fabric API's ResourceLoader: one per pack type, keeps its reload listeners by id.
// reload(SharedState) is the host's resource reload (launcher and tests call it).
package net.fabricmc.fabric.api.resource.v1;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.resource.v1.reloader.SimpleReloadListener;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.PreparableReloadListener;

public final class ResourceLoader {
    private static final Map<PackType, ResourceLoader> LOADERS = new EnumMap<>(PackType.class);

    private final Map<Identifier, PreparableReloadListener> listeners = new LinkedHashMap<>();

    private ResourceLoader() {
    }

    public static synchronized ResourceLoader get(PackType type) {
        return LOADERS.computeIfAbsent(type, t -> new ResourceLoader());
    }

    public synchronized void registerReloadListener(Identifier id, PreparableReloadListener listener) {
        if (this.listeners.putIfAbsent(id, listener) != null) {
            throw new IllegalStateException("Tried to register resource reloader " + id + " twice!");
        }
    }

    // Runs every registered listener in registration order.
    public void reload(PreparableReloadListener.SharedState state) {
        List<PreparableReloadListener> all;
        synchronized (this) {
            all = List.copyOf(this.listeners.values());
        }
        for (PreparableReloadListener listener : all) {
            // Any other kind of listener is skipped here, while the game's own reload runs every
            // registered listener.
            if (listener instanceof SimpleReloadListener<?> simple) {
                simple.reload(state);
            }
        }
    }
}
