// Stand-in for Litematica's FluidModelRendererSchematic: only the top/bottom face tests layerlist hooks; no rendering.
package fi.dy.masa.litematica.render.schematic;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

public class FluidModelRendererSchematic {
    /** The top face renders unless the same fluid is above. */
    public boolean shouldRenderTopFace(FluidState fluidState, BlockPos pos, FluidState fluidStateUp) {
        return !fluidStateUp.getType().isSame(fluidState.getType());
    }

    /** The bottom face renders unless the same fluid is below. */
    public boolean shouldRenderBottomFace(FluidState fluidState, BlockState blockState, BlockPos pos,
                                          FluidState fluidStateDown, BlockState blockStateDown) {
        return !fluidStateDown.getType().isSame(fluidState.getType());
    }
}
