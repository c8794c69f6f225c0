/*
 * Post-processes Litematica's per-face block visibility after it has been computed, reading the
 * shadowed culling flag and the shared render layer range; because it only acts on a true answer,
 * it can hide faces but never add one.
 */
package com.meldario.layerlist.mixin.ghost;

import com.meldario.layerlist.ghost.LeanInnerSides;

import fi.dy.masa.litematica.data.DataManager;
import fi.dy.masa.litematica.render.schematic.BlockModelRendererSchematic;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * With culling enabled, a face between two identical block states that is not on the
 * render layer range's edge defers to vanilla's face test, so inner seams of the same
 * material are not drawn.
 */
@Environment(EnvType.CLIENT)
@Mixin(value = BlockModelRendererSchematic.class, remap = false)
public abstract class MixinBlockModelRendererSchematic {

    /**
     * Litematica's own culling switch; while false, every face keeps the renderer's answer.
     */
    @Shadow
    private boolean useCulling;

    @Inject(method = "shouldRenderModelSide", at = @At("RETURN"), cancellable = true, require = 0)
    private void layerlist$leanInnerSides(BlockAndTintGetter worldIn, BlockState stateIn, BlockPos posIn,
            Direction face, BlockPos neighbor, CallbackInfoReturnable<Boolean> cir) {
        // A false result is already final, so only faces about to be drawn are reconsidered.
        if (!useCulling || !cir.getReturnValueZ() || !LeanInnerSides.active()) {
            return;
        }
        BlockState stateNeighbor = worldIn.getBlockState(neighbor);
        // Reference comparison works because block states are shared instances; a face on the
        // range edge stays drawn so a cut layer shows its surface.
        if (stateNeighbor != stateIn
                || DataManager.getRenderLayerRange().isPositionAtRenderEdgeOnSide(posIn, face)) {
            return;
        }
        // For example, with two stone blocks side by side, vanilla hides the shared face, so the
        // seam is dropped.
        cir.setReturnValue(Block.shouldRenderFace(stateIn, stateNeighbor, face));
    }
}
