// Stand-in for Minecraft's AttachFace: where a lever or button hangs.
package net.minecraft.world.level.block.state.properties;

import java.util.Locale;

public enum AttachFace {
    FLOOR,
    WALL,
    CEILING;

    public String getSerializedName() {
        return this.name().toLowerCase(Locale.ROOT);
    }

    @Override
    public String toString() {
        return this.getSerializedName();
    }
}
