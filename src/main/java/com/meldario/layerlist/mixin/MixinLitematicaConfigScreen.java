/*
 * Adds a tab button at the end of Litematica's config screen initGui, after Litematica's own
 * buttons, on every init. LitematicaSlots places it among the listed addon ids and is told whether
 * the screen has an "all" tab. Clicking it opens this mod's GuiConfigs with that screen as parent
 * and a parent label key.
 */
package com.meldario.layerlist.mixin;

import com.meldario.layerlist.config.LayerListSettings;
import com.meldario.layerlist.shaded.ui.LitematicaSlots;
import com.meldario.layerlist.shaded.ui.Strings;

import fi.dy.masa.litematica.gui.GuiConfigs;
import fi.dy.masa.malilib.gui.GuiBase;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Injects the addon tab button into Litematica's config screen, opening this mod's config
 * with Litematica's screen as its parent.
 */
@Environment(EnvType.CLIENT)
@Mixin(GuiConfigs.class)
public abstract class MixinLitematicaConfigScreen {

    @Inject(method = "initGui", at = @At("TAIL"))
    private void layerlist$addModButton(CallbackInfo ci) {
        // This order matches the SLOT_ORDER of the Render Layers screen mixin, so the button takes
        // the same position on both screens.
        String[] slotOrder = { "layerlist", "zonefocus", "ghostalpha", "easyplacefixplus" };
        // The cast goes through Object because the mixin class is not a GuiBase at compile time;
        // at run time, this is the Litematica screen.
        GuiBase screen = (GuiBase) (Object) this;
        screen.addButton(LitematicaSlots.addonTabButton(screen,
                                          Strings.plain("layerlist.gui.litematica_button"),
                                          LayerListSettings.ICON,
                                          LitematicaSlots.hasAllTab(this),
                                          slotOrder, "layerlist"),
                (btn, mouse) -> com.meldario.layerlist.config.GuiConfigs.open(screen, "layerlist.gui.parent.litematica"));
    }
}
