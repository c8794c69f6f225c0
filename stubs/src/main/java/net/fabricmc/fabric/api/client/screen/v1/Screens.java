// Stand-in for Fabric API's Screens: hands out a screen's widget list (adding to it adds a widget).
package net.fabricmc.fabric.api.client.screen.v1;

import java.util.List;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;

public final class Screens {
    private Screens() {
    }

    public static List<AbstractWidget> getWidgets(Screen screen) {
        // Hands back the renderables list itself, so an added widget is drawn but never joins the
        // screen's children that get input, unlike Fabric API's list, which adds to both.
        return screen.renderables;
    }
}
