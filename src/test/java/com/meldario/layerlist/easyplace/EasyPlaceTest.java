/*
 * Drives the easy-place features on one schematic cell at POS: repairing a block's state by
 * clicking it with a tool or item, digging out wrong soil, filling sign text, switching another
 * mod's toggle, and muting repeated debug messages. Each test builds a one-block schematic over a
 * differing world block and runs the same enter, repair-or-dig, exit sequence the easy-place hook
 * uses. It then inspects the calls recorded by the client's game mode, the inventory, the chat and
 * the sent packets. The client entry point starts only once for the class, and options a test
 * changes are set back after it.
 */
package com.meldario.layerlist.easyplace;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.meldario.layerlist.LayerListClient;
import com.meldario.layerlist.TestClient;
import com.meldario.layerlist.config.LayerListConfigs;

import fi.dy.masa.litematica.data.DataManager;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ServerboundSignUpdatePacket;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.entity.SignText;
import net.minecraft.world.level.block.entity.SignTextSlot;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.uiop.easyplacefix.config.easyPlacefixConfig;

class EasyPlaceTest {
    static final BlockPos POS = new BlockPos(0, 64, 0);
    /**
     * The field is static because JUnit creates a new instance for each test, so the entry point's
     * registrations happen only once for the class.
     */
    static boolean modStarted;

    @TempDir Path dir;
    Minecraft mc;

    @BeforeEach
    void setUp() throws InterruptedException {
        // Loaded before the mod's first tick, when ForeignSuppressor looks the toggle up.
        FabricLoader.getInstance().addLoadedMod("easyplacefix");
        mc = TestClient.start(dir);
        if (!modStarted) {
            new LayerListClient().onInitializeClient();
            modStarted = true;
        }
        DataManager.getSchematicPlacementManager().clear();
        // Eyes at y 64.62, looking north at the south face of POS.
        mc.player.setPos(0.5, 63, 2.5);
        mc.player.setYRot(180);
        tick(1); // the new level resets AutoPlaceState
        Thread.sleep(110); // past the pace interval of an earlier test's click
    }

    @AfterEach
    void resetOptions() {
        // Config values are shared between tests, so the three options that tests switch are set
        // back to the values the other tests expect.
        LayerListConfigs.EP_ENABLED.setBooleanValue(true);
        LayerListConfigs.EP_DEBUG.setBooleanValue(false);
        LayerListConfigs.EP_REPLACE_SOIL.setBooleanValue(false);
    }

    void tick(int n) {
        for (int i = 0; i < n; i++) {
            ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(mc);
        }
    }

    /** What MixinWorldUtils does around Litematica's easy-place action. */
    static boolean easyPlace() {
        AutoPlaceState.enter();
        // StateRepair gets the first try. SoilDig runs only when StateRepair did not handle the
        // action, because of the short-circuit or.
        boolean handled = StateRepair.run() || SoilDig.run();
        AutoPlaceState.exit();
        return handled;
    }

    void build(BlockState schematic, BlockState world) {
        // The schematic holds one block at its origin, anchored at POS, so the schematic and world
        // states are compared at the same cell.
        DataManager.getSchematicPlacementManager().addPlacement("s", POS, Map.of(BlockPos.ZERO, schematic));
        mc.level.setBlockAndUpdate(POS, world);
    }

    List<MultiPlayerGameMode.Call> calls(String method) {
        // Records accumulate across actions within a test, so these counts are totals, as the
        // candle test's 1 then 2 shows.
        return mc.gameMode.calls().stream().filter(c -> c.method().equals(method)).toList();
    }

    /** One easy-place action clicks POS once, with {@code item} brought to the main hand. */
    BlockHitResult toolClick(BlockState schematic, BlockState world, Item item) {
        build(schematic, world);
        // The item goes into slot 5, away from the selected slot 0, so the main-hand check below
        // proves that the action moved it into the hand.
        mc.player.getInventory().setItem(5, new ItemStack(item));
        assertTrue(easyPlace());
        List<MultiPlayerGameMode.Call> uses = calls("useItemOn");
        assertEquals(1, uses.size());
        // Argument 1 of useItemOn is the hand, and argument 2 is the hit result.
        assertEquals(InteractionHand.MAIN_HAND, uses.getFirst().args().get(1));
        assertTrue(mc.player.getMainHandItem().is(item));
        BlockHitResult hit = (BlockHitResult) uses.getFirst().args().get(2);
        assertEquals(POS, hit.getBlockPos());
        return hit;
    }

    BlockState candle(boolean lit) {
        return Blocks.CANDLE.defaultBlockState().setValue(BlockStateProperties.LIT, lit);
    }

    @Test
    void litCandleClicksOnceWithFlintAndSteelThenWaitsForAck() throws InterruptedException {
        toolClick(candle(true), candle(false), Items.FLINT_AND_STEEL);
        // A second action before the acknowledgement still counts as handled but sends no new
        // click.
        assertTrue(easyPlace(), "waiting still handles the action");
        assertEquals(1, calls("useItemOn").size());
        // MixinClientLevel forwards ClientLevel.handleBlockChangedAck here.
        AutoPlaceState.onAck(1);
        // The sleep clears the pace interval so that the next action may click again.
        Thread.sleep(110);
        assertTrue(easyPlace());
        assertEquals(2, calls("useItemOn").size());
    }

