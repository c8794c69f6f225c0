// Stand-in for Minecraft's Half: the upper or lower half of a trapdoor or stair.
package net.minecraft.world.level.block.state.properties;

import java.util.Locale;

public enum Half {
    TOP,
    BOTTOM;

    public String getSerializedName() {
        return this.name().toLowerCase(Locale.ROOT);
    }

    @Override
    public String toString() {
        return this.getSerializedName();
    }
}
