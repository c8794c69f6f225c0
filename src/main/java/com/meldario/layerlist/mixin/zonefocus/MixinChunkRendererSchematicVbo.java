/*
 * Hooks the end of each schematic chunk rebuild and reports that chunk's x and z coordinates to
 * the zone render clip.
 */
package com.meldario.layerlist.mixin.zonefocus;

import com.meldario.layerlist.zonefocus.zone.ZoneRenderClip;

import fi.dy.masa.litematica.render.schematic.ChunkRendererSchematicVbo;

import net.minecraft.world.level.ChunkPos;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ChunkRendererSchematicVbo.class)
public abstract class MixinChunkRendererSchematicVbo
{
    @Shadow
    protected abstract ChunkPos getChunkPos();

    /**
     * Runs at the end of rebuildChunk. With require = 0, loading does not fail if the target is
     * not found; rebuilds then simply go unreported.
     */
    @Inject(method = "rebuildChunk", at = @At("TAIL"), require = 0)
    private void layerlist_zf_onChunkRebuilt(CallbackInfo ci)
    {
        ChunkPos pos = this.getChunkPos();

        // A null chunk position is skipped rather than passed on as coordinates.
        if (pos != null)
        {
            // Tell the render clip that this chunk has been rebuilt.
            ZoneRenderClip.onChunkRebuilt(pos.x(), pos.z());
        }
    }
}
