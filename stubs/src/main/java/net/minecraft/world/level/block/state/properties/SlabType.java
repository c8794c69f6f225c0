// Stand-in for Minecraft's SlabType: the half of a slab.
package net.minecraft.world.level.block.state.properties;

import java.util.Locale;

public enum SlabType {
    TOP,
    BOTTOM,
    DOUBLE;

    public String getSerializedName() {
        return this.name().toLowerCase(Locale.ROOT);
    }

    @Override
    public String toString() {
        return this.getSerializedName();
    }
}
