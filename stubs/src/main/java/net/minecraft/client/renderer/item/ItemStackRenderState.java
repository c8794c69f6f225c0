// Stand-in for Minecraft's ItemStackRenderState: the layers an item model fills (none: the host has no models).
package net.minecraft.client.renderer.item;

import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.ints.IntList;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.util.RandomSource;

public class ItemStackRenderState {
    private LayerRenderState[] layers = new LayerRenderState[] {new LayerRenderState()};
    private int activeLayerCount;

    public void clear() {
        for (int i = 0; i < this.activeLayerCount; i++) {
            this.layers[i].clear();
        }
        this.activeLayerCount = 0;
    }

    public LayerRenderState newLayer() {
        if (this.activeLayerCount == this.layers.length) {
            LayerRenderState[] grown = java.util.Arrays.copyOf(this.layers, this.layers.length * 2);
            for (int i = this.activeLayerCount; i < grown.length; i++) {
                grown[i] = new LayerRenderState();
            }
            this.layers = grown;
        }
        return this.layers[this.activeLayerCount++];
    }

    // The particle material of a random active layer, or null when no layer has one.
    public Material.Baked pickParticleMaterial(RandomSource random) {
        if (this.activeLayerCount == 0) {
            return null;
        }
        return this.layers[random.nextInt(this.activeLayerCount)].particleMaterial;
    }

    /**
     * Holds only tint layers and a particle material; Minecraft's layer also holds the geometry,
     * render type and transform.
     */
    public static class LayerRenderState {
        private final IntList tintLayers = new IntArrayList();
        private Material.Baked particleMaterial;

        public IntList tintLayers() {
            return this.tintLayers;
        }

        public void setParticleMaterial(Material.Baked material) {
            this.particleMaterial = material;
        }

        void clear() {
            this.tintLayers.clear();
            this.particleMaterial = null;
        }
    }
}
