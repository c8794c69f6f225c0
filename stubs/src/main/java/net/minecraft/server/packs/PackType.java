// Stand-in for Minecraft's PackType: only what layerlist calls.
package net.minecraft.server.packs;

public enum PackType {
    /**
     * Minecraft also has SERVER_DATA.
     */
    CLIENT_RESOURCES
}
