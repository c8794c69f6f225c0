package com.meldario.layerlist.mixin.zonefocus;

import com.meldario.layerlist.zonefocus.zone.ZoneVerifierClip;

import fi.dy.masa.litematica.schematic.verifier.SchematicVerifier;

import java.util.List;

import net.minecraft.core.BlockPos;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(SchematicVerifier.class)
public abstract class MixinSchematicVerifier
{
    /**
     * Clips the list handed to the renderer. A null return is left as is, and require = 0 lets a
     * missing method skip the clip without failing.
     */
    @Inject(method = "getSelectedMismatchPositionsForRender", at = @At("RETURN"), cancellable = true, require = 0)
    private void layerlist_zf_clipMismatchesToZone(CallbackInfoReturnable<List<SchematicVerifier.MismatchRenderPos>> cir)
    {
        List<SchematicVerifier.MismatchRenderPos> list = cir.getReturnValue();
        if (list != null) cir.setReturnValue(ZoneVerifierClip.clipMismatches(list));
    }

    /**
     * Same rule for the plain block position list, clipped through clipPositions instead.
     */
    @Inject(method = "getSelectedMismatchBlockPositionsForRender", at = @At("RETURN"), cancellable = true, require = 0)
    private void layerlist_zf_clipMismatchPositionsToZone(CallbackInfoReturnable<List<BlockPos>> cir)
    {
        List<BlockPos> list = cir.getReturnValue();
        if (list != null) cir.setReturnValue(ZoneVerifierClip.clipPositions(list));
    }
}
