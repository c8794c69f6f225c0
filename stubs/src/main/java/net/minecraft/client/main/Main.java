// Stand-in launcher for the Minecraft client with Fabric: placeholder.
package net.minecraft.client.main;

public class Main {
    public static void main(String[] args) {
    }
}
