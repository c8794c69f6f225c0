package com.meldario.layerlist.storage;

import fi.dy.masa.malilib.util.GuiUtils;

import java.util.ArrayDeque;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.inventory.AbstractContainerMenu;

// Observes containers as they are opened so their contents can be indexed.
@Environment(EnvType.CLIENT)
public class ContainerObserver {
    // A block use precedes the storage screen opening by only a short time; keep the window short so a stale pending click can't attach to a later, unrelated menu.
    private static final long PENDING_TIMEOUT_MS = 3000L;

    // Real containers are opened one at a time; a modest cap just absorbs a burst without growing unbounded.
    private static final int MAX_PENDING = 4;

    // A queued intent to index the container behind a block the player just interacted with.
    private record Pending(BlockPos pos, long at) {
    }

    /**
     * Candidates in click order with the oldest at the front, never more than MAX_PENDING; the
     * oldest is dropped first.
     */
    private static final ArrayDeque<Pending> pending = new ArrayDeque<>();

    private static AbstractContainerMenu activeMenu;
    private static int activeSlots;
    private static BlockPos activePos;
    private static String activeScope;

    /**
     * The level seen on the last tick. A change, including to or from null, saves the open
     * container and drops all candidates.
     */
    private static ClientLevel lastLevel;

    // Called for every block the player uses. A recordable block that opens a screen is queued as a candidate; anything else clears all pending candidates, so a later unrelated menu can never be indexed at the wrong block.
    public static void onBlockInteracted(BlockPos pos, boolean opensScreen) {
        Minecraft mc = Minecraft.getInstance();

        if (opensScreen && StorageIndex.isRecordable(mc, pos)) {
            if (pending.size() >= MAX_PENDING) {
                pending.pollFirst();
            }

            pending.addLast(new Pending(pos.immutable(), System.currentTimeMillis()));
        } else {
            pending.clear();
        }
    }

    // Called when the player interacts with something other than a block; drops all pending candidates.
    public static void onNonBlockInteraction() {
        pending.clear();
    }

    public static void onClientTick(Minecraft mc) {
        if (mc.level != lastLevel) {
            // Saved before lastLevel moves on, using the scope captured when the menu opened, so
            // the contents land under the old world.
            saveAndClearActive(mc);
            pending.clear();

            lastLevel = mc.level;
        }

        if (mc.level == null) {
            return;
        }

        long now = System.currentTimeMillis();

        // Entries are added in time order, so expiry only needs to trim from the front.
        while (!pending.isEmpty() && now - pending.peekFirst().at() > PENDING_TIMEOUT_MS) {
            pending.pollFirst();
        }

        AbstractContainerMenu opened = null;

        if (GuiUtils.getCurrentScreen() instanceof AbstractContainerScreen<?> screen) {
            opened = screen.getMenu();
        }

        // The storage menu just closed.
        if (activeMenu != null && opened != activeMenu) {
            // This also fires when a different menu replaced this one. Running it before the open
            // check lets one tick save the old menu and match the new one.
            saveAndClearActive(mc);
        }

        // A new menu opened with a recordable-block click pending; match it to the oldest pending candidate.
        if (activeMenu == null && opened != null && !pending.isEmpty() && hasMenuType(opened)) {
            // The candidate is consumed even when the slot count does not match, so a mismatched
            // menu is never retried against the same click.
            Pending origin = pending.pollFirst();
            BlockPos originPos = origin.pos();

            int slots = storageSlotCount(mc, originPos, opened);

            if (slots > 0) {
                activeMenu = opened;
                activeSlots = slots;
                activePos = StorageIndex.canonicalPos(mc, originPos);
                // The non-short-circuit | below keeps update running even when pruning already
                // changed something.
                activeScope = StorageIndex.scope(mc);

                // Drop entries recorded under the storage's other blocks so only the canonical position holds its contents.
                boolean pruned = StorageIndex.getInstance().removeNonCanonical(activeScope, activePos, StorageIndex.physicalBlocks(mc, activePos));
                // Save and refresh search when anything changed.
                if (StorageIndex.getInstance().update(activeScope, activePos, activeMenu, activeSlots) | pruned) {
                    StorageIndex.getInstance().save();
                    StorageSearch.getInstance().requestRefresh();
                }
            }
        } else if (activeMenu != null && opened == activeMenu) {
            // Still open: pick up content changes.
            if (StorageIndex.getInstance().update(activeScope, activePos, activeMenu, activeSlots)) {
                StorageSearch.getInstance().requestRefresh();
            }
        }
    }

    private static boolean hasMenuType(AbstractContainerMenu menu) {
        try {
            // A menu without a type, or whose getType() throws, is never matched to a block.
            return menu.getType() != null;
        } catch (RuntimeException ignored) {
            return false;
        }
    }

    // Persist the active container and clear driver state. Called on screen close and on world change.
    public static void saveAndClearActive(Minecraft mc) {
        if (activeMenu != null && activePos != null && activeScope != null) {
            // One last update picks up changes made since the previous tick, before saving.
            StorageIndex.getInstance().update(activeScope, activePos, activeMenu, activeSlots);
            StorageIndex.getInstance().save();
            StorageSearch.getInstance().requestRefresh();
        }

        activeMenu = null;
        activeSlots = 0;
        activePos = null;
        activeScope = null;
    }

    // Returns the container's slot count if the menu is exactly that container plus the 36 player slots, else 0.
    private static int storageSlotCount(Minecraft mc, BlockPos storage, AbstractContainerMenu menu) {
        if (mc.level == null) {
            return 0;
        }

        int expected = StorageIndex.expectedContainerSize(mc, storage);

        // The 36 are 27 main plus 9 hotbar slots. For example, an expected 27 requires exactly 63
        // menu slots; 62 or 64 gives 0.
        return expected > 0 && menu.slots.size() == expected + 36 ? expected : 0;
    }
}
