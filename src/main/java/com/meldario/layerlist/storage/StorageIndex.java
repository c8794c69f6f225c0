/*
 * Tallies, per scope and per storage block, the item ids and counts read from container menus, and
 * stores the tallies in one JSON file under Fabric's config directory. The static helpers supply
 * the keys and sizes that update and get use: scope names the world and dimension, canonicalPos
 * gives both halves of a double chest one position, expectedContainerSize the number of slots to
 * read, and physicalBlocks the list removeNonCanonical clears. Every change sets a dirty flag, so
 * save writes only after a real change, and load replaces everything in memory with the file's
 * contents.
 */
package com.meldario.layerlist.storage;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import fi.dy.masa.malilib.util.StringUtils;
import fi.dy.masa.malilib.util.data.json.JsonUtils;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.BarrelBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.DispenserBlock;
import net.minecraft.world.level.block.HopperBlock;
import net.minecraft.world.level.block.ShulkerBoxBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;

import org.jetbrains.annotations.Nullable;

// The contents of every container the player has looked into, per scope (world or server plus dimension) and canonical position.
// Kept in config/layerlist/storage-index.json and loaded once at start; records outlive the blocks, so readers re-check the block.
@Environment(EnvType.CLIENT)
public class StorageIndex {
    /**
     * Created eagerly when the class loads; its map stays empty until load or update fills it.
     */
    private static final StorageIndex INSTANCE = new StorageIndex();

    // Container slots of a single chest, barrel or shulker box; a double chest has twice as many.
    private static final int CHEST_SLOTS = 27;
    private static final int HOPPER_SLOTS = 5;

    // Dispensers and droppers (a dropper is a dispenser block) show a 3x3 grid.
    private static final int DISPENSER_SLOTS = 9;

    // One container's recorded contents. Several callers read counts directly, so this is a class, not a record.
    public static final class Rec {
        private final BlockPos pos;

        // Item id to the total count over all the container's slots; empty for an empty container.
        public final Map<String, Integer> counts;

        /**
         * Package-private, so code outside this package cannot build records; both builders here
         * pass counts already wrapped read-only.
         */
        Rec(BlockPos pos, Map<String, Integer> counts) {
            this.pos = pos;
            this.counts = counts;
        }

        public BlockPos pos() {
            return this.pos;
        }
    }

    // Scope, then canonical position. Insertion order keeps the saved file stable between saves.
    private final Map<String, Map<BlockPos, Rec>> scopes = new LinkedHashMap<>();

    // Set by every change and cleared by a successful save, so a save without changes writes nothing.
    private boolean dirty;

    public static StorageIndex getInstance() {
        return INSTANCE;
    }

    // Replaces the record at pos with the first slots of the menu. Returns true when the record is new or its counts changed.
    public boolean update(String scope, BlockPos pos, AbstractContainerMenu menu, int slots) {
        Map<String, Integer> counts = new LinkedHashMap<>();
        // Capped by the menu size so a menu shorter than expected cannot go out of bounds; for a
        // double chest the 90-slot menu is read up to 54, leaving the player's 36.
        int end = Math.min(slots, menu.slots.size());

        // The container's own slots come first in every storage menu; the player's 36 follow and are not read.
        for (int i = 0; i < end; i++) {
            ItemStack stack = menu.slots.get(i).getItem();

            if (!stack.isEmpty()) {
                // Stacks of one item add up: two slots of 64 cobblestone give
                // {minecraft:cobblestone=128}.
                counts.merge(itemId(stack), stack.getCount(), Integer::sum);
            }
        }

        Map<BlockPos, Rec> records = this.scopes.computeIfAbsent(scope, ignored -> new LinkedHashMap<>());
        Rec previous = records.get(pos);

        // Runs every tick while the screen is open, so an unchanged container must not mark the index dirty.
        if (previous != null && previous.counts.equals(counts)) {
            return false;
        }

        // Stored immutable because a mutable BlockPos passed in could change later and strand the
        // entry under a stale hash; get and removeNonCanonical still match by equality.
        BlockPos key = pos.immutable();
        // The previous record is replaced whole, so an item no longer present drops out of the
        // counts.
        records.put(key, new Rec(key, Collections.unmodifiableMap(counts)));
        this.dirty = true;

        return true;
    }

    // Drops the records kept at the other blocks of a multi-block storage, e.g. from when a double chest was still single. Returns true if any was dropped.
    public boolean removeNonCanonical(String scope, BlockPos canonical, List<BlockPos> parts) {
        Map<BlockPos, Rec> records = this.scopes.get(scope);

        if (records == null) {
            return false;
        }

        boolean removed = false;

        // The canonical position is skipped even when listed, so the record just written there
        // survives; a part with no record changes nothing.
        for (BlockPos part : parts) {
            if (!part.equals(canonical) && records.remove(part) != null) {
                removed = true;
            }
        }

        if (removed) {
            this.dirty = true;
        }

        return removed;
    }

