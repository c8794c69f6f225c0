// Stand-in for Minecraft's Gui (Minecraft.gui): chat and the HUD state.
package net.minecraft.client.gui;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.network.chat.Component;

public class Gui {
    private final Minecraft minecraft;
    private final ChatComponent chat = new ChatComponent();
    public final Hud hud = new Hud();

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public ChatComponent getChat() {
        return this.chat;
    }

    // Draws the vanilla part of the in-game HUD: the last chat lines.
    public void extractRenderState(GuiGraphicsExtractor graphics, float partialTick) {
        if (this.hud.isHidden()) {
            return;
        }
        Font font = this.minecraft.font;
        List<Component> messages = this.chat.messages();
        int y = graphics.guiHeight() - 48;
        // Every recent message is drawn every frame, unlike Minecraft, where chat lines fade out a
        // few seconds after arriving unless chat is open.
        for (int i = messages.size() - 1; i >= Math.max(0, messages.size() - 10); i--, y -= 9) {
            graphics.fill(0, y - 1, 320, y + 8, 0x80000000);
            graphics.text(font, messages.get(i).getString(), 2, y, 0xFFFFFFFF);
        }
    }
}
