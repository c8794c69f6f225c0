package com.meldario.layerlist.storage;

import com.meldario.layerlist.mixin.IMixinItemStackRenderState;
import com.meldario.layerlist.mixin.IMixinSpriteContents;
import com.mojang.blaze3d.platform.NativeImage;

import it.unimi.dsi.fastutil.ints.IntList;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

// A per-item accent colour, cached by item id. Derived from the item's texture (a saturation- and brightness-weighted average, multiplied by the first layer tint).
// Falls back to the block's map colour, and to 0 when neither is available.
@Environment(EnvType.CLIENT)
public final class ItemColors {
    /**
     * Keyed by item id only, so stacks sharing an id share one colour. Results of 0 are cached
     * too, so an unresolved item stays 0 until clearCache.
     */
    private static final Map<String, Integer> CACHE = new HashMap<>();

    // Pixels more transparent than this are background, not the item.
    private static final int ALPHA_CUTOFF = 32;

    // No tint layers resolved (or all WHITE, which does not colour anything): show the texture as-is.
    private static final int NO_TINT = 0xFFFFFFFF;

    // Item textures carry dark outlines, so the raw average runs grey and dim; floor saturation and brightness.
    private static final float MIN_SATURATION = 0.30f;
    private static final float MIN_BRIGHTNESS = 0.55f;

    // Upper clamp for brightness.
    private static final float MAX_BRIGHTNESS = 0.98f;

    // Below this saturation the item is read as monochrome and kept grey rather than saturation-floored.
    private static final float GREY_SATURATION = 0.10f;

    private ItemColors() {
    }

    // Drop cached colours.
    public static void clearCache() {
        CACHE.clear();
    }

    public static int forStack(ItemStack stack) {
        String id = StorageIndex.itemId(stack);

        Integer cached = CACHE.get(id);

        if (cached != null) {
            return cached;
        }

        int color = compute(stack);

        CACHE.put(id, color);

        return color;
    }

    private static int compute(ItemStack stack) {
        // A successful sprite average always carries alpha 0xFF and is never 0, so 0 here means no
        // usable sprite.
        int fromSprite = averageSpriteColor(stack);

        if (fromSprite != 0) {
            return liven(fromSprite);
        }

        try {
            if (!(stack.getItem() instanceof BlockItem blockItem)) {
                return 0;
            }

            // Queried with no level or position.
            int mapColor = blockItem.getBlock().defaultBlockState().getMapColor(null, null).col;

            if (mapColor == 0) {
                return 0;
            }

            return liven(0xFF000000 | mapColor);
        } catch (RuntimeException | LinkageError ignored) {
            // Map colour not resolvable: treat as unknown.
            return 0;
        }
    }

