// Stand-in for Minecraft's IntTag: an int value in NBT.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public record IntTag(int value) implements Tag {
    public static IntTag valueOf(int value) {
        // This always makes a new tag, whereas the game caches small values.
        return new IntTag(value);
    }

    @Override
    public byte getId() {
        return TAG_INT;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeInt(this.value);
    }

    @Override
    public String toString() {
        return Integer.toString(this.value);
    }
}
