// Stand-in for Minecraft's GuiGraphicsExtractor: draws into a BufferedImage (fills and text as they are, items and
// sprites as plain squares) and keeps the strings drawn in this frame for tests to read.
package net.minecraft.client.gui;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.image.BufferedImage;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import org.joml.Matrix3x2fStack;

/**
 * Text is drawn with the AWT SansSerif font at size 8 rather than Minecraft's own font glyphs,
 * though each glyph still takes the advance that the given Font reports.
 */
public class GuiGraphicsExtractor {
    private static final java.awt.Font GLYPHS = new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.PLAIN, 8);
    private static final int[] FORMAT_COLORS = {
        0x000000, 0x0000AA, 0x00AA00, 0x00AAAA, 0xAA0000, 0xAA00AA, 0xFFAA00, 0xAAAAAA,
        0x555555, 0x5555FF, 0x55FF55, 0x55FFFF, 0xFF5555, 0xFF55FF, 0xFFFF55, 0xFFFFFF
    };

    public record DrawnText(String text, int x, int y, int color) {}

    private final BufferedImage image;
    private final Graphics2D g;
    private final int guiScale;
    private final int guiWidth;
    private final int guiHeight;
    private final Matrix3x2fStack pose = new Matrix3x2fStack();
    private final Deque<Shape> scissors = new ArrayDeque<>();
    private final List<DrawnText> texts = new ArrayList<>();
    private boolean glyphsBroken;

    public GuiGraphicsExtractor(int guiWidth, int guiHeight, int guiScale) {
        this.guiWidth = guiWidth;
        this.guiHeight = guiHeight;
        this.guiScale = guiScale;
        this.image = new BufferedImage(guiWidth * guiScale, guiHeight * guiScale, BufferedImage.TYPE_INT_ARGB);
        this.g = this.image.createGraphics();
        this.g.setComposite(AlphaComposite.SrcOver);
    }

    public int guiWidth() {
        return this.guiWidth;
    }

    public int guiHeight() {
        return this.guiHeight;
    }

    public Matrix3x2fStack pose() {
        return this.pose;
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        if ((color >>> 24) == 0) {
            return;
        }
        int minX = Math.min(x1, x2), minY = Math.min(y1, y2);
        applyTransform();
        this.g.setColor(new Color(color, true));
        this.g.fillRect(minX, minY, Math.max(x1, x2) - minX, Math.max(y1, y2) - minY);
    }

    public void text(Font font, String text, int x, int y, int color) {
        text(font, text, x, y, color, true);
    }

    public void text(Font font, String text, int x, int y, int color, boolean dropShadow) {
        if (text == null || (color >>> 24) == 0) {
            return;
        }
        this.texts.add(new DrawnText(text, x, y, color));
        applyTransform();
        if (dropShadow) {
            int shadow = (color & 0xFF000000) | ((color & 0xFCFCFC) >> 2);
            glyphs(font, text, x + 1, y + 1, shadow, true);
        }
        glyphs(font, text, x, y, color, false);
    }

    public void item(ItemStack stack, int x, int y) {
        if (stack == null || stack.isEmpty()) {
            return;
        }
        // Every non-empty stack gives the same two grey squares, whatever the item, where
        // Minecraft renders the item's model.
        fill(x + 1, y + 1, x + 15, y + 15, 0xFF8B8B8B);
        fill(x + 3, y + 3, x + 13, y + 13, 0xFFC6C6C6);
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
            int textureWidth, int textureHeight) {
        // The pipeline, texture, u, v and texture size are ignored, and a translucent white
        // rectangle covers the target area, where Minecraft draws that region of the texture.
        fill(x, y, x + width, y + height, 0x80FFFFFF);
    }

    public void enableScissor(int x1, int y1, int x2, int y2) {
        Shape rect = currentTransform().createTransformedShape(new Rectangle(x1, y1, x2 - x1, y2 - y1));
        Area area = new Area(rect);
        if (!this.scissors.isEmpty()) {
            area.intersect(new Area(this.scissors.peek()));
        }
        this.scissors.push(area);
        setClip(area);
    }

    public void disableScissor() {
        if (this.scissors.isEmpty()) {
            throw new IllegalStateException("Scissor stack underflow");
        }
        this.scissors.pop();
        setClip(this.scissors.peek());
    }

    // Host side: the frame image and the strings drawn into it.
    public BufferedImage image() {
        return this.image;
    }

    public List<DrawnText> drawnTexts() {
        return Collections.unmodifiableList(this.texts);
    }

    public List<String> drawnStrings() {
        List<String> out = new ArrayList<>(this.texts.size());
        for (DrawnText t : this.texts) {
            out.add(t.text());
        }
        return out;
    }

    private void glyphs(Font font, String text, int x, int y, int color, boolean shadow) {
        int base = color;
        int pen = x;
        this.g.setColor(new Color(color, true));
        this.g.setFont(GLYPHS);
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            if (cp == '\u00a7' && i + 1 < text.length()) {
                int idx = "0123456789abcdef".indexOf(Character.toLowerCase(text.charAt(i + 1)));
                int rgb = idx >= 0 ? FORMAT_COLORS[idx] : (Character.toLowerCase(text.charAt(i + 1)) == 'r' ? base & 0xFFFFFF : -1);
                if (rgb >= 0) {
                    if (shadow) {
                        rgb = (rgb & 0xFCFCFC) >> 2;
                    }
                    this.g.setColor(new Color((base & 0xFF000000) | rgb, true));
                }
                i += 2;
                continue;
            }
            if (!Character.isWhitespace(cp)) {
                drawGlyph(cp, pen, y, font.advance(cp) - 1);
            }
            pen += font.advance(cp);
            i += Character.charCount(cp);
        }
    }

    // Draws one glyph's ink in the room its advance gives (the gap left out): narrower ink centred, wider squeezed.
    private void drawGlyph(int cp, int x, int y, int room) {
        if (!this.glyphsBroken) {
            try {
                String glyph = new String(Character.toChars(cp));
                java.awt.geom.Rectangle2D ink = GLYPHS.createGlyphVector(this.g.getFontRenderContext(), glyph).getVisualBounds();
                if (ink.getWidth() > room) {
                    AffineTransform t = this.g.getTransform();
                    double scale = room / ink.getWidth();
                    this.g.translate(x - ink.getX() * scale, y + 7);
                    this.g.scale(scale, 1);
                    this.g.drawString(glyph, 0, 0);
                    this.g.setTransform(t);
                } else {
                    this.g.drawString(glyph, (float) (x + (room - ink.getWidth()) / 2 - ink.getX()), y + 7);
                }
                return;
            } catch (Throwable noFonts) {
                this.glyphsBroken = true; // a machine without fonts: glyphs become small blocks
            }
        }
        this.g.fillRect(x, y + 1, 4, 6);
    }

    private AffineTransform currentTransform() {
        AffineTransform t = AffineTransform.getScaleInstance(this.guiScale, this.guiScale);
        Matrix3x2fStack p = this.pose;
        t.concatenate(new AffineTransform(p.m00, p.m01, p.m10, p.m11, p.m20, p.m21));
        return t;
    }

    private void applyTransform() {
        this.g.setTransform(currentTransform());
    }

    private void setClip(Shape deviceClip) {
        this.g.setTransform(new AffineTransform());
        this.g.setClip(deviceClip);
    }
}
