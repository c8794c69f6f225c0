// Stand-in for Minecraft's ClientPacketListener: no server; every packet sent is recorded in order.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.network.protocol.Packet;

public class ClientPacketListener {
    private final List<Packet<?>> sent = new ArrayList<>();

    public void send(Packet<?> packet) {
        // The packet is only kept in the list, whereas the real listener sends it through its
        // connection.
        this.sent.add(packet);
    }

    // Host side: the packets sent so far, oldest first.
    public List<Packet<?>> sentPackets() {
        return Collections.unmodifiableList(this.sent);
    }
}
