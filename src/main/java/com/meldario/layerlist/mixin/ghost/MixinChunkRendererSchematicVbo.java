package com.meldario.layerlist.mixin.ghost;

import com.meldario.layerlist.ghost.LeanInnerSides;

import fi.dy.masa.litematica.config.Configs;
import fi.dy.masa.litematica.data.DataManager;
import fi.dy.masa.litematica.render.schematic.ChunkCacheSchematic;
import fi.dy.masa.litematica.render.schematic.ChunkRendererSchematicVbo;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Overlay culling for positions where the client world is air: the overlay is culled
 * when no side lies on the render layer range's edge and no side of the schematic block
 * would render against its schematic neighbor.
 */
@Environment(EnvType.CLIENT)
@Mixin(value = ChunkRendererSchematicVbo.class, remap = false)
public abstract class MixinChunkRendererSchematicVbo {

    @Shadow
    protected ChunkCacheSchematic schematicWorldView;

    /**
     * HEAD and cancellable: returning without a value lets Litematica's own test run, and only a
     * true value skips it.
     */
    @Inject(method = "shouldCullOverlayPos", at = @At("HEAD"), cancellable = true, require = 0)
    private void layerlist$leanOverlayCulling(BlockPos posIn, BlockState stateSchematic, BlockState stateClient,
            CallbackInfoReturnable<Boolean> cir) {
        // Only air client positions with overlay culling on are handled; all other cases go to
        // Litematica.
        if (!LeanInnerSides.active() || !Configs.Visuals.ENABLE_SCHEMATIC_OVERLAY_CULLING.getBooleanValue()
                || !stateClient.is(BlockTags.AIR)) {
            return;
        }
        /* any visible or edge face keeps Litematica's own decision */
        for (Direction side : Direction.values()) {
            BlockPos neighbor = posIn.relative(side);
            // An edge on any of the six sides keeps Litematica's decision, checked before the face
            // test.
            if (DataManager.getRenderLayerRange().isPositionAtRenderEdgeOnSide(posIn, side)) {
                return;
            }
            // The neighbor comes from the schematic view, not the client world.
            if (Block.shouldRenderFace(stateSchematic, schematicWorldView.getBlockState(neighbor), side)) {
                return;
            }
        }
        // Reached only when none of the six sides is an edge or a visible face.
        cir.setReturnValue(true);
    }
}
