// Stand-in for Minecraft's LevelChunk: a view of one chunk column of a Level.
package net.minecraft.world.level.chunk;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

public class LevelChunk {
    private final Level level;
    private final ChunkPos pos;

    public LevelChunk(Level level, ChunkPos pos) {
        this.level = level;
        this.pos = pos;
    }

    public ChunkPos getPos() {
        return this.pos;
    }

    /**
     * Asks the level on each call; Minecraft's chunk keeps its own map.
     */
    public Map<BlockPos, BlockEntity> getBlockEntities() {
        return this.level.getBlockEntitiesInChunk(this.pos.x(), this.pos.z());
    }
}
