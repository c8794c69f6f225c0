/*
 * Redirects the layer range checks inside Litematica's ray tracing, so a traced position counts
 * only if it is both within the layer range and inside the zone clip.
 */
package com.meldario.layerlist.mixin.zonefocus;

import com.meldario.layerlist.zonefocus.zone.ZoneRenderClip;

import fi.dy.masa.litematica.util.RayTraceUtils;
import fi.dy.masa.malilib.util.position.LayerRange;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(value = RayTraceUtils.class, priority = 1100)
public abstract class MixinRayTraceUtils
{
    // Ray trace steps only count positions that are also inside the active zone.
    @Redirect(method = "traceFirstStep",
              at = @At(value = "INVOKE", target = "Lfi/dy/masa/malilib/util/position/LayerRange;isPositionWithinRange(III)Z"),
              require = 0)
    private static boolean layerlist_zf_firstStepInZone(LayerRange range, int x, int y, int z)
    {
        // The layer range test runs first and short-circuits, so ZoneRenderClip.contains is only
        // called for positions that already pass it.
        return range.isPositionWithinRange(x, y, z) && ZoneRenderClip.contains(x, y, z);
    }

    @Redirect(method = "traceLoopSteps",
              at = @At(value = "INVOKE", target = "Lfi/dy/masa/malilib/util/position/LayerRange;isPositionWithinRange(III)Z"),
              require = 0)
    private static boolean layerlist_zf_loopStepInZone(LayerRange range, int x, int y, int z)
    {
        // The same combined test as the first step, applied to each later step of the trace loop.
        return range.isPositionWithinRange(x, y, z) && ZoneRenderClip.contains(x, y, z);
    }
}
