// Stand-in for Minecraft's Font: fixed glyph advances close to the vanilla font, 9 pixels per line.
package net.minecraft.client.gui;

public class Font {
    public final int lineHeight = 9;

    public int width(String text) {
        if (text == null) {
            return 0;
        }
        int w = 0;
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            if (cp == '\u00a7' && i + 1 < text.length()) {
                // Bold codes are skipped like the others, so the width never grows, unlike
                // Minecraft's Font, which adds a pixel for each bold glyph.
                i += 2; // formatting code, not drawn
                continue;
            }
            w += advance(cp);
            i += Character.charCount(cp);
        }
        return w;
    }

    // Pixels one glyph moves the pen, the 1-pixel gap included.
    int advance(int cp) {
        if (cp == ' ') {
            return 4;
        }
        if ("!,.:;|i'".indexOf(cp) >= 0) {
            return 2;
        }
        if ("l`".indexOf(cp) >= 0) {
            return 3;
        }
        if ("It[]".indexOf(cp) >= 0) {
            return 4;
        }
        if ("fk<>{}()\"*".indexOf(cp) >= 0) {
            return 5;
        }
        return 6;
    }
}