    // All records of a scope; empty for an unknown scope.
    public Collection<Rec> recordsInScope(String scope) {
        Map<BlockPos, Rec> records = this.scopes.get(scope);

        // A read-only view of the live map rather than a copy, so it reflects later updates and
        // shares LinkedHashMap's rule against changes during iteration.
        return records == null ? Collections.emptyList() : Collections.unmodifiableCollection(records.values());
    }

    @Nullable
    public Rec get(String scope, BlockPos pos) {
        Map<BlockPos, Rec> records = this.scopes.get(scope);

        // Null both for an unknown scope and for a position with no record; lookups match the
        // position passed to update exactly.
        return records == null ? null : records.get(pos);
    }

    // Reads every scope from the file. A missing or unreadable file leaves the index empty; a bad entry is skipped.
    public void load() {
        // Cleared before reading, so a load replaces what was in memory rather than merging with
        // it, and unsaved changes are dropped.
        this.scopes.clear();
        this.dirty = false;

        Path file = indexFile();

        if (!Files.isRegularFile(file)) {
            return;
        }

        try {
            JsonElement element = JsonUtils.parseJsonFile(file);

            // A file that parses but lacks a "scopes" object is treated like a missing one.
            if (element == null || !element.isJsonObject() || !JsonUtils.hasObject(element.getAsJsonObject(), "scopes")) {
                return;
            }

            JsonObject scopesJson = element.getAsJsonObject().getAsJsonObject("scopes");

            for (Map.Entry<String, JsonElement> scopeEntry : scopesJson.entrySet()) {
                if (!scopeEntry.getValue().isJsonArray()) {
                    continue;
                }

                Map<BlockPos, Rec> records = new LinkedHashMap<>();

                for (JsonElement recElement : scopeEntry.getValue().getAsJsonArray()) {
                    Rec rec = readRec(recElement);

                    if (rec != null) {
                        // A position listed twice within a scope keeps its later entry.
                        records.put(rec.pos(), rec);
                    }
                }

                // A scope with no readable records is not kept, so it disappears from the file at
                // the next save.
                if (!records.isEmpty()) {
                    this.scopes.put(scopeEntry.getKey(), records);
                }
            }
        } catch (RuntimeException ignored) {
            // A half-read index is worse than none: start empty.
            this.scopes.clear();
        }
    }

    // Writes the whole index when anything changed since the last load or save.
    public void save() {
        if (!this.dirty) {
            return;
        }

        JsonObject scopesJson = new JsonObject();

        for (Map.Entry<String, Map<BlockPos, Rec>> scopeEntry : this.scopes.entrySet()) {
            if (scopeEntry.getValue().isEmpty()) {
                continue;
            }

            JsonArray records = new JsonArray();

            for (Rec rec : scopeEntry.getValue().values()) {
                records.add(writeRec(rec));
            }

            scopesJson.add(scopeEntry.getKey(), records);
        }

        JsonObject root = new JsonObject();
        root.add("scopes", scopesJson);

        try {
            Path file = indexFile();
            // Creates the layerlist folder on the first save; the call does nothing when it
            // already exists.
            Files.createDirectories(file.getParent());
            JsonUtils.writeJsonToFile(root, file);
            this.dirty = false;
        } catch (Exception ignored) {
            // Stays dirty, so the next save tries again.
        }
    }

    // {"pos": [x, y, z], "items": {"minecraft:cobblestone": 128}}
    private static JsonObject writeRec(Rec rec) {
        JsonArray pos = new JsonArray();
        pos.add(rec.pos().getX());
        pos.add(rec.pos().getY());
        pos.add(rec.pos().getZ());

        JsonObject items = new JsonObject();

        // Entries are written in the counts' insertion order, which is the order items were first
        // met in the slots.
        for (Map.Entry<String, Integer> item : rec.counts.entrySet()) {
            items.addProperty(item.getKey(), item.getValue());
        }

        JsonObject json = new JsonObject();
        json.add("pos", pos);
        json.add("items", items);

        return json;
    }

    @Nullable
    private static Rec readRec(JsonElement element) {
        if (!element.isJsonObject()) {
            return null;
        }

        JsonObject json = element.getAsJsonObject();

        // Each check guards the next: has before get avoids a null, and the size test before the
        // three reads below avoids an index error.
        if (!json.has("pos") || !json.get("pos").isJsonArray() || json.getAsJsonArray("pos").size() != 3) {
            return null;
        }

        JsonArray pos = json.getAsJsonArray("pos");
        BlockPos blockPos = new BlockPos(pos.get(0).getAsInt(), pos.get(1).getAsInt(), pos.get(2).getAsInt());
        Map<String, Integer> counts = new LinkedHashMap<>();

        // A record without an items object loads as an empty container rather than being dropped.
        if (JsonUtils.hasObject(json, "items")) {
            for (Map.Entry<String, JsonElement> item : json.getAsJsonObject("items").entrySet()) {
                int count = item.getValue().getAsInt();

                // Zero and negative counts are left out, matching update, which records only
                // non-empty stacks.
                if (count > 0) {
                    counts.merge(item.getKey(), count, Integer::sum);
                }
            }
        }

        return new Rec(blockPos, Collections.unmodifiableMap(counts));
    }

