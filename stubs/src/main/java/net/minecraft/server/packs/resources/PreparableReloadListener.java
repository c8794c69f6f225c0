// Stand-in for Minecraft's PreparableReloadListener: only the nested SharedState layerlist names.
package net.minecraft.server.packs.resources;

public interface PreparableReloadListener {
    final class SharedState {
        public SharedState() {
        }
    }
}
