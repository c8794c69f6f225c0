/*
 * Drives the storage-search keybinds through malilib's input handler against a page that has
 * really been counted. Each test ticks until the page is filled, presses keys, and checks
 * StorageSearch's marks, its matches and the last chat message. The search, the page size and the
 * placements are reset after each test because they are shared singletons and static configs.
 */
package com.meldario.layerlist.storage;

import static com.meldario.layerlist.storage.StorageWorld.stack;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.meldario.layerlist.config.LayerListConfigs;
import com.meldario.layerlist.core.LayerCountManager;

import fi.dy.masa.litematica.data.DataManager;
import fi.dy.masa.malilib.event.InputEventHandler;
import fi.dy.masa.malilib.util.LayerMode;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// The search keys work on the HUD's page, counted from a placement of cobblestone and stone on layer 64.
class StorageSearchKeyTest {
    /**
     * GLFW key codes, as malilib uses them.
     */
    static final int U = 85;
    static final int LEFT_CONTROL = 341;
    static final int PAGE_DOWN = 267;

    @TempDir
    Path dir;
    StorageWorld world;
    final StorageSearch search = StorageSearch.getInstance();

    @BeforeEach
    void start() {
        this.world = new StorageWorld(this.dir);
        // The player stands at the placement, so the chest at (5, 64, 5) is close by and the one
        // at x = 200 is far away.
        this.world.mc.player.setPos(0.5, 64, 0.5);
        DataManager.getSchematicPlacementManager().addPlacement("p", new BlockPos(0, 64, 0), Map.of(
                BlockPos.ZERO, Blocks.COBBLESTONE.defaultBlockState(), new BlockPos(1, 0, 0), Blocks.STONE.defaultBlockState()));
        DataManager.getRenderLayerRange().setLayerMode(LayerMode.SINGLE_LAYER);
        DataManager.getRenderLayerRange().setLayerSingle(64);
    }

    @AfterEach
    void reset() {
        this.search.clear();
        LayerListConfigs.ITEMS_PER_PAGE.resetToDefault();
        DataManager.getSchematicPlacementManager().clear();
    }

    private void countPage() {
        // Counting can take several ticks. The loop stops at the first non-empty page or after 40
        // ticks, so a count that never finishes fails the asserts instead of hanging.
        for (int i = 0; i < 40 && LayerCountManager.getInstance().getPageEntries().isEmpty(); i++) {
            this.world.tick();
        }
    }

    /**
     * Presses all keys in order, then releases them in reverse, the way a held chord would be.
     */
    private void press(int... keys) {
        for (int key : keys) {
            InputEventHandler.getInstance().onKeyInput(key, true);
        }
        for (int i = keys.length - 1; i >= 0; i--) {
            InputEventHandler.getInstance().onKeyInput(keys[i], false);
        }
    }

    private String lastChat() {
        return this.world.mc.gui.getChat().messages().getLast().getString();
    }

    @Test
    void searchKeyMarksThePageFindsChestsInRangeAndASecondPressTurnsItOff() {
        BlockPos near = new BlockPos(5, 64, 5);
        this.world.record(near, stack(Blocks.COBBLESTONE, 5));
        // The same item far away: only the near record may appear in the matches.
        this.world.record(new BlockPos(200, 64, 0), stack(Blocks.COBBLESTONE, 5));
        countPage();

        press(U);
        Integer cobble = this.search.colorFor(stack(Blocks.COBBLESTONE, 1));
        assertNotNull(cobble);
        assertNotEquals(cobble, this.search.colorFor(stack(Blocks.STONE, 1)));
        // Each matching position maps to the mark colours of the wanted items it holds, which here
        // is only cobblestone.
        assertEquals(Map.of(near, List.of(cobble)), this.search.getMatches());
        // The on message is filled with "2", the two entries on the page.
        assertTrue(lastChat().contains(Component.translatable("layerlist.message.storage_search_on", "2").getString()));

        press(U);
        assertFalse(this.search.isActive());
        assertTrue(this.search.getMatches().isEmpty());
        assertTrue(lastChat().contains(Component.translatable("layerlist.message.storage_search_off").getString()));
    }

    @Test
    void marksFollowThePage() {
        LayerListConfigs.ITEMS_PER_PAGE.setIntegerValue(1);
        countPage();
        press(U);
        // Which block lands on the one-item page is not fixed, so the test finds out from which
        // block got a mark.
        Block first = this.search.colorFor(stack(Blocks.STONE, 1)) != null ? Blocks.STONE : Blocks.COBBLESTONE;
        Block second = first == Blocks.STONE ? Blocks.COBBLESTONE : Blocks.STONE;

        // PAGE_DOWN shows the other block, and the marks must move with it.
        press(PAGE_DOWN);

        assertNull(this.search.colorFor(stack(first, 1)));
        assertNotNull(this.search.colorFor(stack(second, 1)));
    }

    @Test
    void clearKeyEndsTheSearch() {
        countPage();
        press(U);

        // U held together with LEFT_CONTROL is expected to clear, unlike U alone, which toggles.
        press(LEFT_CONTROL, U);

        assertFalse(this.search.isActive());
        assertTrue(this.search.isEmpty());
        assertTrue(lastChat().contains(Component.translatable("layerlist.message.storage_search_cleared").getString()));
    }
}
