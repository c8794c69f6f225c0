/*
 * Mixin accessor interface that exposes ItemStackRenderState's private layers array and
 * activeLayerCount field to this mod's code, which reads them by casting a render state to this
 * interface.
 */
package com.meldario.layerlist.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.renderer.item.ItemStackRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Environment(value=EnvType.CLIENT)
@Mixin(value={ItemStackRenderState.class})
public interface IMixinItemStackRenderState {

    @Accessor(value="layers")
    public ItemStackRenderState.LayerRenderState[] layerlist$layers();

    @Accessor(value="activeLayerCount")
    public int layerlist$activeLayerCount();
}
