// Stand-in for Litematica's SubRegionPlacement: a sub-region's position (relative to the
// placement origin), rotation, mirror and enabled flags.
package fi.dy.masa.litematica.schematic.placement;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;

public class SubRegionPlacement {
    private final String name;
    private final BlockPos pos;
    /**
     * Rotation and mirror stay NONE, since nothing here sets them; Litematica lets each sub-region
     * placement be rotated and mirrored.
     */
    private Rotation rotation = Rotation.NONE;
    private Mirror mirror = Mirror.NONE;
    private boolean enabled = true;

    public SubRegionPlacement(BlockPos pos, String name) {
        this.pos = pos;
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public BlockPos getPos() {
        return this.pos;
    }

    public Rotation getRotation() {
        return this.rotation;
    }

    public Mirror getMirror() {
        return this.mirror;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean matchesRequirement(RequiredEnabled required) {
        return required == RequiredEnabled.ANY || this.enabled;
    }

    public enum RequiredEnabled {
        ANY,
        PLACEMENT_ENABLED
    }
}
