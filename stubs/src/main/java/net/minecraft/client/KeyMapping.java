// Stand-in for Minecraft's KeyMapping: a named vanilla binding, its key and whether it is held.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

public class KeyMapping {
    private final String name;
    private InputConstants.Key key;
    private boolean down;

    public KeyMapping(String name, InputConstants.Type type, int keyCode) {
        this.name = name;
        this.key = type.getOrCreate(keyCode);
    }

    // The translation key, e.g. "key.attack".
    public String getName() {
        return this.name;
    }

    public boolean isDown() {
        return this.down;
    }

    public void setDown(boolean down) {
        this.down = down;
    }

    public boolean isUnbound() {
        return this.key.equals(InputConstants.UNKNOWN);
    }

    // The bound key's name as saved in options.txt, e.g. "key.keyboard.e".
    public String saveString() {
        return this.key.getName();
    }
}
