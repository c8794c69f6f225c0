/*
 * Keeps per-chunk counts of missing and mismatched block states in memory for one world key and
 * schematic signature, and stores them in one compressed NBT file per world and dimension under
 * the config directory. ensure must run before get and put so that the memory belongs to the
 * current world and signature; a switch first force-saves the old data, then clears the memory and
 * loads the stored entry for the new signature. put marks the cache dirty only when counts change.
 * save writes at most once per interval unless it is forced, and merges the current entry with the
 * other signatures already in the file.
 */
package com.meldario.layerlist.core;

import fi.dy.masa.malilib.util.StringUtils;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2IntMap;
import it.unimi.dsi.fastutil.objects.Object2IntOpenHashMap;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/** Persists per-chunk verification counts per world and schematic signature. */
@Environment(EnvType.CLIENT)
public class VerifyCache {

    private static final VerifyCache INSTANCE = new VerifyCache();
    /**
     * The file keeps this many signature entries, the current one included.
     */
    private static final int MAX_SIGNATURES = 8;
    /**
     * Minimum gap in milliseconds between two unforced writes.
     */
    private static final long SAVE_INTERVAL_MS = 10_000;

    /** Per-chunk counts of missing and mismatched block states. */
    public record ChunkCounts(
            Object2IntOpenHashMap<BlockState> missing,
            Object2IntOpenHashMap<BlockState> mismatch) {
    }

    private final Long2ObjectOpenHashMap<ChunkCounts> chunks = new Long2ObjectOpenHashMap<>();
    /**
     * Empty until the first ensure; save returns early while it is empty, so nothing is written
     * before then.
     */
    private String worldKey = "";
    private String signature = "";
    /**
     * Set when counts change or a write fails, and cleared when a write starts.
     */
    private boolean dirty;
    private long lastSave;

    public static VerifyCache getInstance() {
        return INSTANCE;
    }

    public void ensure(Minecraft mc, String signature) {
        String worldKey = worldKey(mc);
        if (!worldKey.equals(this.worldKey) || !signature.equals(this.signature)) {
            // The save must come before the fields are reassigned, so the old chunks are written
            // under the old world key and signature and not under the new ones.
            save(true);
            this.chunks.clear();
            this.worldKey = worldKey;
            this.signature = signature;
            // Cleared so that the data about to be loaded is not written back unchanged.
            this.dirty = false;
            load(mc);
        }
    }

    @Nullable
    public ChunkCounts get(long chunkKey) {
        return this.chunks.get(chunkKey);
    }

    public void put(long chunkKey,
                    Object2IntOpenHashMap<BlockState> missing,
                    Object2IntOpenHashMap<BlockState> mismatch) {
        // Stores the caller's map objects. dirty is raised only for a new chunk or when either map
        // differs by equals from the stored one, so putting identical counts again causes no
        // write.
        ChunkCounts previous = this.chunks.put(chunkKey, new ChunkCounts(missing, mismatch));
        if (previous == null
                || !previous.missing().equals(missing)
                || !previous.mismatch().equals(mismatch)) {
            this.dirty = true;
        }
    }

