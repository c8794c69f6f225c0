/*
 * Limits which block entities and entities Litematica's schematic world renderer prepares, by
 * adding the zone render clip to the layer range check in each of those two methods.
 */
package com.meldario.layerlist.mixin.zonefocus;

import com.meldario.layerlist.zonefocus.zone.ZoneRenderClip;

import fi.dy.masa.litematica.render.schematic.WorldRendererSchematic;
import fi.dy.masa.malilib.util.position.LayerRange;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(value = WorldRendererSchematic.class, priority = 1100)
public abstract class MixinWorldRendererSchematic
{
    @Redirect(method = "prepareBlockEntities",
              at = @At(value = "INVOKE", target = "Lfi/dy/masa/malilib/util/position/LayerRange;isPositionWithinRange(III)Z"),
              require = 0)
    private boolean layerlist_zf_blockEntityInZone(LayerRange range, int x, int y, int z)
    {
        // The zone test runs only for positions already inside the layer range. A position outside
        // the zone returns false to the caller, exactly as if it were outside the layer range.
        return range.isPositionWithinRange(x, y, z) && ZoneRenderClip.contains(x, y, z);
    }

    @Redirect(method = "prepareEntities",
              at = @At(value = "INVOKE", target = "Lfi/dy/masa/malilib/util/position/LayerRange;isPositionWithinRange(III)Z"),
              require = 0)
    private boolean layerlist_zf_entityInZone(LayerRange range, int x, int y, int z)
    {
        // Entities get the same combined check. Because of require = 0, either redirect can fail
        // to apply without stopping the mod from loading.
        return range.isPositionWithinRange(x, y, z) && ZoneRenderClip.contains(x, y, z);
    }
}
