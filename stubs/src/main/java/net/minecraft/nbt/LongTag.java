// Stand-in for Minecraft's LongTag: a long value in NBT.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public record LongTag(long value) implements Tag {
    public static LongTag valueOf(long value) {
        // Always a new record here; Minecraft hands back cached instances for small values.
        return new LongTag(value);
    }

    @Override
    public byte getId() {
        return TAG_LONG;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeLong(this.value);
    }

    @Override
    public String toString() {
        return this.value + "L";
    }
}
