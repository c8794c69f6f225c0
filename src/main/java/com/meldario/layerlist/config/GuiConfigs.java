package com.meldario.layerlist.config;

import com.meldario.layerlist.shaded.ui.Nav;
import com.meldario.layerlist.shaded.ui.SettingsScreen;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.gui.screens.Screen;

import org.jetbrains.annotations.Nullable;

/**
 * Layer List Mod's own settings screen, a thin subclass of the shared ui {@link SettingsScreen}.
 */
@Environment(EnvType.CLIENT)
public class GuiConfigs extends SettingsScreen
{
    /**
     * Private, so instances come only from create, which always sets the parent and back label.
     */
    private GuiConfigs()
    {
        super(LayerListSettings.getInstance());
    }

    /** Creates the settings screen without opening it. */
    public static GuiConfigs create(@Nullable Screen parent, @Nullable String backLabelKey)
    {
        GuiConfigs screen = new GuiConfigs();
        screen.setParent(parent);
        screen.backLabel(backLabelKey);
        return screen;
    }

    public static void open(@Nullable Screen parent, @Nullable String backLabelKey)
    {
        // Unlike create, this hands the new screen and its parent to Nav for display.
        Nav.open(create(parent, backLabelKey), parent);
    }
}
