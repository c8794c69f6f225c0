/*
 * Checks how StorageSearch finds and shows wanted items. It covers which material entries get
 * marked, how item frames stand in for unrecorded containers, which gizmos the world highlight
 * submits, and how SlotHighlighter paints chest slots. Tests mark items through
 * LayerListApi.toggleStorageSearch on a StorageWorld with the player near its origin. Gizmos are
 * emptied before each test, and the shared search and any open menu are cleared after it.
 */
package com.meldario.layerlist.storage;

import static com.meldario.layerlist.storage.StorageWorld.contents;
import static com.meldario.layerlist.storage.StorageWorld.stack;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.meldario.layerlist.api.LayerListApi;

import fi.dy.masa.litematica.materials.MaterialListEntry;
import fi.dy.masa.malilib.render.GuiContext;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.gizmos.GizmoProperties;
import net.minecraft.gizmos.Gizmos;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.ChestType;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StorageSearchTest {
    @TempDir
    Path dir;
    StorageWorld world;
    final StorageSearch search = StorageSearch.getInstance();

    static final BlockPos NEAR = new BlockPos(5, 64, 5);

    @BeforeEach
    void start() {
        this.world = new StorageWorld(this.dir);
        this.world.mc.player.setPos(0.5, 64, 0.5);
        // The submitted list is static, so it is emptied before each test to count only that
        // test's gizmos.
        Gizmos.clear();
    }

    @AfterEach
    void reset() {
        this.search.clear();
        this.world.close();
    }

    static MaterialListEntry wanted(Block block) {
        return new MaterialListEntry(stack(block, 1), 64, 64, 0, 0);
    }

    @Test
    void itemsAlreadyInTheInventoryAreSkipped() {
        // This entry differs from wanted only in its counts: 12 instead of 64 in the second field,
        // and 12 instead of 0 in the last. Such an entry is left out, so the toggle reports one
        // item, the stone.
        MaterialListEntry owned = new MaterialListEntry(stack(Blocks.COBBLESTONE, 1), 64, 12, 0, 12);

        assertEquals(1, LayerListApi.toggleStorageSearch(List.of(owned, wanted(Blocks.STONE))));
        assertNull(this.search.colorFor(stack(Blocks.COBBLESTONE, 1)));
    }

    private void frame(BlockPos support, Block shown) {
        // The frame hangs on the south face of the support block and faces south, and the tests
        // expect it to speak for that block.
        ItemFrame frame = new ItemFrame(this.world.mc.level, support.relative(Direction.SOUTH), Direction.SOUTH);
        frame.setItem(stack(shown, 1));
        this.world.mc.level.addEntity(frame);
    }

    @Test
    void itemFrameMarksTheUnrecordedContainerBehindIt() {
        BlockPos barrel = new BlockPos(3, 64, 0);
        this.world.mc.level.setBlockAndUpdate(barrel, Blocks.BARREL.defaultBlockState());
        // The barrel has no record in the index, so only the frame tells the search what it holds.
        frame(barrel, Blocks.STONE);

        LayerListApi.toggleStorageSearch(List.of(wanted(Blocks.STONE)));

        assertEquals(Set.of(barrel), this.search.getMatches().keySet());
    }

    @Test
    void itemFrameOnARecordedChestWithoutTheItemMarksNothing() {
        this.world.record(NEAR, stack(Blocks.DIRT, 5));
        // The record says the chest holds dirt, and that overrules the frame showing stone.
        frame(NEAR, Blocks.STONE);

        LayerListApi.toggleStorageSearch(List.of(wanted(Blocks.STONE)));

        assertTrue(this.search.getMatches().isEmpty());
    }

    @Test
    void highlightRendererSubmitsADiamondAndLabelPerMatchingItem() {
        this.world.record(NEAR, stack(Blocks.COBBLESTONE, 5), stack(Blocks.STONE, 1));
        LayerListApi.toggleStorageSearch(List.of(wanted(Blocks.COBBLESTONE), wanted(Blocks.STONE)));

        LevelRenderEvents.BEFORE_GIZMOS.invoker().beforeGizmos(new LevelRenderContext() {});

        List<String> kinds = Gizmos.submitted().stream().map(GizmoProperties::kind).toList();
        // Two matching items in one chest give four rects and two labels, with every rect
        // submitted before the first label.
        assertEquals(List.of("rect", "rect", "rect", "rect", "text", "text"), kinds);
    }

    @Test
    void slotHoldingAMarkedItemIsTintedAndAShulkerHoldingOneOutlined() {
        ItemStack shulker = stack(Blocks.SHULKER_BOX, 1);
        // The shulker box itself is not wanted, but its container component holds stone, which is.
        shulker.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(List.of(stack(Blocks.STONE, 2))));
        this.world.chest(NEAR, ChestType.SINGLE);
        // The asserts below find dirt at slot 0, cobblestone at slot 2 and the shulker at slot 4.
        ChestMenu menu = this.world.open(NEAR, contents(27, stack(Blocks.DIRT, 5), stack(Blocks.COBBLESTONE, 5), shulker));
        LayerListApi.toggleStorageSearch(List.of(wanted(Blocks.COBBLESTONE), wanted(Blocks.STONE)));

        GuiGraphicsExtractor graphics = this.world.mc.beginFrame();
        // The screen is drawn first, so the pixels read next show the plain slots before any
        // highlight.
        this.world.mc.extractGuiAndScreen(0, 0, 0);
        // What MixinAbstractContainerScreen does after the screen is drawn: at the container's origin.
        int left = (graphics.guiWidth() - 176) / 2;
        int top = (graphics.guiHeight() - 166) / 2;
        // Baseline pixels: the ring just outside the dirt slot, and the middle of the cobblestone
        // slot.
        int dirtOutline = pixel(graphics, left, top, menu, 0, -1);
        int cobbleInside = pixel(graphics, left, top, menu, 2, 8);
        graphics.pose().pushMatrix();
        // Moves the origin to the container's top-left corner, where SlotHighlighter draws;
        // popMatrix restores it afterwards.
        graphics.pose().translate(left, top);
        SlotHighlighter.render(GuiContext.fromGuiGraphics(graphics), (AbstractContainerScreen<?>) this.world.mc.screen);
        graphics.pose().popMatrix();

        // Dirt is not wanted, so its ring is untouched. Cobblestone's middle is tinted, its ring
        // takes cobblestone's mark colour, and the shulker's ring takes stone's colour.
        assertEquals(dirtOutline, pixel(graphics, left, top, menu, 0, -1));
        assertNotEquals(cobbleInside, pixel(graphics, left, top, menu, 2, 8));
        // colorFor returns an Integer, which is unboxed here for the int comparison.
        assertEquals((int) this.search.colorFor(stack(Blocks.COBBLESTONE, 1)), pixel(graphics, left, top, menu, 2, -1));
        assertEquals((int) this.search.colorFor(stack(Blocks.STONE, 1)), pixel(graphics, left, top, menu, 4, -1));
    }

    // The image pixel at offset from a slot's corner: -1 is its one-pixel ring, 8 its middle.
    private int pixel(GuiGraphicsExtractor graphics, int left, int top, ChestMenu menu, int slot, int offset) {
        // This is the number of image pixels per GUI unit: an image 640 pixels wide over a
        // 320-wide GUI gives 2. GUI coordinates are multiplied by it to index the image.
        int scale = graphics.image().getWidth() / graphics.guiWidth();
        return graphics.image().getRGB((left + menu.getSlot(slot).x + offset) * scale, (top + menu.getSlot(slot).y + offset) * scale);
    }
}
