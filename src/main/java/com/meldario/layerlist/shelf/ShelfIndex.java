/*
 * Keeps a client-side list of shelves near the player. The renderer reads that list through
 * shelves() and stockedCount(). onClientTick is meant to run once per client tick. It switches the
 * index on or off whenever wanted() changes and empties the list on each switch or when no level
 * or player exists. While active, it refills the list every REFRESH_TICKS ticks. shelves() returns
 * the live list, so callers see it cleared and refilled in place.
 */
package com.meldario.layerlist.shelf;

import com.meldario.layerlist.config.LayerListConfigs;
import com.meldario.layerlist.verify.LayerVerifier;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ShelfBlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;

// Scans loaded chunks within the draw range for shelf block entities and reads their stacks.
// A bounded, throttled sweep, active only while the verifier and shelf toggles are on and the verifier is highlighting.
@Environment(EnvType.CLIENT)
public final class ShelfIndex {
    private static final ShelfIndex INSTANCE = new ShelfIndex();

    /**
     * Snapshot of one shelf, where filled counts the non-empty stacks and items holds only those
     * stacks, so filled always equals items.size().
     */
    public record Shelf(BlockPos pos, int filled, List<ItemStack> items) {
        public boolean stocked() { return this.filled > 0; }
    }

    private static final int REFRESH_TICKS = 10;

    private final List<Shelf> shelves = new ArrayList<>();
    private boolean active;
    private int ticks;

    private ShelfIndex() {
    }

    public static ShelfIndex getInstance() { return INSTANCE; }

    public static boolean wanted() {
        return LayerListConfigs.VERIFY_ENABLED.getBooleanValue()
                && LayerListConfigs.VERIFY_SHELVES.getBooleanValue()
                && LayerVerifier.getInstance().isHighlighting();
    }

    public boolean isActive() { return this.active; }

    public List<Shelf> shelves() { return this.shelves; }

    public int stockedCount() {
        int n = 0;
        for (Shelf s : this.shelves) {
            if (s.stocked()) n++;
        }
        return n;
    }

    public void onClientTick(Minecraft mc) {
        boolean want = wanted();

        if (this.active != want) {
            this.active = want;
            // Presetting ticks to the threshold makes the increment below reach 11, so activation
            // scans on the same tick instead of ten ticks later.
            this.ticks = REFRESH_TICKS;

            this.shelves.clear();
        }

        if (!this.active) {
            return;
        }

        if (mc.level == null || mc.player == null) {
            this.shelves.clear();

            return;
        }

        // After a scan ticks is 0, and the tenth following tick increments it to 10, so scans
        // repeat every 10 ticks.
        if (++this.ticks < REFRESH_TICKS) {
            return;
        }

        this.ticks = 0;

        this.scan(mc);
    }

    private void scan(Minecraft mc) {
        // Clearing first means shelves that moved out of range or were broken disappear even when
        // the scan finds nothing.
        this.shelves.clear();

        ClientLevel level = mc.level;
        Player player = mc.player;

        if (level == null || player == null) {
            return;
        }

        int range = LayerListConfigs.VERIFY_DRAW_RANGE.getIntegerValue();

        double rangeSq = (double) range * range;

        BlockPos center = player.blockPosition();

        int centerChunkX = SectionPos.blockToSectionCoord(center.getX());
        int centerChunkZ = SectionPos.blockToSectionCoord(center.getZ());
        // Block range converted to chunks, plus one extra to cover the player's offset within
        // their chunk; for example, range 40 gives 40/16+1 = 3, a 7x7 chunk square.
        int chunkRange = range / 16 + 1;
        int max = LayerListConfigs.VERIFY_MAX_MARKERS.getIntegerValue();

        chunks:
        for (int cx = centerChunkX - chunkRange; cx <= centerChunkX + chunkRange; cx++) {
            for (int cz = centerChunkZ - chunkRange; cz <= centerChunkZ + chunkRange; cz++) {
                if (!level.hasChunk(cx, cz)) {
                    continue;
                }

                LevelChunk chunk = level.getChunk(cx, cz);

                for (BlockEntity be : chunk.getBlockEntities().values()) {
                    if (!(be instanceof ShelfBlockEntity shelf)) {
                        continue;
                    }

                    BlockPos pos = be.getBlockPos();

                    // Squared distance from the centre of the player's block to the shelf's block
                    // centre, compared against the squared range so no root is needed.
                    if (pos.distToCenterSqr(center.getX() + 0.5D, center.getY() + 0.5D, center.getZ() + 0.5D) > rangeSq) {
                        continue;
                    }

                    List<ItemStack> stacks = new ArrayList<>();
                    int filled = 0;

                    for (ItemStack stack : shelf.getItems()) {
                        if (!stack.isEmpty()) {
                            filled++;

                            stacks.add(stack);
                        }
                    }

                    // immutable() stores a fixed position even if the entity hands back a mutable
                    // one.
                    this.shelves.add(new Shelf(pos.immutable(), filled, stacks));

                    // Ends the whole sweep once the cap is hit, so kept shelves follow chunk loop
                    // order, not nearness; a cap of zero or less still keeps one shelf.
                    if (this.shelves.size() >= max) {
                        break chunks;
                    }
                }
            }
        }
    }
}
