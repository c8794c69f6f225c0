// Stand-in for Fabric API's SimpleReloadListener: prepare, then apply, on each resource reload.
package net.fabricmc.fabric.api.resource.v1.reloader;

import net.minecraft.server.packs.resources.PreparableReloadListener;

public abstract class SimpleReloadListener<T> implements PreparableReloadListener {
    protected abstract T prepare(SharedState state);

    protected abstract void apply(T prepared, SharedState state);

    // One reload, run in place (the game runs the two phases on its executors).
    public void reload(SharedState state) {
        apply(prepare(state), state);
    }
}
