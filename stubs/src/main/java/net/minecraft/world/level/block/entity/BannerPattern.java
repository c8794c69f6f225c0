// Stand-in for Minecraft's BannerPattern: a pattern's asset id and translation key.
package net.minecraft.world.level.block.entity;

import net.minecraft.resources.Identifier;

public record BannerPattern(Identifier assetId, String translationKey) {
}
