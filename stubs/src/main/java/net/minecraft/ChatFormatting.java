// Stand-in for Minecraft's ChatFormatting: only what layerlist calls.
package net.minecraft;

import org.jetbrains.annotations.Nullable;

/**
 * Only GRAY; Minecraft has every colour and style.
 */
public enum ChatFormatting {
    GRAY('7', 0xAAAAAA);

    private final char code;
    private final Integer color;

    ChatFormatting(char code, Integer color) {
        this.code = code;
        this.color = color;
    }

    @Nullable
    public Integer getColor() {
        return this.color;
    }

    @Override
    public String toString() {
        return "\u00a7" + this.code;
    }
}
