// Stand-in for Minecraft's CompoundTag: named tags, kept in insertion order.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class CompoundTag implements Tag {
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    public CompoundTag() {
    }

    @Nullable
    public Tag put(String key, Tag tag) {
        return this.tags.put(key, tag);
    }

    public void putString(String key, String value) {
        this.tags.put(key, StringTag.valueOf(value));
    }

    public void putInt(String key, int value) {
        this.tags.put(key, IntTag.valueOf(value));
    }

    public void putLong(String key, long value) {
        this.tags.put(key, LongTag.valueOf(value));
    }

    public boolean contains(String key) {
        return this.tags.containsKey(key);
    }

    public boolean isEmpty() {
        return this.tags.isEmpty();
    }

    public String getStringOr(String key, String fallback) {
        return this.tags.get(key) instanceof StringTag t ? t.value() : fallback;
    }

    public int getIntOr(String key, int fallback) {
        // Only an IntTag counts here; the game's getIntOr also converts other numeric tags, such
        // as a long or a byte.
        return this.tags.get(key) instanceof IntTag t ? t.value() : fallback;
    }

    public long getLongOr(String key, long fallback) {
        Tag tag = this.tags.get(key);
        if (tag instanceof LongTag t) return t.value();
        if (tag instanceof IntTag t) return t.value();
        return fallback;
    }

    public ListTag getListOrEmpty(String key) {
        return this.tags.get(key) instanceof ListTag t ? t : new ListTag();
    }

    public CompoundTag getCompoundOrEmpty(String key) {
        return this.tags.get(key) instanceof CompoundTag t ? t : new CompoundTag();
    }

    @Override
    public byte getId() {
        return TAG_COMPOUND;
    }

    // Entries as (type id, name, payload); type 0 ends the compound.
    @Override
    public void write(DataOutput out) throws IOException {
        for (Map.Entry<String, Tag> e : this.tags.entrySet()) {
            out.writeByte(e.getValue().getId());
            out.writeUTF(e.getKey());
            e.getValue().write(out);
        }
        out.writeByte(0);
    }

    static CompoundTag read(DataInput in, int depth) throws IOException {
        CompoundTag out = new CompoundTag();
        byte id;
        while ((id = in.readByte()) != 0) {
            String name = in.readUTF();
            out.tags.put(name, Tag.read(id, in, depth + 1));
        }
        return out;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CompoundTag c && c.tags.equals(this.tags);
    }

    @Override
    public int hashCode() {
        return this.tags.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<String, Tag> e : this.tags.entrySet()) {
            if (sb.length() > 1) sb.append(',');
            sb.append(e.getKey()).append(':').append(e.getValue());
        }
        return sb.append('}').toString();
    }
}
