// Stand-in for Minecraft's EditBox: a one-line text field (type, backspace, draw).
package net.minecraft.client.gui.components;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public String getValue() {
        return this.value;
    }

    public void setValue(String value) {
        this.value = value.length() > this.maxLength ? value.substring(0, this.maxLength) : value;
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        if (!isFocused() || Character.isISOControl(event.codepoint())) {
            return false;
        }
        // Typed text always goes at the end, because there is no cursor or selection, unlike
        // Minecraft's EditBox, which inserts at the cursor and replaces any selection.
        setValue(this.value + Character.toString(event.codepoint()));
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (isFocused() && event.key() == InputConstants.KEY_BACKSPACE && !this.value.isEmpty()) {
            this.value = this.value.substring(0, this.value.offsetByCodePoints(this.value.length(), -1));
            return true;
        }
        return false;
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(getX(), getY(), getX() + this.width, getY() + this.height, isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
        graphics.fill(getX() + 1, getY() + 1, getX() + this.width - 1, getY() + this.height - 1, 0xFF000000);
        graphics.text(this.font, this.value, getX() + 4, getY() + (this.height - 8) / 2, 0xFFE0E0E0);
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        output.add(NarratedElementType.TITLE, getMessage());
    }
}
