// Stand-in for Minecraft's Packet: a marker for what a client would send; the connection records them.
package net.minecraft.network.protocol;

/**
 * Declares nothing here, unlike Minecraft's Packet.
 */
public interface Packet<T> {
}
