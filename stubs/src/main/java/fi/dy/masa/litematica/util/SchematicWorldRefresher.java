// Stand-in for Litematica's SchematicWorldRefresher: no renderer, so it only forwards chunk render
// requests to the schematic world and counts full refreshes.
package fi.dy.masa.litematica.util;

import fi.dy.masa.litematica.world.SchematicWorldHandler;
import fi.dy.masa.litematica.world.WorldSchematic;
import net.minecraft.core.BlockPos;

public class SchematicWorldRefresher {
    public static final SchematicWorldRefresher INSTANCE = new SchematicWorldRefresher();

    private int updateAllCount;

    public void updateAll() {
        this.updateAllCount++;
    }

    public int getUpdateAllCount() {
        return this.updateAllCount;
    }

    public void markSchematicChunkForRenderUpdate(BlockPos pos) {
        WorldSchematic world = SchematicWorldHandler.getSchematicWorld();
        if (world != null) {
            world.scheduleChunkRenders(pos.getX() >> 4, pos.getZ() >> 4);
        }
    }
}
