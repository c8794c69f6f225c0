// Stand-in for Litematica's ChunkRendererSchematicVbo: the chunk, its schematic view and the
// overlay culling test layerlist hooks; no rendering.
package fi.dy.masa.litematica.render.schematic;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class ChunkRendererSchematicVbo {
    protected ChunkCacheSchematic schematicWorldView;
    private final ChunkPos chunkPos;
    private int rebuildCount;

    public ChunkRendererSchematicVbo(Level schematicWorld, ChunkPos chunkPos) {
        this.schematicWorldView = new ChunkCacheSchematic(schematicWorld);
        this.chunkPos = chunkPos;
    }

    protected ChunkPos getChunkPos() {
        return this.chunkPos;
    }

    /** No renderer: a rebuild only counts. */
    public void rebuildChunk() {
        this.rebuildCount++;
    }

    /** The overlay at a position is culled when no face of the schematic block would render against its schematic neighbors. */
    protected boolean shouldCullOverlayPos(BlockPos pos, BlockState stateSchematic, BlockState stateClient) {
        for (Direction side : Direction.values()) {
            if (Block.shouldRenderFace(stateSchematic, this.schematicWorldView.getBlockState(pos.relative(side)), side)) {
                return false;
            }
        }
        return true;
    }
}
