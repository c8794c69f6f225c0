/*
 * Hands Mod Menu a factory that builds a fresh settings screen on each request, with Mod Menu's
 * current screen as its parent.
 */
package com.meldario.layerlist.compat;

import com.meldario.layerlist.config.GuiConfigs;
import com.meldario.layerlist.shaded.ui.Nav;
import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

import net.minecraft.client.gui.screens.Screen;

// Mod Menu integration: opens the settings screen from the mod list.
public class ModMenuImpl implements ModMenuApi
{
    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory()
    {
        return parent -> {
            // Nav is cleared before the screen is built, so each opening from the mod list starts
            // from an empty Nav.
            Nav.clear();
            return GuiConfigs.create(parent, "layerlist.gui.parent.modmenu");
        };
    }
}
