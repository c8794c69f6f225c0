package com.meldario.layerlist.easyplace;

import java.util.function.Supplier;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.protocol.game.ServerboundMovePlayerPacket;

import org.jetbrains.annotations.Nullable;

/**
 * Temporarily turns the player, on the client and towards the server, while some work runs.
 */
@Environment(EnvType.CLIENT)
public final class RotationSpoof
{
    private RotationSpoof() {}

    /**
     * Evaluates {@code body} with the player's rotation set to a target, then restores the
     * original rotation.  When the target equals the current rotation nothing is sent.
     *
     * @param player the player to rotate temporarily
     * @param yaw target yaw, or {@code null} to leave it as it is
     * @param pitch target pitch, or {@code null} to leave it as it is
     * @param body the work to perform while the rotation is spoofed
     * @param <T> the result type of the work
     * @return the result of {@code body}
     */
    public static <T> T around(LocalPlayer player, @Nullable Float yaw, @Nullable Float pitch, Supplier<T> body)
    {
        float headYaw = player.getYRot();
        float headPitch = player.getXRot();
        float spoofYaw = yaw == null ? headYaw : yaw.floatValue();
        float spoofPitch = pitch == null ? headPitch : pitch.floatValue();

        // The floats are compared exactly. When nothing changes, no packet goes out in either
        // direction.
        if (spoofYaw == headYaw && spoofPitch == headPitch)
        {
            return body.get();
        }

        // The restore sits in finally, so the original rotation is sent back even when body
        // throws.
        apply(player, spoofYaw, spoofPitch);

        try
        {
            return body.get();
        }
        finally
        {
            apply(player, headYaw, headPitch);
        }
    }

    /**
     * Writes the rotation into the player's state and sends it to the server.
     *
     * @param player the player to rotate
     * @param yaw target yaw
     * @param pitch target pitch
     */
    private static void apply(LocalPlayer player, float yaw, float pitch)
    {
        player.setYRot(yaw);
        player.setXRot(pitch);
        // The previous-tick values are set too, so nothing is interpolated between the old and the
        // new rotation.
        player.yRotO = yaw;
        player.xRotO = pitch;

        // Without a connection only the local player state changes.
        if (player.connection != null)
        {
            player.connection.send(new ServerboundMovePlayerPacket.Rot(yaw, pitch, player.onGround(), player.horizontalCollision));
        }
    }
}