    @Test
    void openDoorIsAPlainClick() {
        // The schematic differs only by being open, so the action clicks with whatever is
        // selected, and the selected slot stays at 0.
        build(Blocks.OAK_DOOR.defaultBlockState().setValue(BlockStateProperties.OPEN, true), Blocks.OAK_DOOR.defaultBlockState());
        assertTrue(easyPlace());
        List<MultiPlayerGameMode.Call> uses = calls("useItemOn");
        assertEquals(1, uses.size());
        assertEquals(InteractionHand.MAIN_HAND, uses.getFirst().args().get(1));
        assertEquals(0, mc.player.getInventory().getSelectedSlot());
    }

    @Test
    void strippedLogOverPlainLogClicksWithAnAxe() {
        Items.BOOK.getClass(); // loading Items registers the axes (the stand-in has no bootstrap)
        toolClick(Blocks.STRIPPED_OAK_LOG.defaultBlockState(), Blocks.OAK_LOG.defaultBlockState(),
                BuiltInRegistries.ITEM.getValue(Identifier.withDefaultNamespace("iron_axe")));
    }

    @Test
    void emptyPotGetsThePlant() {
        toolClick(Blocks.POTTED_POPPY.defaultBlockState(), Blocks.FLOWER_POT.defaultBlockState(), Blocks.POPPY.asItem());
    }

    @Test
    void chiseledBookshelfSlotGetsABook() {
        BlockState shelf = Blocks.CHISELED_BOOKSHELF.defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.SOUTH);
        BlockHitResult hit = toolClick(shelf.setValue(BlockStateProperties.SLOT_0_OCCUPIED, true), shelf, Items.BOOK);
        assertEquals(Direction.SOUTH, hit.getDirection());
        // Worked position: the front is split into three columns of width 1/3 and two rows of
        // height 1/2. Slot 0's centre is therefore at x 1/6 and y 64 + 0.75, on the south face at
        // z 1.0.
        assertEquals(new Vec3(1 / 6.0, 64.75, 1.0), hit.getLocation()); // slot 0: left column, upper row
    }

    @Test
    void wrongSoilIsDugUntilTheCellChanges() {
        LayerListConfigs.EP_REPLACE_SOIL.setBooleanValue(true);
        build(Blocks.PODZOL.defaultBlockState(), Blocks.DIRT.defaultBlockState());
        assertTrue(easyPlace());
        // Digging starts on POS from the south face that the player is looking at.
        assertEquals(List.of(POS, Direction.SOUTH), calls("startDestroyBlock").getFirst().args());
        tick(2);
        // Each tick continues the dig once while the cell still holds the wrong soil.
        assertEquals(2, calls("continueDestroyBlock").size());
        mc.level.setBlockAndUpdate(POS, Blocks.AIR.defaultBlockState());
        tick(2);
        // Once the cell turns to air, the dig stops: two more ticks add no calls.
        assertEquals(2, calls("continueDestroyBlock").size());
        assertFalse(SoilDig.digging(POS));
    }

    @Test
    void foreignToggleIsTurnedOffAndBackOn() {
        easyPlacefixConfig.ENABLE_FIX.setBooleanValue(true);
        // Twenty ticks are run for the mod to switch the other mod's fix toggle off. After its own
        // easy-place option goes off, another twenty ticks turn that toggle back on.
        tick(20);
        assertFalse(easyPlacefixConfig.ENABLE_FIX.getBooleanValue());
        LayerListConfigs.EP_ENABLED.setBooleanValue(false);
        tick(20);
        assertTrue(easyPlacefixConfig.ENABLE_FIX.getBooleanValue());
    }

    @Test
    void debugRepeatsAreMuted() {
        LayerListConfigs.EP_DEBUG.setBooleanValue(true);
        toolClick(candle(true), candle(false), Items.FLINT_AND_STEEL);
        // Two more actions while waiting for the acknowledgement would repeat the waiting message,
        // yet it reaches chat only once.
        easyPlace();
        easyPlace();
        assertEquals(1, mc.gui.getChat().messages().stream()
                .map(Component::getString).filter(s -> s.contains("жду подтверждения")).count());
    }

    @Test
    void blankSignGetsTheSchematicText() {
        BlockState sign = Blocks.OAK_SIGN.defaultBlockState();
        build(sign, sign);
        SignBlockEntity wanted = new SignBlockEntity(BlockPos.ZERO, sign);
        wanted.setText(SignTextSlot.FRONT, new SignText().setMessage(0, Component.literal("Hi")));
        // The wanted text is stored as the schematic's block entity at its origin, while the world
        // sign stays blank.
        DataManager.getSchematicPlacementManager().getAllSchematicsPlacements().getFirst().getSchematic()
                .putBlockEntity("s", BlockPos.ZERO, wanted);
        // What MixinLocalPlayerSign does at the head of LocalPlayer.openTextEdit.
        assertTrue(SignEditor.handleOpen(((SignBlockEntity) mc.level.getBlockEntity(POS)).getBlockPos(), SignTextSlot.FRONT));
        // handleOpen answers the edit itself by sending a sign update with the schematic's four
        // lines, empty lines included.
        ServerboundSignUpdatePacket packet = (ServerboundSignUpdatePacket) mc.player.connection.sentPackets().getLast();
        assertEquals(List.of("Hi", "", "", ""), packet.getLines());
    }
}
