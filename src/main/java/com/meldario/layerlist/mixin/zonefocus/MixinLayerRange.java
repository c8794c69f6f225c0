/*
 * Narrows the bounding box that a layer range clamps for rendering, by passing it through the zone
 * render clip, but only for the range Litematica uses for rendering.
 */
package com.meldario.layerlist.mixin.zonefocus;

import com.meldario.layerlist.zonefocus.zone.ZoneRenderClip;

import fi.dy.masa.litematica.data.DataManager;
import fi.dy.masa.malilib.util.position.IntBoundingBox;
import fi.dy.masa.malilib.util.position.LayerRange;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(LayerRange.class)
public abstract class MixinLayerRange
{
    @Inject(method = "getClampedRenderBoundingBox", at = @At("RETURN"), cancellable = true)
    private void layerlist_zf_clipToZone(IntBoundingBox box, CallbackInfoReturnable<IntBoundingBox> cir)
    {
        IntBoundingBox clamped = cir.getReturnValue();

        // The identity check against DataManager's render layer range limits the change to that
        // one object. Other LayerRange instances and a null result keep the value they returned.
        if (clamped != null && (Object) this == DataManager.getRenderLayerRange())
        {
            cir.setReturnValue(ZoneRenderClip.clip(clamped));
        }
    }
}
