/*
 * Checks that StorageIndex records the item counts of opened chests, writes them to its file and
 * reads them back. Each test builds a chest with StorageWorld and opens it with given contents. It
 * then closes the chest or stops the client, reloads the index, and looks the chest up in the
 * scope derived from the client.
 */
package com.meldario.layerlist.storage;

import static com.meldario.layerlist.storage.StorageWorld.contents;
import static com.meldario.layerlist.storage.StorageWorld.stack;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.ChestType;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StorageIndexTest {
    @TempDir
    Path dir;
    StorageWorld world;
    String scope;
    final StorageIndex index = StorageIndex.getInstance();

    @BeforeEach
    void start() {
        this.world = new StorageWorld(this.dir);
        this.scope = StorageIndex.scope(this.world.mc);
    }

    private Map<String, Integer> countsAfterReload(BlockPos pos) {
        // load runs first, so the lookup sees what was read back from the file. A null result
        // means there is no record for the position.
        this.index.load();
        StorageIndex.Rec rec = this.index.get(this.scope, pos);
        return rec == null ? null : rec.counts;
    }

    @Test
    void openedChestIsRecordedAndReadBackFromTheFile() {
        BlockPos pos = new BlockPos(2, 64, 2);
        this.world.chest(pos, ChestType.SINGLE);
        this.world.open(pos, contents(27, stack(Blocks.COBBLESTONE, 10), stack(Blocks.STONE, 3), stack(Blocks.COBBLESTONE, 5)));
        this.world.close();

        // The cobblestone stacks of 10 and 5 are summed into one count of 15 under a single item
        // id.
        assertEquals(Map.of("minecraft:cobblestone", 15, "minecraft:stone", 3), countsAfterReload(pos));
    }

    @Test
    void changesWhileOpenAreSavedWhenTheClientStops() {
        BlockPos pos = new BlockPos(2, 64, 2);
        this.world.chest(pos, ChestType.SINGLE);
        SimpleContainer chest = contents(27, stack(Blocks.STONE, 3));
        this.world.open(pos, chest);
        // This slot is changed after the menu opened, and the menu is never closed, so only the
        // stop event can have saved it.
        chest.setItem(5, stack(Blocks.DIRT, 7));

        ClientLifecycleEvents.CLIENT_STOPPING.invoker().onClientStopping(this.world.mc);

        assertEquals(Map.of("minecraft:stone", 3, "minecraft:dirt", 7), countsAfterReload(pos));
    }

    @Test
    void doubleChestIsOneRecordAtItsCanonicalHalf() {
        BlockPos west = new BlockPos(0, 64, 0);
        BlockPos east = new BlockPos(1, 64, 0);
        // First a single chest, recorded on its own; then a second chest joins it.
        this.world.chest(east, ChestType.SINGLE);
        this.world.open(east, contents(27, stack(Blocks.STONE, 1)));
        this.world.close();
        this.world.chest(west, ChestType.LEFT);
        this.world.chest(east, ChestType.RIGHT);
        // The double chest is opened from its east half with 54 slots. It is recorded once, at
        // west, and the earlier single-chest record at east no longer appears.
        this.world.open(east, contents(54, stack(Blocks.DIRT, 4)));
        this.world.close();

        this.index.load();
        List<BlockPos> recorded = this.index.recordsInScope(this.scope).stream().map(StorageIndex.Rec::pos).toList();
        assertEquals(List.of(west), recorded);
        // Only the dirt from the double chest is kept; the stone from the earlier single record is
        // not merged in.
        assertEquals(Map.of("minecraft:dirt", 4), this.index.get(this.scope, west).counts);
    }

    @Test
    void menuOfTheWrongSizeIsNotRecorded() {
        BlockPos pos = new BlockPos(2, 64, 2);
        this.world.chest(pos, ChestType.SINGLE);
        // A single chest opened with a 54-slot menu does not match its size, so nothing is
        // recorded.
        this.world.open(pos, contents(54, stack(Blocks.STONE, 3)));
        this.world.close();

        assertNull(countsAfterReload(pos));
    }
}
