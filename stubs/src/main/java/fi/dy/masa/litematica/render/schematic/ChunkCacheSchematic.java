// Stand-in for Litematica's ChunkCacheSchematic: a read view of the schematic world.
package fi.dy.masa.litematica.render.schematic;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class ChunkCacheSchematic {
    private final Level world;

    public ChunkCacheSchematic(Level world) {
        this.world = world;
    }

    public BlockState getBlockState(BlockPos pos) {
        return this.world.getBlockState(pos);
    }
}
