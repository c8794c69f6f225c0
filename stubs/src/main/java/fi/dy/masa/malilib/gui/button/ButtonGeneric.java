// Stand-in for MaLiLib's ButtonGeneric: a plain labelled button with optional hover text.
package fi.dy.masa.malilib.gui.button;

import fi.dy.masa.malilib.render.GuiContext;

public class ButtonGeneric extends ButtonBase {
    protected boolean textCentered = true;
    protected boolean renderDefaultBackground = true;

    public ButtonGeneric(int x, int y, int width, int height, String text, String... hoverStrings) {
        super(x, y, width, height, text);
        if (hoverStrings.length > 0) {
            this.setHoverStrings(hoverStrings);
        }
    }

    public ButtonGeneric setRenderDefaultBackground(boolean render) {
        this.renderDefaultBackground = render;
        return this;
    }

    @Override
    public void render(GuiContext ctx, int mouseX, int mouseY, boolean selected) {
        if (!this.visible) {
            return;
        }
        this.hovered = this.isMouseOver(mouseX, mouseY);
        // This stub draws flat colour fills, where MaLiLib's ButtonGeneric draws the vanilla
        // button texture.
        if (this.renderDefaultBackground) {
            int edge = selected || (this.hovered && this.enabled) ? 0xFFFFFFFF : 0xFF000000;
            int body = this.enabled ? (this.hovered ? 0xFF7080C0 : 0xFF6F6F6F) : 0xFF303030;
            ctx.fill(this.x, this.y, this.x + this.width, this.y + this.height, edge);
            ctx.fill(this.x + 1, this.y + 1, this.x + this.width - 1, this.y + this.height - 1, body);
        }
        if (this.displayString != null && !this.displayString.isEmpty()) {
            int color = !this.enabled ? 0xFFA0A0A0 : this.hovered ? 0xFFFFFFA0 : 0xFFE0E0E0;
            int textY = this.y + (this.height - this.fontHeight) / 2 + 1;
            int textX = this.textCentered
                    ? this.x + (this.width - this.textRenderer.width(this.displayString)) / 2
                    : this.x + 6;
            ctx.drawString(this.textRenderer, this.displayString, textX, textY, color, true);
        }
    }
}