    private static Path indexFile() {
        return FabricLoader.getInstance().getConfigDir().resolve("layerlist").resolve("storage-index.json");
    }

    // Whether the block at pos is a container whose contents can be indexed. Reads only the loaded level.
    public static boolean isRecordable(Minecraft mc, BlockPos pos) {
        return expectedContainerSize(mc, pos) > 0;
    }

    // The container slots the block's menu shows, or 0 when it is no indexed container.
    // Ender chests are left out: their contents belong to the player, not to the position.
    public static int expectedContainerSize(Minecraft mc, BlockPos pos) {
        if (mc.level == null) {
            return 0;
        }

        BlockState state = mc.level.getBlockState(pos);
        Block block = state.getBlock();

        if (block instanceof ChestBlock) {
            // A chest counts double only when chestPartner confirms the other half, so a chest
            // marked as a half whose partner is missing reads as 27.
            return chestPartner(mc, pos, state) != null ? 2 * CHEST_SLOTS : CHEST_SLOTS;
        }

        if (block instanceof BarrelBlock || block instanceof ShulkerBoxBlock) {
            return CHEST_SLOTS;
        }

        if (block instanceof HopperBlock) {
            return HOPPER_SLOTS;
        }

        if (block instanceof DispenserBlock) {
            return DISPENSER_SLOTS;
        }

        return 0;
    }

    // The one position a storage is recorded under. For a double chest it is the half with the lower x, then the lower z, so both halves give the same answer.
    public static BlockPos canonicalPos(Minecraft mc, BlockPos pos) {
        BlockPos partner = mc.level == null ? null : chestPartner(mc, pos, mc.level.getBlockState(pos));

        // Example: halves at (10,64,5) and (11,64,5) both give (10,64,5); for anything but a
        // double chest the position itself comes back.
        return partner != null && isLower(partner, pos) ? partner : pos.immutable();
    }

    // Every block of the storage, canonical position first; a single block gives just itself, so the list is never empty.
    public static List<BlockPos> physicalBlocks(Minecraft mc, BlockPos pos) {
        BlockPos partner = mc.level == null ? null : chestPartner(mc, pos, mc.level.getBlockState(pos));

        if (partner == null) {
            return List.of(pos.immutable());
        }

        // Same ordering as canonicalPos, so the first element always equals canonicalPos for the
        // same block.
        return isLower(partner, pos) ? List.of(partner, pos.immutable()) : List.of(pos.immutable(), partner);
    }

    // Orders the two halves of a double chest; they share y, so x then z decides.
    private static boolean isLower(BlockPos a, BlockPos b) {
        // && binds tighter than ||, so z decides only when x is equal: (3,_,7) is lower than
        // (3,_,8) and than (4,_,0).
        return a.getX() < b.getX() || a.getX() == b.getX() && a.getZ() < b.getZ();
    }

    // World or server name and dimension, e.g. "My World|minecraft:overworld"; empty without a level.
    public static String scope(Minecraft mc) {
        if (mc.level == null) {
            return "";
        }

        // The string "world" is passed as the default name; the dimension id keeps scopes of one
        // world's dimensions apart.
        return StringUtils.getWorldOrServerNameOrDefault("world") + "|" + mc.level.dimension().identifier();
    }

    // The registry id of the stack's item. Data components are ignored, so all banners of one colour share an id.
    public static String itemId(ItemStack stack) {
        return BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
    }

    // The other half of a double chest, or null for a single chest or anything else. Both halves must point at each other.
    @Nullable
    private static BlockPos chestPartner(Minecraft mc, BlockPos pos, BlockState state) {
        // Expects mc.level non-null; every caller here checks it first. Single chests and blocks
        // without the type property stop here.
        if (!(state.getBlock() instanceof ChestBlock) || !state.hasProperty(ChestBlock.TYPE) || state.getValue(ChestBlock.TYPE) == ChestType.SINGLE) {
            return null;
        }

        BlockPos other = ChestBlock.getConnectedBlockPos(pos, state);
        BlockState otherState = mc.level.getBlockState(other);

        // The mutual check turns down a neighbour that is a half of the same block type but
        // connected to another chest, so only a real pair is reported.
        if (otherState.is(state.getBlock()) && otherState.hasProperty(ChestBlock.TYPE) && otherState.getValue(ChestBlock.TYPE) != ChestType.SINGLE
                && ChestBlock.getConnectedBlockPos(other, otherState).equals(pos)) {
            return other.immutable();
        }

        return null;
    }
}
