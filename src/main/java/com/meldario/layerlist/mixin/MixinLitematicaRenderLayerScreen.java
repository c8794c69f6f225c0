/*
 * Adds this mod's tab button to Litematica's Render Layers screen at the end of every initGui,
 * after that screen's own buttons exist. The button uses the same label, icon and addon slot order
 * as the config screen mixin. Clicking it opens this mod's config with that screen as parent, so
 * closing the config returns there.
 */
package com.meldario.layerlist.mixin;

import com.meldario.layerlist.config.GuiConfigs;
import com.meldario.layerlist.config.LayerListSettings;
import com.meldario.layerlist.shaded.ui.LitematicaSlots;
import com.meldario.layerlist.shaded.ui.Strings;

import fi.dy.masa.litematica.gui.GuiRenderLayer;
import fi.dy.masa.malilib.gui.GuiBase;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Injects the addon tab button into Litematica's "Render Layers" screen (GuiRenderLayer),
 * opening this mod's config with Litematica's screen as its parent.
 */
@Environment(EnvType.CLIENT)
@Mixin(GuiRenderLayer.class)
public abstract class MixinLitematicaRenderLayerScreen {

    // Slot order of the addon tab buttons.
    private static final String[] SLOT_ORDER = {
        "layerlist", "zonefocus", "ghostalpha", "easyplacefixplus"
    };

    @Inject(method = "initGui", at = @At("TAIL"))
    private void layerlist$addModButton(CallbackInfo ci) {
        // The cast goes through Object because the mixin class is not a GuiBase at compile time;
        // at run time, this is the GuiRenderLayer instance.
        GuiBase screen = (GuiBase) (Object) this;
        screen.addButton(LitematicaSlots.addonTabButton(screen,
                                          Strings.plain("layerlist.gui.litematica_button"),
                                          LayerListSettings.ICON,
                                          LitematicaSlots.hasAllTab(screen),
                                          SLOT_ORDER, "layerlist"),
                (btn, mouse) -> GuiConfigs.open(screen, "layerlist.gui.parent.litematica"));
    }
}
