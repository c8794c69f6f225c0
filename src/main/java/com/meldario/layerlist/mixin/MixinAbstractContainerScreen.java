/*
 * Injects at the end of the container screen's render-state method. It passes the graphics context
 * and the screen to SlotHighlighter, with the pose moved to the container's top-left corner.
 * Shadow fields expose the screen's leftPos and topPos for that move.
 */
package com.meldario.layerlist.mixin;

import com.meldario.layerlist.storage.SlotHighlighter;

import fi.dy.masa.malilib.render.GuiContext;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

// Tints the slots of wanted items once the container screen is drawn.
@Environment(EnvType.CLIENT)
@Mixin(AbstractContainerScreen.class)
public abstract class MixinAbstractContainerScreen {
    /**
     * The screen's x offset of the container's left edge, mirrored from the target class.
     */
    @Shadow
    protected int leftPos;

    @Shadow
    protected int topPos;

    // Slot positions are relative to the container's origin, so the pose is moved there first.
    @Inject(method = "extractRenderState", at = @At("TAIL"))
    private void layerlist$highlightSlots(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick, CallbackInfo ci) {
        // Pushing and popping around the translation keeps any drawing after this injection at its
        // own origin.
        graphics.pose().pushMatrix();
        graphics.pose().translate(this.leftPos, this.topPos);
        // The cast goes through Object because the mixin class is not statically a subclass of the
        // screen.
        SlotHighlighter.render(GuiContext.fromGuiGraphics(graphics), (AbstractContainerScreen<?>) (Object) this);
        graphics.pose().popMatrix();
    }
}
