/*
 * Hooks the start of LocalPlayer.openTextEdit and passes the sign's position and the side being
 * edited to SignEditor.handleOpen.
 */
package com.meldario.layerlist.mixin;

import com.meldario.layerlist.easyplace.SignEditor;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.entity.SignTextSlot;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Lets {@link SignEditor} write a placed sign's schematic text; the editor is skipped when it did.
 */
@Mixin(LocalPlayer.class)
public abstract class MixinLocalPlayerSign {

    @Inject(method = "openTextEdit", at = @At("HEAD"), cancellable = true)
    private void layerlist$signFromSchematic(SignBlockEntity sign, SignTextSlot side, CallbackInfo ci) {
        // A true result cancels the method, so the game's sign editor never opens; false lets it
        // run as usual.
        if (SignEditor.handleOpen(sign.getBlockPos(), side)) {
            ci.cancel();
        }
    }
}
