/*
 * Renders the material panel through Litematica's info HUD after ticking the client through its
 * tick event, then compares the strings and positions that were drawn. All tests share one
 * placement: a 7-block house of 4 stone and 3 oak planks, where all the stone and one plank are
 * placed. After each test, the options and the count scope are reset and two ticks recount, so
 * every test starts from the same totals.
 */
package com.meldario.layerlist.hud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.meldario.layerlist.LayerListClient;
import com.meldario.layerlist.TestClient;
import com.meldario.layerlist.api.CountScope;
import com.meldario.layerlist.api.LayerListApi;
import com.meldario.layerlist.config.LayerListConfigs;
import com.meldario.layerlist.core.LayerCountManager;

import fi.dy.masa.litematica.data.DataManager;
import fi.dy.masa.litematica.materials.MaterialListBase;
import fi.dy.masa.litematica.materials.MaterialListHudRenderer;
import fi.dy.masa.litematica.render.infohud.InfoHud;
import fi.dy.masa.litematica.schematic.placement.SchematicPlacement;
import fi.dy.masa.litematica.selection.Box;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The panel as Litematica's InfoHud draws it, with the mod started and ticked as the client does. */
class LayerHudTest {
    @TempDir static Path dir;
    static Minecraft mc;
    static SchematicPlacement house;

    @BeforeAll
    static void start() {
        mc = TestClient.start(dir);
        new LayerListClient().onInitializeClient();
        Map<BlockPos, BlockState> blocks = new HashMap<>();
        for (int x = 0; x < 4; x++) {
            blocks.put(new BlockPos(x, 0, 0), Blocks.STONE.defaultBlockState());
            // The 4 stone blocks at y 64 are placed in the world too. Of the 3 planks at y 65,
            // only the one at x 0 is placed.
            mc.level.setBlockAndUpdate(new BlockPos(x, 64, 0), Blocks.STONE.defaultBlockState());
        }
        for (int x = 0; x < 3; x++) {
            blocks.put(new BlockPos(x, 1, 0), Blocks.OAK_PLANKS.defaultBlockState());
        }
        mc.level.setBlockAndUpdate(new BlockPos(0, 65, 0), Blocks.OAK_PLANKS.defaultBlockState());
        house = DataManager.getSchematicPlacementManager().addPlacement("house", new BlockPos(0, 64, 0), blocks);
    }

    @AfterEach
    void reset() {
        LayerListConfigs.ONLY_MISSING.resetToDefault();
        LayerListConfigs.SHOW_SHORTFALL.resetToDefault();
        LayerListConfigs.ITEMS_PER_PAGE.resetToDefault();
        LayerListConfigs.HUD_CUSTOM_POSITION.resetToDefault();
        LayerListConfigs.HUD_SCALE.resetToDefault();
        LayerListConfigs.HUD_ENABLED = true;
        LayerListApi.setCountScope(null);
        tick(2);
    }

    static void tick(int n) {
        for (int i = 0; i < n; i++) {
            ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(mc);
        }
    }

    /**
     * Starts a recording frame and has the info HUD draw into it, so tests read the drawn text
     * rather than pixels.
     */
    static GuiGraphicsExtractor frame() {
        GuiGraphicsExtractor g = mc.beginFrame();
        InfoHud.getInstance().renderHud(g);
        return g;
    }

    @Test
    void drawsHeaderProgressAndOneRowPerShownEntry() {
        tick(2);
        // Worked: 5 of 7 placed is 71.4 percent, shown as 71. Only the planks row appears, with 2
        // missing, because fully placed stone is hidden by default.
        assertEquals(List.of("Materials", "All layers", "5 / 7 placed (71%)", "Oak Planks", "2"),
                frame().drawnStrings());

        // Only missing off: the fully placed stone gets its row too.
        LayerListConfigs.ONLY_MISSING.setBooleanValue(false);
        // After an option change, counts are marked dirty and two ticks run before the frame is
        // read.
        LayerListApi.markDirty();
        tick(2);
        assertEquals(List.of("Materials", "All layers", "5 / 7 placed (71%)", "Oak Planks", "2", "Stone", "0"),
                frame().drawnStrings());

        // The shortfall beside the count: none in the inventory, so all 2 are lacking.
        LayerListConfigs.SHOW_SHORTFALL.setBooleanValue(true);
        // The shortfall needs no recount: it shows on the very next frame.
        assertTrue(frame().drawnStrings().contains("short 2"));
    }

