// Stand-in for Minecraft's ComparatorMode: a comparator's mode.
package net.minecraft.world.level.block.state.properties;

import java.util.Locale;

public enum ComparatorMode {
    COMPARE,
    SUBTRACT;

    public String getSerializedName() {
        return this.name().toLowerCase(Locale.ROOT);
    }

    @Override
    public String toString() {
        return this.getSerializedName();
    }
}
