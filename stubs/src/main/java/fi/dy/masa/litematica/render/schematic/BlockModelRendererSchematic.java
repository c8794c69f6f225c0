// Stand-in for Litematica's BlockModelRendererSchematic: only the face test layerlist hooks; no rendering.
package fi.dy.masa.litematica.render.schematic;

import fi.dy.masa.litematica.data.DataManager;
import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class BlockModelRendererSchematic {
    private boolean useCulling = true;

    /** Faces on the render layer range's edge always render; others follow the vanilla face test when culling. */
    public boolean shouldRenderModelSide(BlockAndTintGetter worldIn, BlockState stateIn, BlockPos posIn,
                                         Direction side, BlockPos neighborPos) {
        if (!this.useCulling || DataManager.getRenderLayerRange().isPositionAtRenderEdgeOnSide(posIn, side)) {
            return true;
        }
        // Litematica also passes every face when translucent rendering with inner sides is on;
        // ignored here.
        return Block.shouldRenderFace(stateIn, worldIn.getBlockState(neighborPos), side);
    }
}