    public void save(boolean force) {
        if (!this.dirty || this.worldKey.isEmpty()) {
            return;
        }
        long now = System.currentTimeMillis();
        // For example, an unforced call 4 000 ms after the last write returns and leaves dirty
        // set; a call after 10 000 ms writes.
        if (!force && now - this.lastSave < SAVE_INTERVAL_MS) {
            return;
        }
        this.lastSave = now;
        this.dirty = false;
        try {
            Path file = cacheFile(this.worldKey);
            Files.createDirectories(file.getParent());
            // The existing file is read so that entries for other signatures survive this write.
            CompoundTag root = Files.exists(file)
                    ? NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap())
                    : new CompoundTag();
            List<CompoundTag> others = new ArrayList<>();
            // Any stored entry for the current signature is left out here, because writeEntry
            // supplies a fresh one.
            for (Tag tag : root.getListOrEmpty("entries")) {
                if (tag instanceof CompoundTag entry
                        && !this.signature.equals(entry.getStringOr("sig", ""))) {
                    others.add(entry);
                }
            }
            // Keep the most recently used other signatures, newest first
            others.sort(Comparator.comparingLong((CompoundTag other) ->
                    other.getLongOr("used", 0L)).reversed());
            ListTag next = new ListTag();
            next.add(writeEntry(now));
            // For example, with ten other signatures the seven with the highest "used" stamps are
            // kept, which with the current entry makes eight.
            for (int i = 0; i < others.size() && i < MAX_SIGNATURES - 1; i++) {
                next.add(others.get(i));
            }
            CompoundTag out = new CompoundTag();
            out.put("entries", next);
            NbtIo.writeCompressed(out, file);
        } catch (Exception e) {
            // Nothing was written, so the counts stay pending for the next save.
            this.dirty = true;
        }
    }

    /**
     * Stamps the entry with the save time, so on the next save it ranks as the newest of the other
     * signatures.
     */
    private CompoundTag writeEntry(long now) {
        CompoundTag entry = new CompoundTag();
        entry.putString("sig", this.signature);
        entry.putLong("used", now);
        ListTag list = new ListTag();
        for (Long2ObjectMap.Entry<ChunkCounts> chunkEntry
                : this.chunks.long2ObjectEntrySet()) {
            CompoundTag tag = new CompoundTag();
            tag.putLong("pos", chunkEntry.getLongKey());
            tag.put("missing", writeCounts(chunkEntry.getValue().missing()));
            tag.put("mismatch", writeCounts(chunkEntry.getValue().mismatch()));
            list.add(tag);
        }
        entry.put("chunks", list);
        return entry;
    }

    /**
     * Writes one compound per state, holding the state's NBT and its count.
     */
    private static ListTag writeCounts(Object2IntOpenHashMap<BlockState> counts) {
        ListTag list = new ListTag();
        for (Object2IntMap.Entry<BlockState> entry : counts.object2IntEntrySet()) {
            CompoundTag tag = new CompoundTag();
            tag.put("state", NbtUtils.writeBlockState(entry.getKey()));
            tag.putInt("count", entry.getIntValue());
            list.add(tag);
        }
        return list;
    }

    /**
     * Without a level there is no block registry to decode states, so nothing is loaded. Only the
     * first entry whose signature matches is read, and any exception throws away the chunks loaded
     * so far.
     */
    private void load(Minecraft mc) {
        if (mc.level == null) {
            return;
        }
        try {
            Path file = cacheFile(this.worldKey);
            if (!Files.exists(file)) {
                return;
            }
            CompoundTag root = NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap());
            HolderGetter<Block> blocks =
                    mc.level.registryAccess().lookupOrThrow(Registries.BLOCK);
            for (Tag tag : root.getListOrEmpty("entries")) {
                if (!(tag instanceof CompoundTag entry)
                        || !this.signature.equals(entry.getStringOr("sig", ""))) {
                    continue;
                }
                for (Tag chunkTag : entry.getListOrEmpty("chunks")) {
                    if (chunkTag instanceof CompoundTag chunk) {
                        // A chunk tag without "pos" is stored under key 0.
                        this.chunks.put(chunk.getLongOr("pos", 0L), new ChunkCounts(
                                readCounts(blocks, chunk.getListOrEmpty("missing")),
                                readCounts(blocks, chunk.getListOrEmpty("mismatch"))));
                    }
                }
                return;
            }
        } catch (Exception ignored) {
            this.chunks.clear();
        }
    }

    private static Object2IntOpenHashMap<BlockState> readCounts(
            HolderGetter<Block> blocks,
            ListTag list) {
        Object2IntOpenHashMap<BlockState> counts = new Object2IntOpenHashMap<>();
        for (Tag tag : list) {
            if (!(tag instanceof CompoundTag item)) {
                continue;
            }
            BlockState state = NbtUtils.readBlockState(blocks,
                    item.getCompoundOrEmpty("state"));
            int count = item.getIntOr("count", 0);
            // States that decode to air and counts of zero or less are dropped; addTo sums two
            // tags that decode to the same state.
            if (!state.isAir() && count > 0) {
                counts.addTo(state, count);
            }
        }
        return counts;
    }

    private static String worldKey(Minecraft mc) {
        // Combines the world or server name with the dimension identifier, so each dimension gets
        // its own file; for example "My World" and "minecraft:overworld" become
        // "My_World_minecraft_overworld".
        String name = StringUtils.getWorldOrServerNameOrDefault("world");
        String dimension = mc.level != null
                ? mc.level.dimension().identifier().toString()
                : "unknown";
        return sanitize(name + "_" + dimension);
    }

    private static Path cacheFile(String worldKey) {
        // Resolves to layerlist/verify-cache/<worldKey>.nbt inside the Fabric config directory.
        return FabricLoader.getInstance().getConfigDir()
                .resolve("layerlist").resolve("verify-cache")
                .resolve(worldKey + ".nbt");
    }

    private static String sanitize(String text) {
        StringBuilder result = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Any character that is not a letter, a digit, '.' or '-' becomes '_'; isLetterOrDigit
            // also accepts non-ASCII letters and digits.
            result.append(Character.isLetterOrDigit(c) || c == '.' || c == '-' ? c : '_');
        }
        return result.toString();
    }
}
