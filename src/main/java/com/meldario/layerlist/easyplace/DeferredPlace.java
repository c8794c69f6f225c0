package com.meldario.layerlist.easyplace;

import fi.dy.masa.litematica.world.SchematicWorldHandler;
import fi.dy.masa.litematica.world.WorldSchematic;

import java.util.ArrayDeque;
import java.util.Deque;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Очередь отложенной установки блока.
 *
 *  - каждая запись хранит позицию, руку и счётчик тиков;
 *  - на каждом тике счётчик +1, просроченные записи выкидываются;
 *  - когда у головы ticks >= MIN_WAIT_TICKS и чужой мод не держит взгляд — снимаем её,
 *    проверяем, что блок всё ещё нужен, и вызываем useItemOn с той же рукой.
 */
@Environment(EnvType.CLIENT)
public final class DeferredPlace {
    /** Минимум тиков прежде чем поставить. */
    private static final int MIN_WAIT_TICKS = 2;
    /** Потолок — если запись висит дольше двух секунд, выкидываем её. */
    private static final int MAX_WAIT_TICKS = 40;
    /** Размер очереди; при переполнении вытесняется самая старая запись. */
    private static final int QUEUE_LIMIT = 8;

    /**
     * Pending clicks, oldest at the head. The queue holds at most QUEUE_LIMIT entries, and no two
     * share a target position.
     */
    private static final Deque<Entry> QUEUE = new ArrayDeque<>();

    private DeferredPlace() {
    }

    private static final class Entry {
        final BlockPos target;
        final InteractionHand hand;
        int ticks;

        Entry(final BlockPos target, final InteractionHand hand) {
            this.target = target;
            this.hand = hand;
        }
    }

    /** Запланировать клик. Если такая позиция уже в очереди — молча пропускаем. */
    public static void schedule(final BlockPos target, final InteractionHand hand) {
        for (Entry e : QUEUE) {
            if (e.target.equals(target)) return;
        }
        if (QUEUE.size() >= QUEUE_LIMIT) {
            // Evicting the oldest entry keeps the size at 8 or less. The evicted click is dropped
            // without notice.
            QUEUE.pollFirst();
        }
        // The immutable copy keeps a mutable position that the caller reuses from moving this
        // entry's target.
        QUEUE.addLast(new Entry(target.immutable(), hand));
    }

    public static void clear() {
        QUEUE.clear();
    }

    /** Из client tick вызываем этот метод, он сам решает, что с очередью. */
    public static void onClientTick(final Minecraft mc) {
        if (QUEUE.isEmpty()) return;
        final LocalPlayer player = mc.player;
        // Without a player, level or gameMode, all pending clicks are discarded instead of firing
        // later, possibly in another level.
        if (player == null || mc.level == null || mc.gameMode == null) {
            QUEUE.clear();
            return;
        }
        if (!EasyPlaceModule.isActive()) {
            QUEUE.clear();
            return;
        }
        // Тикаем все записи.
        for (Entry e : QUEUE) e.ticks++;
        // An entry lives at most 41 tick calls here: at ticks 41, 41 > 40 drops it.
        QUEUE.removeIf(e -> e.ticks > MAX_WAIT_TICKS);

        final Entry head = QUEUE.peekFirst();
        // Only the head is tested. A younger entry waits behind it even when it is old enough
        // itself.
        if (head == null || head.ticks < MIN_WAIT_TICKS) return;
        // While the foreign lock holds, the head stays queued and keeps aging, so it can expire
        // before it fires.
        if (ForeignLookLock.armed()) return;

        // Снимаем голову, проверяем валидность и кликаем.
        QUEUE.pollFirst();
        // The head was already removed, so a click that is no longer wanted is discarded, not
        // retried.
        if (!stillWanted(mc, player, head)) return;

        final BlockHitResult hit = new BlockHitResult(
            Vec3.atCenterOf(head.target),
            Direction.UP,
            head.target,
            false
        );
        mc.gameMode.useItemOn(player, head.hand, hit);
    }

    /**
     * Клик ещё нужен, если:
     *  - схема загружена,
     *  - клетка в мире заменяема,
     *  - в схеме там не воздух,
     *  - в руке BlockItem именно этого блока.
     */
    private static boolean stillWanted(final Minecraft mc, final LocalPlayer player, final Entry e) {
        final WorldSchematic schematic = schematicWorld();
        if (schematic == null) return false;
        if (!mc.level.getBlockState(e.target).canBeReplaced()) {
            return false;
        }
        final BlockState wanted = schematic.getBlockState(e.target);
        final ItemStack stack = player.getItemInHand(e.hand);
        if (wanted.isAir() || !(stack.getItem() instanceof BlockItem)) {
            return false;
        }
        // The item must be exactly the wanted block's item. A BlockItem for another block fails.
        return wanted.getBlock().asItem() == stack.getItem();
    }

    @Nullable
    private static WorldSchematic schematicWorld() {
        // Catching LinkageError makes a missing or incompatible Litematica read as "no schematic",
        // and the click is then dropped.
        try {
            return SchematicWorldHandler.getSchematicWorld();
        } catch (RuntimeException | LinkageError ignored) {
            return null;
        }
    }
}
