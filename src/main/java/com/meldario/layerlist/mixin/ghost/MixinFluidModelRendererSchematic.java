/*
 * Runs after Litematica's fluid top and bottom face checks and can only turn a draw into a skip,
 * never the reverse. Both hooks follow the same steps: keep a false answer, then, while lean inner
 * sides is active, compare fluid types with isSame and ask the shared render layer range about the
 * matching side.
 */
package com.meldario.layerlist.mixin.ghost;

import com.meldario.layerlist.ghost.LeanInnerSides;

import fi.dy.masa.litematica.data.DataManager;
import fi.dy.masa.litematica.render.schematic.FluidModelRendererSchematic;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Fluid top/bottom face tests: a same-fluid neighbor above or below hides the face,
 * unless the position lies on the render layer range's edge on that side.
 */
@Environment(EnvType.CLIENT)
@Mixin(value = FluidModelRendererSchematic.class, remap = false)
public abstract class MixinFluidModelRendererSchematic {

    @Inject(method = "shouldRenderTopFace", at = @At("RETURN"), cancellable = true, require = 0)
    private void layerlist$leanTop(FluidState fluidState, BlockPos pos, FluidState fluidStateUp,
            CallbackInfoReturnable<Boolean> cir) {
        // A hidden face is never revealed here.
        if (!cir.getReturnValueZ()) {
            return;
        }
        if (LeanInnerSides.active() && fluidStateUp.getType().isSame(fluidState.getType())
                && !DataManager.getRenderLayerRange().isPositionAtRenderEdgeOnSide(pos, Direction.UP)) {
            cir.setReturnValue(false); /* same-fluid neighbor above = interior */
        }
    }

    /**
     * The block states passed in are ignored; only the fluid below decides.
     */
    @Inject(method = "shouldRenderBottomFace", at = @At("RETURN"), cancellable = true, require = 0)
    private void layerlist$leanBottom(FluidState fluidState, BlockState blockState, BlockPos pos,
            FluidState fluidStateDown, BlockState blockStateDown, CallbackInfoReturnable<Boolean> cir) {
        if (!cir.getReturnValueZ()) {
            return;
        }
        // For example, water above water inside the range hides the upper block's bottom face, but
        // on the range's lower edge that face stays drawn so the cut shows a surface.
        if (LeanInnerSides.active() && fluidStateDown.getType().isSame(fluidState.getType())
                && !DataManager.getRenderLayerRange().isPositionAtRenderEdgeOnSide(pos, Direction.DOWN)) {
            cir.setReturnValue(false);
        }
    }
}
