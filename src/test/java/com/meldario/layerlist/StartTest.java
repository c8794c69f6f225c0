/*
 * Drives one client through a full session: a schematic placement is counted into missing
 * materials and drawn on the HUD, a key event toggles the HUD off, an opened chest is recorded in
 * the storage index, and stopping writes the config and one verify cache file. Each step depends
 * on the state the one before left, so the order of the blocks inside the test matters.
 */
package com.meldario.layerlist;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.meldario.layerlist.core.LayerCountManager;
import com.meldario.layerlist.storage.StorageIndex;

import fi.dy.masa.litematica.data.DataManager;
import fi.dy.masa.litematica.materials.MaterialListEntry;
import fi.dy.masa.malilib.event.InputEventHandler;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.client.main.Main;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The mod started by the stand-in launcher: its registrations reached through ticks, frames, input and stop. */
class StartTest {
    /**
     * Matches GLFW's code for the Y key, which the toggle hotkey uses here.
     */
    private static final int KEY_Y = 89;

    @TempDir
    Path dir;

    @Test
    void launcherStartsTheModAndReachesItsParts() throws Exception {
        Minecraft mc = Main.start(this.dir);
        int y = Main.GROUND_Y + 1;
        // Three blocks at offsets from (2, y, 2): two stone side by side on x and one oak planks
        // on z, all one block above the ground.
        DataManager.getSchematicPlacementManager().addPlacement("house", new BlockPos(2, y, 2), Map.of(
                BlockPos.ZERO, Blocks.STONE.defaultBlockState(),
                new BlockPos(1, 0, 0), Blocks.STONE.defaultBlockState(),
                new BlockPos(0, 0, 1), Blocks.OAK_PLANKS.defaultBlockState()));
        // Twenty ticks give the counting time to run before the entries are read.
        for (int i = 0; i < 20; i++) {
            Main.tick(mc);
        }
        // Nothing is built yet, so every schematic block is missing: 2 stone and 1 planks, keyed
        // by display name.
        assertEquals(Map.of("Stone", 2, "Oak Planks", 1), missing(LayerCountManager.getInstance().getEntries()));
        List<String> hud = Main.frame(mc).drawnStrings();
        assertTrue(hud.stream().anyMatch(s -> s.contains("Stone")), hud::toString);

        // The toggle hotkey (Y) through MaLiLib's input hides the HUD.
        InputEventHandler.getInstance().onKeyInput(KEY_Y, true);
        InputEventHandler.getInstance().onKeyInput(KEY_Y, false);
        assertFalse(LayerCountManager.getInstance().isHudEnabled());

        // A chest used and its screen open: the next tick records its contents.
        BlockPos chest = new BlockPos(-3, y, 0);
        mc.level.setBlockAndUpdate(chest, Blocks.CHEST.defaultBlockState());
        // The use event comes before the screen, matching the order of a real right click.
        UseBlockCallback.EVENT.invoker().interact(mc.player, mc.level, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(chest), Direction.UP, chest, false));
        SimpleContainer contents = new SimpleContainer(27);
        contents.setItem(0, new ItemStack(Blocks.STONE.asItem(), 5));
        // threeRows gives 27 container slots, the single-chest size, with 5 stone in the first.
        mc.setScreen(new ContainerScreen(ChestMenu.threeRows(1, mc.player.getInventory(), contents),
                mc.player.getInventory(), Component.literal("Chest")));
        Main.tick(mc);
        StorageIndex.Rec rec = StorageIndex.getInstance().get(StorageIndex.scope(mc), chest);
        assertNotNull(rec);
        assertEquals(5, rec.counts.get("minecraft:stone"));

        // One block placed changes the counts; stopping saves them and the config.
        mc.setScreen(null);
        // Fills the placement's origin with stone, so one schematic block is no longer missing.
        mc.level.setBlockAndUpdate(new BlockPos(2, y, 2), Blocks.STONE.defaultBlockState());
        for (int i = 0; i < 20; i++) {
            Main.tick(mc);
        }
        Path cacheDir = this.dir.resolve("config/layerlist/verify-cache");
        // Files written during the ticks are removed first, so the count after stop sees only what
        // stopping wrote.
        try (Stream<Path> files = Files.list(cacheDir)) {
            for (Path file : files.toList()) {
                Files.delete(file);
            }
        }
        Path config = this.dir.resolve("config/layerlist.json");
        // Deleted so the check after stop proves the file was written by the stop.
        Files.deleteIfExists(config);
        Main.stop(mc);
        // The HUD was toggled off above, so the saved config must hold false.
        assertTrue(Files.readString(config).contains("\"hud_enabled\": false"));
        try (Stream<Path> files = Files.list(cacheDir)) {
            assertEquals(1, files.filter(f -> f.toString().endsWith(".nbt")).count());
        }
    }

    private static Map<String, Integer> missing(List<MaterialListEntry> entries) {
        Map<String, Integer> out = new HashMap<>();
        for (MaterialListEntry e : entries) {
            out.put(e.getStack().getHoverName().getString(), e.getCountMissing());
        }
        return out;
    }
}
