// Stand-in for Minecraft's MultiPlayerGameMode: no server; each call is recorded and returns a plain result.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.BlockHitResult;

public class MultiPlayerGameMode {
    // One recorded call: the method name and its arguments in order.
    public record Call(String method, List<Object> args) {}

    private final Minecraft minecraft;
    private final ClientPacketListener connection;
    private final List<Call> calls = new ArrayList<>();

    public MultiPlayerGameMode(Minecraft minecraft, ClientPacketListener connection) {
        this.minecraft = minecraft;
        this.connection = connection;
    }

    public InteractionResult useItemOn(LocalPlayer player, InteractionHand hand, BlockHitResult hit) {
        record("useItemOn", player, hand, hit);
        predict();
        // This always gives SUCCESS and changes nothing in the level, while the real method runs
        // the block's use logic and sends a use-on-block packet to the server.
        return InteractionResult.SUCCESS;
    }

    public InteractionResult useItem(Player player, InteractionHand hand) {
        record("useItem", player, hand);
        predict();
        return InteractionResult.SUCCESS;
    }

    public boolean startDestroyBlock(BlockPos pos, Direction face) {
        record("startDestroyBlock", pos, face);
        predict();
        return true;
    }

    public boolean continueDestroyBlock(BlockPos pos, Direction face) {
        record("continueDestroyBlock", pos, face);
        return true;
    }

    public void stopDestroyBlock() {
        record("stopDestroyBlock");
    }

    // Host side: the calls made so far, oldest first.
    public List<Call> calls() {
        return Collections.unmodifiableList(this.calls);
    }

    private void record(String method, Object... args) {
        this.calls.add(new Call(method, Collections.unmodifiableList(java.util.Arrays.asList(args))));
    }

    private void predict() {
        if (this.minecraft.level != null) {
            // This only moves the sequence on by one. No prediction is left open here, unlike the
            // real handler, whose startPredicting begins a span the caller closes.
            this.minecraft.level.getBlockStatePredictionHandler().startPredicting();
        }
    }
}
