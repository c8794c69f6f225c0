// Stand-in for Minecraft's ServerboundPlayerInputPacket: the held movement keys sent to the server.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.player.Input;

public record ServerboundPlayerInputPacket(Input input) implements Packet<Void> {
}
