// Stand-in for Minecraft's NBT Tag: only what layerlist calls.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public interface Tag {
    byte TAG_INT = 3;
    byte TAG_LONG = 4;
    byte TAG_STRING = 8;
    byte TAG_LIST = 9;
    byte TAG_COMPOUND = 10;

    byte getId();

    void write(DataOutput out) throws IOException;

    static Tag read(byte id, DataInput in, int depth) throws IOException {
        if (depth > 512) {
            throw new IOException("NBT too deep");
        }
        return switch (id) {
            case TAG_INT -> IntTag.valueOf(in.readInt());
            case TAG_LONG -> LongTag.valueOf(in.readLong());
            case TAG_STRING -> StringTag.valueOf(in.readUTF());
            case TAG_LIST -> ListTag.read(in, depth);
            case TAG_COMPOUND -> CompoundTag.read(in, depth);
            // Byte, short, float, double, end and array ids all fail here, though Minecraft reads
            // them.
            default -> throw new IOException("Unknown NBT tag id " + id);
        };
    }
}
