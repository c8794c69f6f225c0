/*
 * Gives storage tests one started client per instance, where chests are placed and opened the way
 * a player would open them. The mod's client initialiser runs only on the first construction in a
 * JVM. The storage index is loaded and one end-of-tick pass runs on every construction. Opening
 * fires the use-block callback, then puts a container screen over a menu built from the given
 * contents and ticks, so the tick handlers see the open screen. Closing clears the screen and
 * ticks again, and record chains placing, opening and closing.
 */
package com.meldario.layerlist.storage;

import com.meldario.layerlist.LayerListClient;
import com.meldario.layerlist.TestClient;

import java.nio.file.Path;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

// A started client with the mod's handlers registered once per JVM, and the player's way of opening a container.
final class StorageWorld {
    /**
     * Static and never reset, so later instances skip the initialiser even though each one gets a
     * new client from TestClient.start.
     */
    private static boolean initialised;

    final Minecraft mc;

    StorageWorld(Path dir) {
        this.mc = TestClient.start(dir);
        if (!initialised) {
            new LayerListClient().onInitializeClient();
            initialised = true;
        }
        StorageIndex.getInstance().load();
        tick();
    }

    /**
     * Fires only the END_CLIENT_TICK listeners, with no real game loop behind them; each call
     * counts as one client tick.
     */
    void tick() {
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this.mc);
    }

    void chest(BlockPos pos, ChestType type) {
        this.mc.level.setBlockAndUpdate(pos, Blocks.CHEST.defaultBlockState()
                .setValue(ChestBlock.FACING, Direction.NORTH).setValue(ChestBlock.TYPE, type));
    }

    static ItemStack stack(Block block, int count) {
        return new ItemStack(block.asItem(), count);
    }

    // A click on the block, then the server's container screen showing these contents; one tick sees it open.
    ChestMenu open(BlockPos pos, SimpleContainer contents) {
        UseBlockCallback.EVENT.invoker().interact(this.mc.player, this.mc.level, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
        Inventory inventory = this.mc.player.getInventory();
        // More than 27 slots gives a six-row menu and anything else gives three rows, so
        // contents(54, ...) opens as six rows and contents(27, ...) as three.
        ChestMenu menu = contents.getContainerSize() > 27
                ? ChestMenu.sixRows(1, inventory, contents) : ChestMenu.threeRows(1, inventory, contents);
        this.mc.setScreen(new ContainerScreen(menu, inventory, Component.literal("Chest")));
        tick();
        return menu;
    }

    // A single chest at pos, opened once and closed again, so the observer records these stacks.
    void record(BlockPos pos, ItemStack... stacks) {
        chest(pos, ChestType.SINGLE);
        open(pos, contents(27, stacks));
        close();
    }

    void close() {
        this.mc.setScreen(null);
        tick();
    }

    /**
     * Stack i goes into slot i * 2, leaving a gap after each one, so three stacks fill slots 0, 2
     * and 4; a 27-slot container holds at most 14 stacks this way.
     */
    static SimpleContainer contents(int size, ItemStack... stacks) {
        SimpleContainer container = new SimpleContainer(size);
        for (int i = 0; i < stacks.length; i++) {
            container.setItem(i * 2, stacks[i]);
        }
        return container;
    }
}
