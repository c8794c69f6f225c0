// Stand-in for Minecraft's MouseButtonEvent: position in GUI pixels and the button.
package net.minecraft.client.input;

public record MouseButtonEvent(double x, double y, MouseButtonInfo buttonInfo) {
    public MouseButtonEvent(double x, double y, int button) {
        this(x, y, new MouseButtonInfo(button, 0));
    }

    public int button() {
        return this.buttonInfo.button();
    }

    public int input() {
        return this.buttonInfo.button();
    }

    public int modifiers() {
        return this.buttonInfo.modifiers();
    }
}
