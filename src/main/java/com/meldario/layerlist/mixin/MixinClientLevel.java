/*
 * Hooks the start of three ClientLevel methods to report world changes. Server-verified block
 * states mark the layer counts dirty. Block-change acknowledgements pass their sequence number to
 * the auto-placer. Block updates whose state really differs reach the verifier. Every injection
 * uses require = 0, so a target method that is not found leaves that hook unapplied instead of
 * stopping Mixin with an error.
 */
package com.meldario.layerlist.mixin;

import com.meldario.layerlist.core.LayerCountManager;
import com.meldario.layerlist.easyplace.AutoPlaceState;
import com.meldario.layerlist.verify.LayerVerifier;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ClientLevel.class)
public abstract class MixinClientLevel {

    @Inject(method = "setServerVerifiedBlockState", at = @At("HEAD"), require = 0)
    private void layerlist_onBlockChanged(BlockPos pos, BlockState state, int flags, CallbackInfo ci) {
        // Runs at HEAD, before the new state is written, so this only flags the counts for
        // recounting and does not read the changed block.
        LayerCountManager.getInstance().markDirty();
    }

    // Forwards the server's block-change acknowledgements to the auto-placer.
    @Inject(method = "handleBlockChangedAck", at = @At("HEAD"), require = 0)
    private void layerlist_onBlockChangedAck(int sequence, CallbackInfo ci) {
        AutoPlaceState.onAck(sequence);
    }

    @Inject(method = "sendBlockUpdated", at = @At("HEAD"), require = 0)
    private void layerlist_onBlockUpdated(BlockPos pos, BlockState previous, BlockState current, int flags, CallbackInfo ci) {
        // Minecraft keeps one shared instance per block state, so a reference comparison is enough
        // to skip updates that leave the block unchanged.
        if (previous != current) {
            LayerVerifier.getInstance().onBlockChanged(pos, current);
        }
    }
}
