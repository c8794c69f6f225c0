// Stand-in for MaLiLib's GuiContext: wraps Minecraft's GuiGraphicsExtractor for MaLiLib-style drawing.
package fi.dy.masa.malilib.render;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix3x2fStack;

public class GuiContext {
    private final GuiGraphicsExtractor graphics;

    private GuiContext(GuiGraphicsExtractor graphics) {
        this.graphics = graphics;
    }

    public static GuiContext fromGuiGraphics(GuiGraphicsExtractor graphics) {
        return new GuiContext(graphics);
    }

    public GuiGraphicsExtractor getGuiGraphics() {
        return this.graphics;
    }

    public Font fontRenderer() {
        return Minecraft.getInstance().font;
    }

    public Matrix3x2fStack pose() {
        return this.graphics.pose();
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        this.graphics.fill(x1, y1, x2, y2, color);
    }

    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        this.graphics.text(font, text, x, y, color, shadow);
    }

    public void drawString(Font font, String text, int x, int y, int color, boolean shadow) {
        this.graphics.text(font, text, x, y, color, shadow);
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
                     int textureWidth, int textureHeight) {
        this.graphics.blit(pipeline, texture, x, y, u, v, width, height, textureWidth, textureHeight);
    }

    public void enableScissor(int x1, int y1, int x2, int y2) {
        this.graphics.enableScissor(x1, y1, x2, y2);
    }

    public void disableScissor() {
        this.graphics.disableScissor();
    }

    public void renderItem(ItemStack stack, int x, int y) {
        this.graphics.item(stack, x, y);
    }
}
