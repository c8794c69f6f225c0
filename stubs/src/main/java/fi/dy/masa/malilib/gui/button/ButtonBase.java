// Stand-in for MaLiLib's ButtonBase: position, size, state, label and hover text of a button.
package fi.dy.masa.malilib.gui.button;

import fi.dy.masa.malilib.render.GuiContext;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.input.MouseButtonEvent;

public abstract class ButtonBase {
    protected final Font textRenderer;
    protected final int fontHeight;
    protected int x;
    protected int y;
    protected int width;
    protected int height;
    protected String displayString;
    protected boolean enabled = true;
    protected boolean visible = true;
    protected boolean hovered;
    private final List<String> hoverStrings = new ArrayList<>();

    public ButtonBase(int x, int y, int width, int height, String text) {
        this.textRenderer = Minecraft.getInstance().font;
        this.fontHeight = this.textRenderer.lineHeight;
        this.x = x;
        this.y = y;
        this.displayString = text;
        // A width of -1 sizes the button to its label.
        this.width = width < 0 ? this.textRenderer.width(text) + 10 : width;
        this.height = height;
    }

    public int getWidth() {
        return this.width;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isMouseOver() {
        return this.hovered;
    }

    public boolean isMouseOver(int mouseX, int mouseY) {
        return this.visible && mouseX >= this.x && mouseY >= this.y
                && mouseX < this.x + this.width && mouseY < this.y + this.height;
    }

    /** True when the click lands on this button and it is enabled. */
    public boolean onMouseClicked(MouseButtonEvent click, boolean doubleClick) {
        // No click sound is played in this stub, unlike MaLiLib's buttons, which play the vanilla
        // button click when a click lands on them.
        return this.enabled && this.isMouseOver((int) click.x(), (int) click.y());
    }

    public void setHoverStrings(String... lines) {
        this.hoverStrings.clear();
        for (String line : lines) {
            for (String part : line.split("\\n")) {
                this.hoverStrings.add(part);
            }
        }
    }

    public boolean hasHoverText() {
        return !this.hoverStrings.isEmpty();
    }

    public List<String> getHoverStrings() {
        return this.hoverStrings;
    }

    public abstract void render(GuiContext ctx, int mouseX, int mouseY, boolean selected);
}
