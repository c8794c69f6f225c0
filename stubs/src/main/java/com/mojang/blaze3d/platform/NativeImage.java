// Stand-in for Blaze3D's NativeImage: an ARGB pixel array, only what layerlist calls.
package com.mojang.blaze3d.platform;

public class NativeImage {
    private final int width;
    private final int height;
    private final int[] pixels;

    public NativeImage(int width, int height) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }

    // ARGB
    public int getPixel(int x, int y) {
        // Here an x past the width reads the next row; Minecraft throws.
        return this.pixels[y * this.width + x];
    }

    public void setPixel(int x, int y, int argb) {
        this.pixels[y * this.width + x] = argb;
    }
}
