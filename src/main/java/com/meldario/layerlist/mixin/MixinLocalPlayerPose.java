/*
 * Swaps the player's rotation around each sendPosition call. At HEAD it asks PoseAhead for a pose.
 * If one is given, it saves the real yaw and pitch in unique fields and applies the pose, so the
 * packet carries it. At RETURN it restores the saved angles, clears the pose and reports it to
 * PoseAhead as sent. The pose field links the two hooks: it is non-null only between them.
 */
package com.meldario.layerlist.mixin;

import com.meldario.layerlist.easyplace.LookSpoof;
import com.meldario.layerlist.easyplace.PoseAhead;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * While the position packet is sent, swaps the player's rotation for the pose supplied by
 * {@link PoseAhead}, then restores the real rotation afterwards.
 */
@Mixin(LocalPlayer.class)
public abstract class MixinLocalPlayerPose {

    /**
     * Non-null only while a swap is in progress within one sendPosition call; it tells the RETURN
     * hook whether there is anything to restore.
     */
    @Unique @Nullable private LookSpoof.Pose layerlist$pose;
    @Unique private float layerlist$yaw;
    @Unique private float layerlist$pitch;

    @Inject(method = "sendPosition", at = @At("HEAD"))
    private void layerlist$aimAhead(CallbackInfo ci) {
        LookSpoof.Pose pose = PoseAhead.forPacket();
        // With no pose the rotation is untouched, and the RETURN hook does nothing too, because
        // the field stays null.
        if (pose == null) {
            return;
        }
        LocalPlayer self = (LocalPlayer) (Object) this;
        layerlist$pose = pose;
        layerlist$yaw = self.getYRot();
        layerlist$pitch = self.getXRot();
        self.setYRot(pose.yaw());
        self.setXRot(pose.pitch());
    }

    @Inject(method = "sendPosition", at = @At("RETURN"))
    private void layerlist$restoreAim(CallbackInfo ci) {
        LookSpoof.Pose pose = layerlist$pose;
        if (pose == null) {
            return;
        }
        LocalPlayer self = (LocalPlayer) (Object) this;
        self.setYRot(layerlist$yaw);
        self.setXRot(layerlist$pitch);
        // Cleared so that a later call made without a pose does not restore stale angles.
        layerlist$pose = null;
        // Only report the sent pose while this player is the camera entity.
        if (Minecraft.getInstance().getCameraEntity() == self) {
            PoseAhead.packetSent(pose);
        }
    }
}
