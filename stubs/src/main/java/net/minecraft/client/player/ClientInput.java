// Stand-in for Minecraft's ClientInput: the movement keys the local player holds.
package net.minecraft.client.player;

import net.minecraft.world.entity.player.Input;

public class ClientInput {
    public Input keyPresses = new Input(false, false, false, false, false, false, false);
}
