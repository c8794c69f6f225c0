// Stand-in for Minecraft's Style: only the colour, as layerlist sets it.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;
import org.jetbrains.annotations.Nullable;

public final class Style {
    public static final Style EMPTY = new Style(null);

    @Nullable
    private final TextColor color;

    private Style(@Nullable TextColor color) {
        this.color = color;
    }

    public Style withColor(@Nullable TextColor color) {
        return new Style(color);
    }

    Style applyFormat(ChatFormatting formatting) {
        // Only colours change the style here; Minecraft also applies bold, italic and the other
        // formats.
        return formatting.getColor() != null ? new Style(TextColor.fromRgb(formatting.getColor())) : this;
    }
}
