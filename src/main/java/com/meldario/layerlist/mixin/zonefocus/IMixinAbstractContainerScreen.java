/*
 * Accessor mixin that exposes three layout fields of any container screen (its left position, top
 * position and image width) as getters callable from outside the screen.
 */
package com.meldario.layerlist.mixin.zonefocus;

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(AbstractContainerScreen.class)
public interface IMixinAbstractContainerScreen
{
    @Accessor("leftPos")
    int layerlist_zf_getLeftPos();

    @Accessor("topPos")
    int layerlist_zf_getTopPos();

    @Accessor("imageWidth")
    int layerlist_zf_getImageWidth();
}