    @Test
    void pagesShowOneSliceWithThePageLine() {
        LayerListConfigs.ONLY_MISSING.setBooleanValue(false);
        // With one row per page, the two entries split across two pages, with the planks first.
        LayerListConfigs.ITEMS_PER_PAGE.setIntegerValue(1);
        LayerListApi.markDirty();
        tick(2);
        List<String> first = frame().drawnStrings();
        assertTrue(first.contains("Oak Planks") && !first.contains("Stone"), first.toString());
        assertTrue(first.contains("Page 1/2 · PgUp/PgDn"), first.toString());

        // Scrolling takes effect on the next frame without a tick.
        LayerCountManager.getInstance().scrollPage(1);
        List<String> second = frame().drawnStrings();
        assertTrue(second.contains("Stone") && !second.contains("Oak Planks"), second.toString());
        assertTrue(second.contains("Page 2/2 · PgUp/PgDn"), second.toString());
    }

    @Test
    void scopeLabelAndFooterReplaceTheLayerLabel() {
        LayerListApi.setCountScope(new CountScope() {
            public boolean isActive() { return true; }
            // The box spans the x 2 column from y 60 to y 70. It takes in one placed stone and one
            // missing plank, so the panel reads 1 / 2 placed, or 50 percent.
            public List<Box> getBoxes() { return List.of(new Box(new BlockPos(2, 60, 0), new BlockPos(2, 70, 0), "z")); }
            public String getSignature() { return "z"; }
            public String getLabel() { return "Zone 1"; }
            public List<String> getFooterLines() { return List.of("1 zone"); }
        });
        tick(2);
        List<String> drawn = frame().drawnStrings();
        assertEquals(List.of("Materials", "Zone 1", "1 / 2 placed (50%)", "Oak Planks", "1", "1 zone"), drawn);
    }

    @Test
    void customPositionAndScalePlaceThePanel() {
        tick(2);
        LayerListConfigs.HUD_CUSTOM_POSITION.setBooleanValue(true);
        LayerListConfigs.HUD_POS_X = 200;
        LayerListConfigs.HUD_POS_Y = 100;
        LayerListConfigs.HUD_SCALE.setDoubleValue(2.0);
        GuiGraphicsExtractor.DrawnText title = frame().drawnTexts().getFirst();
        // Content space under the 2x pose: (200, 100) / 2 plus the padding.
        assertEquals("Materials", title.text());
        // Worked: 200 / 2 + 4 is 104, and 100 / 2 + 4 is 54, so the padding is 4 content units.
        assertEquals(104, title.x());
        assertEquals(54, title.y());
    }

    @Test
    void nothingIsDrawnWhenTheHudIsOff() {
        tick(2);
        assertFalse(frame().drawnStrings().isEmpty());
        LayerCountManager.getInstance().toggleHud();
        // One tick after toggling is enough for the panel to draw nothing.
        tick(1);
        assertEquals(List.of(), frame().drawnStrings());
    }

    @Test
    void litematicasMaterialHudIsHiddenWhileReplacing() {
        MaterialListBase global = new MaterialListBase(List.of());
        DataManager.setMaterialList(global);
        // Both of Litematica's material HUDs, the global list and the house placement's list, are
        // switched on and registered with the info HUD.
        for (MaterialListHudRenderer r : List.of(global.getHudRenderer(), house.getMaterialList().getHudRenderer())) {
            r.toggleShouldRender();
            InfoHud.getInstance().addInfoHudRenderer(r, true);
        }
        // After the ticks, both are switched off and unregistered, while the mod's own renderer
        // stays registered.
        tick(10);
        for (MaterialListHudRenderer r : List.of(global.getHudRenderer(), house.getMaterialList().getHudRenderer())) {
            assertFalse(r.getShouldRenderCustom());
            assertFalse(InfoHud.getInstance().getRenderers().contains(r));
        }
        assertTrue(InfoHud.getInstance().getRenderers().contains(LayerHudRenderer.getInstance()));
        // The global material list is cleared so that later tests don't see it.
        DataManager.setMaterialList(null);
    }
}
