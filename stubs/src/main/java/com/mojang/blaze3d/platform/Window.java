// Stand-in for Blaze3D's Window: sizes and GUI scale, plus the keys held down; no real window.
package com.mojang.blaze3d.platform;

import java.util.HashSet;
import java.util.Set;

public class Window {
    private int width;
    private int height;
    private int guiScale;
    private final Set<Integer> keysDown = new HashSet<>();

    public Window(int width, int height, int guiScale) {
        this.width = width;
        this.height = height;
        this.guiScale = guiScale;
    }

    public int getGuiScale() {
        return this.guiScale;
    }

    public int getGuiScaledWidth() {
        // Floors here and below; Minecraft rounds both up on a remainder.
        return this.width / this.guiScale;
    }

    public int getGuiScaledHeight() {
        return this.height / this.guiScale;
    }

    public boolean isKeyDown(int key) {
        return this.keysDown.contains(key);
    }
}
