// Stand-in for Minecraft's ListTag: an ordered list of tags.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();

    public ListTag() {
    }

    @Override
    public Tag get(int index) {
        return this.list.get(index);
    }

    @Override
    public Tag set(int index, Tag tag) {
        return this.list.set(index, tag);
    }

    @Override
    public void add(int index, Tag tag) {
        this.list.add(index, tag);
    }

    @Override
    public Tag remove(int index) {
        return this.list.remove(index);
    }

    @Override
    public int size() {
        return this.list.size();
    }

    @Override
    public byte getId() {
        return TAG_LIST;
    }

    // Each element carries its own type id, so mixed lists round-trip too.
    @Override
    public void write(DataOutput out) throws IOException {
        // The game's format writes one element type byte ahead of the count instead, so this
        // stream does not match its list encoding.
        out.writeInt(this.list.size());
        for (Tag tag : this.list) {
            out.writeByte(tag.getId());
            tag.write(out);
        }
    }

    static ListTag read(DataInput in, int depth) throws IOException {
        int size = in.readInt();
        if (size < 0) {
            throw new IOException("Negative list size " + size);
        }
        ListTag out = new ListTag();
        for (int i = 0; i < size; i++) {
            out.add(Tag.read(in.readByte(), in, depth + 1));
        }
        return out;
    }

    @Override
    public String toString() {
        return this.list.toString();
    }
}
