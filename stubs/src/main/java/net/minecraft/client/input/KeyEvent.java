// Stand-in for Minecraft's KeyEvent: key is a GLFW key code (see InputConstants); modifiers as GLFW bits.
package net.minecraft.client.input;

public record KeyEvent(int key, int scancode, int modifiers) {
    public static final int MOD_SHIFT = 1;
    public static final int MOD_CONTROL = 2;
    public static final int MOD_ALT = 4;

    public KeyEvent(int key) {
        this(key, 0, 0);
    }
}
