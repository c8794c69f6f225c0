// Stand-in for Minecraft's LocalPlayer: the client's player; its connection records packets, chat goes to the Gui.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ServerboundMovePlayerPacket;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.entity.SignTextSlot;

public class LocalPlayer extends Player {
    private final Minecraft minecraft;
    public final ClientPacketListener connection;
    public ClientInput input = new ClientInput();
    private float yRotLast;
    private float xRotLast;

    public LocalPlayer(Minecraft minecraft, ClientLevel level, ClientPacketListener connection) {
        super(level);
        this.minecraft = minecraft;
        this.connection = connection;
    }

    // One client tick of the player: remembers the previous rotation, then reports the pose to the server.
    public void tick() {
        this.tickCount++;
        this.yRotO = getYRot();
        this.xRotO = getXRot();
        sendPosition();
    }

    // Sends a rotation packet when the look changed since the last one sent.
    private void sendPosition() {
        float yRot = getYRot();
        float xRot = getXRot();
        // Only a change of look is reported. The real player also reports movement and sends
        // position packets, but here a move without a turn sends nothing.
        if (yRot != this.yRotLast || xRot != this.xRotLast) {
            this.connection.send(new ServerboundMovePlayerPacket.Rot(yRot, xRot, onGround(), this.horizontalCollision));
            this.yRotLast = yRot;
            this.xRotLast = xRot;
        }
    }

    // The server asks the player to edit a sign side it just placed (no sign screen here).
    public void openTextEdit(SignBlockEntity sign, SignTextSlot side) {
    }

    @Override
    public void sendSystemMessage(Component message) {
        this.minecraft.gui.getChat().addMessage(message);
    }
}
