// Stand-in for MaLiLib's GuiUtils: the open screen and the scaled window size.
package fi.dy.masa.malilib.util;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

public class GuiUtils {
    public static Screen getCurrentScreen() {
        return Minecraft.getInstance().screen;
    }

    public static int getScaledWindowWidth() {
        return Minecraft.getInstance().getWindow().getGuiScaledWidth();
    }

    public static int getScaledWindowHeight() {
        return Minecraft.getInstance().getWindow().getGuiScaledHeight();
    }
}
