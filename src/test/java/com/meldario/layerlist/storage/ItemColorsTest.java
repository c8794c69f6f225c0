/*
 * Checks that storage-search marks take their colour from the item's icon. Each test registers an
 * item and gives it a model whose sprite is a small image in one colour. It then marks the item
 * through LayerListApi.toggleStorageSearch and compares the hues of the colours that
 * StorageSearch.colorFor returns. COLORS_FROM_BLOCKS is switched on for each test and reset
 * afterwards, and the shared search is cleared, because both are static state that outlives a
 * test.
 */
package com.meldario.layerlist.storage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.meldario.layerlist.api.LayerListApi;
import com.meldario.layerlist.config.LayerListConfigs;
import com.meldario.layerlist.mixin.IMixinSpriteContents;
import com.mojang.blaze3d.platform.NativeImage;

import fi.dy.masa.litematica.materials.MaterialListEntry;

import java.awt.Color;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.fabric.api.resource.v1.ResourceLoader;
import net.minecraft.client.renderer.texture.SpriteContents;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ItemColorsTest {
    /**
     * Opaque ARGB colours whose hues are far apart, so a wrong pick cannot pass the 0.01 hue
     * check.
     */
    static final int RED = 0xFFE02020;
    static final int BLUE = 0xFF2040E0;

    @TempDir
    Path dir;
    StorageWorld world;
    final StorageSearch search = StorageSearch.getInstance();

    // A sprite's contents as the woven IMixinSpriteContents accessor exposes them (the host does not weave).
    static final class WovenSprite extends SpriteContents implements IMixinSpriteContents {
        private final NativeImage image;

        WovenSprite(NativeImage image) {
            super(Identifier.withDefaultNamespace("item/test"), image);
            this.image = image;
        }

        @Override
        public NativeImage layerlist$originalImage() {
            return this.image;
        }
    }

    @BeforeEach
    void start() {
        this.world = new StorageWorld(this.dir);
        LayerListConfigs.COLORS_FROM_BLOCKS.setBooleanValue(true);
    }

    @AfterEach
    void reset() {
        this.search.clear();
        LayerListConfigs.COLORS_FROM_BLOCKS.resetToDefault();
    }

    private Item itemShowing(String id, int argb) {
        Item item = Items.registerItem(id);
        icon(item, argb);
        return item;
    }

    // The item's model shows one colour over an 8x8 image with a clear border.
    private void icon(Item item, int argb) {
        NativeImage image = new NativeImage(8, 8);
        // Rows and columns 1 to 6 are filled, which makes a 6x6 block in the middle of the 8x8
        // image.
        for (int y = 1; y < 7; y++) {
            for (int x = 1; x < 7; x++) {
                image.setPixel(x, y, argb);
            }
        }
        // The sprite wraps a WovenSprite, so code that reads the original image through the
        // accessor finds this image.
        Material.Baked particle = new Material.Baked(new Material(Identifier.withDefaultNamespace("items"),
                Identifier.withDefaultNamespace("item/test")), new TextureAtlasSprite(new WovenSprite(image)));
        this.world.mc.getItemModelResolver().setModel(item, particle);
    }

    private static MaterialListEntry wanted(Item item) {
        return new MaterialListEntry(new ItemStack(item), 1, 1, 0, 0);
    }

    private static float hue(int argb) {
        // Takes the red, green and blue bytes from bits 16-23, 8-15 and 0-7 and ignores alpha. It
        // keeps only element 0 of RGBtoHSB's result, the hue, as a fraction from 0 to 1.
        return Color.RGBtoHSB((argb >> 16) & 0xFF, (argb >> 8) & 0xFF, argb & 0xFF, null)[0];
    }

    @Test
    void markTakesTheIconColourAndAResourceReloadRereadsIt() {
        Item gem = itemShowing("test_gem", RED);
        LayerListApi.toggleStorageSearch(List.of(wanted(gem)));
        assertEquals(hue(RED), hue(this.search.colorFor(new ItemStack(gem))), 0.01);

        // Clearing ends the red search, so the second toggle starts a fresh one.
        this.search.clear();
        icon(gem, BLUE);
        // The reload runs after the icon turns blue, and the second mark is expected to follow the
        // new icon.
        ResourceLoader.get(PackType.CLIENT_RESOURCES).reload(new PreparableReloadListener.SharedState());
        LayerListApi.toggleStorageSearch(List.of(wanted(gem)));

        assertEquals(hue(BLUE), hue(this.search.colorFor(new ItemStack(gem))), 0.01);
    }

    @Test
    void itemsWithTheSameIconColourGetDistinctMarks() {
        Item ruby = itemShowing("test_ruby", RED);
        Item garnet = itemShowing("test_garnet", RED);
        LayerListApi.toggleStorageSearch(List.of(wanted(ruby), wanted(garnet)));

        int first = this.search.colorFor(new ItemStack(ruby));
        int second = this.search.colorFor(new ItemStack(garnet));
        assertNotEquals(first, second);
        // The second keeps the icon's hue and moves away in brightness far enough to tell them apart.
        assertEquals(hue(first), hue(second), 0.01);
        // 0.18 is the smallest brightness gap the test accepts between the two red marks.
        assertTrue(Math.abs(ItemColors.brightness(first) - ItemColors.brightness(second)) >= 0.18F);
    }
}
