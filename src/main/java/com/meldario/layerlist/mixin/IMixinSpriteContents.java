/*
 * Mixin accessor applied to SpriteContents. This mod's code casts a sprite's contents to this
 * interface and calls layerlist$originalImage, which returns the field's object reference, so any
 * change to that image also changes what the sprite holds.
 */
package com.meldario.layerlist.mixin;

import com.mojang.blaze3d.platform.NativeImage;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.renderer.texture.SpriteContents;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Exposes the private original {@link NativeImage} of a {@link SpriteContents}. */
@Environment(EnvType.CLIENT)
@Mixin(SpriteContents.class)
public interface IMixinSpriteContents {

    @Accessor("originalImage")
    NativeImage layerlist$originalImage();
}
