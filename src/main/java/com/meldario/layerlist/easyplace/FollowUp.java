/*
 * Keeps a queue of occupied positions that may still need a state correction. Each client tick it
 * ages every entry and drops stale ones. Then, if automation is active and Pacing permits, it
 * walks the queue front to back, asking run() what to do with each entry. The first entry whose
 * click is sent ends the walk and moves to the back of the queue for a later retry, so at most one
 * click goes out per tick.
 */
package com.meldario.layerlist.easyplace;

import com.meldario.layerlist.config.LayerListConfigs;

import fi.dy.masa.litematica.world.SchematicWorldHandler;
import fi.dy.masa.litematica.world.WorldSchematic;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Очередь досрочных исправлений на уже занятых клетках: если стоящий блок отличается от
 * схемы и {@link StateFix} знает, как его поправить, кликаем через {@link StateFixer}.
 *
 * Работает только при автоматизации и не чаще, чем позволяет {@link Pacing}; за тик —
 * не больше одного клика.
 */
@Environment(EnvType.CLIENT)
public final class FollowUp {
    /** Запись без клика дольше этого срока выкидывается. */
    private static final int MAX_TICKS = 5 * 20;
    /**
     * An entry is re-queued after each click only while its click count stays below this; its 30th
     * click ends it.
     */
    private static final int CLICK_LIMIT = 30;
    /**
     * When full, schedule drops the oldest entry to make room.
     */
    private static final int QUEUE_LIMIT = 16;

    private static final Deque<Entry> QUEUE = new ArrayDeque<>();

    private FollowUp() {
    }

    /**
     * ticks counts client ticks since scheduling, re-scheduling or the last click; clicks counts
     * clicks sent for this position.
     */
    private static final class Entry {
        final BlockPos pos;
        int ticks;
        int clicks;

        Entry(final BlockPos pos) {
            this.pos = pos;
        }
    }

    private enum Step {
        /** Делать нечего — запись прочь. */
        DONE,
        /** Кликнуть сейчас нельзя, ждём. */
        WAIT,
        /** Клик отправлен. */
        CLICKED
    }

    /**
     * Re-scheduling a queued position only resets its age; it keeps its place in the queue and its
     * click count.
     */
    public static void schedule(final BlockPos pos) {
        for (Entry e : QUEUE) {
            if (e.pos.equals(pos)) {
                e.ticks = 0;
                return;
            }
        }
        if (QUEUE.size() >= QUEUE_LIMIT) {
            QUEUE.pollFirst();
        }
        QUEUE.addLast(new Entry(pos.immutable()));
    }

    public static void clear() {
        QUEUE.clear();
    }

    public static void onClientTick(final Minecraft mc) {
        if (QUEUE.isEmpty()) {
            return;
        }
        final LocalPlayer player = mc.player;
        final ClientLevel level = mc.level;
        if (player == null || level == null) {
            QUEUE.clear();
            return;
        }
        if (!EasyPlaceModule.isActive()) {
            QUEUE.clear();
            return;
        }
        // Aging happens before the automation and pacing gate, so entries expire after 100 ticks
        // even while no clicks are allowed.
        for (Entry e : QUEUE) {
            e.ticks++;
        }
        QUEUE.removeIf(e -> e.ticks > MAX_TICKS);

        if (!AutoPlaceState.isAutomated(LayerListConfigs.EP_AUTOMATION_WINDOW.getIntegerValue()) || Pacing.tooSoon()) {
            return;
        }

        final WorldSchematic schematic = schematicWorld();
        if (schematic == null) {
            return;
        }

        // Entries that return DONE are removed along the way; the walk stops at the first CLICKED.
        Entry clicked = null;
        final Iterator<Entry> it = QUEUE.iterator();
        while (it.hasNext()) {
            final Entry e = it.next();
            switch (run(mc, player, level, schematic, e.pos)) {
                case DONE -> it.remove();
                case WAIT -> {
                }
                case CLICKED -> {
                    it.remove();
                    clicked = e;
                }
            }
            if (clicked != null) {
                break;
            }
        }
        if (clicked == null) {
            return;
        }

        // Records the click for Pacing.tooSoon and restarts the entry's expiry clock. Re-adding at
        // the tail lets other entries go first, e.g. with clicks going from 29 to 30 the entry is
        // dropped.
        Pacing.mark();
        clicked.ticks = 0;
        clicked.clicks++;
        if (clicked.clicks < CLICK_LIMIT) {
            QUEUE.addLast(clicked);
        }
    }

    /**
     * Checks run from cheapest to most specific: nothing wanted or position refused, cell still
     * empty, no fix known, then reachability and pending confirmation, and only then the click.
     */
    private static Step run(
        final Minecraft mc,
        final LocalPlayer player,
        final ClientLevel level,
        final WorldSchematic schematic,
        final BlockPos pos
    ) {
        final BlockState wanted = schematic.getBlockState(pos);
        final BlockState world = level.getBlockState(pos);
        if (wanted.isAir() || AutoPlaceState.refused(pos)) {
            return Step.DONE;
        }
        // An empty or replaceable cell is waited on, not dropped, since placement may still fill
        // it.
        if (world.canBeReplaced()) {
            // Клетка ещё не занята — ждём установки.
            return Step.WAIT;
        }
        // Исправлять нечего — запись снимаем.
        if (StateFix.plan(level, schematic, pos, wanted, world) == null) {
            return Step.DONE;
        }
        if (!visible(player, level, pos) || AutoPlaceState.isConfirmationPending(
            pos, world, LayerListConfigs.EP_CONFIRM_WINDOW.getIntegerValue())) {
            return Step.WAIT;
        }
        // StateFixer.run reports whether a click was actually sent; a false result keeps the entry
        // waiting.
        return StateFixer.run(mc, player, pos, wanted, world, Direction.UP)
            ? Step.CLICKED
            : Step.WAIT;
    }

    /** Клетка в досягаемости, впереди игрока и не заслонена другим блоком. */
    private static boolean visible(final LocalPlayer player, final ClientLevel level, final BlockPos pos) {
        // Squared distances avoid a square root: with reach 4.5 a centre 20.25 or less away in
        // squared terms passes.
        final Vec3 eyes = player.getEyePosition(1.0f);
        final Vec3 center = Vec3.atCenterOf(pos);
        final double reach = player.blockInteractionRange();
        if (eyes.distanceToSqr(center) > reach * reach) {
            return false;
        }
        // A negative dot product means the block centre lies behind the view direction.
        if (player.getViewVector(1.0f).dot(center.subtract(eyes).normalize()) < 0.0) {
            return false;
        }
        final HitResult trace = level.clip(new ClipContext(
            eyes,
            center,
            ClipContext.Block.COLLIDER,
            ClipContext.Fluid.NONE,
            player
        ));
        // A ray that hits nothing, or hits this very position, counts as unobstructed.
        return trace.getType() != HitResult.Type.BLOCK || ((BlockHitResult) trace).getBlockPos().equals(pos);
    }

    /**
     * Returns null when Litematica throws or fails to link; callers then skip the tick.
     */
    @Nullable
    private static WorldSchematic schematicWorld() {
        try {
            return SchematicWorldHandler.getSchematicWorld();
        } catch (RuntimeException | LinkageError ignored) {
            return null;
        }
    }
}
