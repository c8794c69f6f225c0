// Stand-in for Litematica's schematic chunk manager: a chunk "exists" where an enabled placement reaches it.
package fi.dy.masa.litematica.world;

import fi.dy.masa.litematica.data.DataManager;
import net.minecraft.core.BlockPos;

public class ChunkManagerSchematic {
    public boolean hasChunk(int chunkX, int chunkZ) {
        return !DataManager.getSchematicPlacementManager()
            .getAllPlacementsTouchingChunk(new BlockPos(chunkX << 4, 0, chunkZ << 4)).isEmpty();
    }
}
