// Stand-in for Minecraft's FluidState: the fluid in a cell.
package net.minecraft.world.level.material;

public final class FluidState {
    private final Fluid type;

    public FluidState(Fluid type) {
        this.type = type;
    }

    public Fluid getType() {
        return this.type;
    }

    public boolean isEmpty() {
        return this.type == Fluids.EMPTY;
    }
}
