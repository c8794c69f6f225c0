// Stand-in for the in-game HUD state reached as Minecraft.gui.hud: only whether it is hidden (F1).
package net.minecraft.client.gui;

public class Hud {
    private boolean hidden;

    public boolean isHidden() {
        return this.hidden;
    }
}