    private static int averageSpriteColor(ItemStack stack) {
        Minecraft mc = Minecraft.getInstance();

        if (mc.level == null) {
            return 0;
        }

        NativeImage image;
        int tint;

        try {
            ItemStackRenderState state = new ItemStackRenderState();

            mc.getItemModelResolver().updateForTopItem(state, stack, ItemDisplayContext.GUI, mc.level, null, 0);

            // The fixed seed makes the chosen particle material the same on every call.
            Material.Baked baked = state.pickParticleMaterial(RandomSource.create(0L));

            if (baked == null) {
                return 0;
            }

            TextureAtlasSprite sprite = baked.sprite();

            // The sprite's source image, kept through the mixin accessor.
            image = ((IMixinSpriteContents) sprite.contents()).layerlist$originalImage();

            // Many items take their colour from a layer tint, so apply the first one found.
            tint = firstTint(state);
        } catch (Exception | LinkageError ignored) {
            return 0;
        }

        if (image == null) {
            return 0;
        }

        // Saturation- and brightness-weighted average: dull dark pixels fade rather than dominate. The 0.25 saturation / 0.35 brightness bases stop fully dark or grey pixels reaching zero.
        double sumR = 0.0;
        double sumG = 0.0;
        double sumB = 0.0;
        double sumWeight = 0.0;

        int tintR = (tint >> 16) & 0xFF;
        int tintG = (tint >> 8) & 0xFF;
        int tintB = tint & 0xFF;

        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                int pixel = image.getPixel(x, y);
                int alpha = (pixel >>> 24) & 0xFF;

                if (alpha < ALPHA_CUTOFF) {
                    continue;
                }

                // Multiply the layer tint in before measuring.
                int red = (pixel >> 16) & 0xFF;
                int green = (pixel >> 8) & 0xFF;
                int blue = pixel & 0xFF;

                // For example, red 200 under a tint red of 128 becomes 200 * 128 / 255 = 100, by
                // integer division.
                if (tint != NO_TINT) {
                    red = red * tintR / 255;
                    green = green * tintG / 255;
                    blue = blue * tintB / 255;
                }

                float[] hsb = Color.RGBtoHSB(red, green, blue, null);
                // For example, an opaque black pixel weighs 0.25 * 0.35 = 0.0875. An opaque fully
                // saturated, full-brightness pixel weighs 1.25 * 1.35, about 1.69, roughly 19
                // times more.
                double weight = (alpha / 255.0) * (0.25 + hsb[1]) * (0.35 + hsb[2]);

                sumR += red * weight;
                sumG += green * weight;
                sumB += blue * weight;
                sumWeight += weight;
            }
        }

        // Only reached when no pixel cleared the alpha cutoff, since every counted pixel has a
        // weight above zero.
        if (sumWeight <= 0.0) {
            return 0;
        }

        return 0xFF000000
                | ((int) Math.round(sumR / sumWeight) << 16)
                | ((int) Math.round(sumG / sumWeight) << 8)
                | (int) Math.round(sumB / sumWeight);
    }

    // First non-trivial tint found in the resolved layers; NO_TINT when none is black or white-free.
    private static int firstTint(ItemStackRenderState state) {
        try {
            IMixinItemStackRenderState access = (IMixinItemStackRenderState) state;
            ItemStackRenderState.LayerRenderState[] layers = access.layerlist$layers();

            // Bounded by both the active count and the array length; 0 when the array is null.
            int count = Math.min(access.layerlist$activeLayerCount(), layers == null ? 0 : layers.length);

            for (int i = 0; i < count; i++) {
                IntList tintLayers = layers[i].tintLayers();

                for (int j = 0; j < tintLayers.size(); j++) {
                    // Alpha is masked off and pure black or white is skipped, so the first tint
                    // with some colour wins, scanning layers in order.
                    int tint = tintLayers.getInt(j) & 0xFFFFFF;

                    if (tint != 0 && tint != 0xFFFFFF) {
                        return 0xFF000000 | tint;
                    }
                }
            }

            return NO_TINT;
        } catch (RuntimeException | LinkageError ignored) {
            return NO_TINT;
        }
    }

    // Keep the hue but make the colour read: floor the saturation unless the colour is near grey, and clamp the brightness.
    private static int liven(int color) {
        int red = (color >> 16) & 0xFF;
        int green = (color >> 8) & 0xFF;
        int blue = color & 0xFF;

        float[] hsb = Color.RGBtoHSB(red, green, blue, null);
        // For example, saturation 0.05 stays 0.05, 0.20 rises to 0.30, and 0.60 is kept.
        float saturation = hsb[1] < GREY_SATURATION ? hsb[1] : Math.max(hsb[1], MIN_SATURATION);
        // For example, brightness 0.30 becomes 0.55 and 1.0 becomes 0.98.
        float brightness = Math.min(MAX_BRIGHTNESS, Math.max(hsb[2], MIN_BRIGHTNESS));

        return 0xFF000000 | (Color.HSBtoRGB(hsb[0], saturation, brightness) & 0xFFFFFF);
    }

    // HSB components of a colour.
    public static float hue(int color) {
        return Color.RGBtoHSB((color >> 16) & 0xFF, (color >> 8) & 0xFF, color & 0xFF, null)[0];
    }

    public static float saturation(int color) {
        return Color.RGBtoHSB((color >> 16) & 0xFF, (color >> 8) & 0xFF, color & 0xFF, null)[1];
    }

    public static float brightness(int color) {
        return Color.RGBtoHSB((color >> 16) & 0xFF, (color >> 8) & 0xFF, color & 0xFF, null)[2];
    }

    // Rotates the hue by shift, flooring the saturation.
    public static int shiftHue(int color, float shift) {
        float[] hsb = Color.RGBtoHSB((color >> 16) & 0xFF, (color >> 8) & 0xFF, color & 0xFF, null);
        // Java's % keeps the sign, so a negative result is wrapped. Hue 0.1 shifted by -0.3 gives
        // -0.2, then 0.8.
        float hue = (hsb[0] + shift) % 1f;

        return 0xFF000000 | (Color.HSBtoRGB(hue < 0 ? hue + 1f : hue, Math.max(hsb[1], MIN_SATURATION), hsb[2]) & 0xFFFFFF);
    }

    // Keeps hue and saturation, with the brightness replaced and clamped into [0.35, 0.98].
    public static int withBrightness(int color, float brightness) {
        float[] hsb = Color.RGBtoHSB((color >> 16) & 0xFF, (color >> 8) & 0xFF, color & 0xFF, null);

        // For example, a requested 0.2 becomes 0.35 and 1.0 becomes 0.98.
        return 0xFF000000 | (Color.HSBtoRGB(hsb[0], hsb[1], Math.min(MAX_BRIGHTNESS, Math.max(0.35f, brightness))) & 0xFFFFFF);
    }
}
