// Stand-in for Minecraft's DoorHingeSide: the hinge side of a door.
package net.minecraft.world.level.block.state.properties;

import java.util.Locale;

public enum DoorHingeSide {
    LEFT,
    RIGHT;

    public String getSerializedName() {
        return this.name().toLowerCase(Locale.ROOT);
    }

    @Override
    public String toString() {
        return this.getSerializedName();
    }
}
