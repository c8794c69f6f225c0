/*
 * Mixin invoker interface: casting a ClientLevel to it and calling layerlist$predictions calls the
 * level's getBlockStatePredictionHandler.
 */
package com.meldario.layerlist.mixin;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.prediction.BlockStatePredictionHandler;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(ClientLevel.class)
public interface IMixinClientLevel {

    @Invoker("getBlockStatePredictionHandler")
    BlockStatePredictionHandler layerlist$predictions();
}
