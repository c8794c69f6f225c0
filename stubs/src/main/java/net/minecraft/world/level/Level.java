// Stand-in for Minecraft's Level: a real map of block states (air where nothing is set) and block entities,
// kept per chunk column; every chunk counts as loaded until unloadChunk is called for it.
package net.minecraft.world.level;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.LeverBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.chunk.LevelChunk;

import org.jetbrains.annotations.Nullable;

public abstract class Level implements BlockGetter {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("the_nether"));
    public static final ResourceKey<Level> END = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("the_end"));

    private final ResourceKey<Level> dimension;
    private final boolean isClientSide;
    private final int minY;
    private final int height;
    private final Long2ObjectOpenHashMap<BlockState> states = new Long2ObjectOpenHashMap<>();
    private final Long2ObjectOpenHashMap<Map<BlockPos, BlockEntity>> blockEntities = new Long2ObjectOpenHashMap<>();
    private final Long2ObjectOpenHashMap<LevelChunk> chunks = new Long2ObjectOpenHashMap<>();
    private final Set<Long> unloadedChunks = new HashSet<>();

    /** An overworld client-side level. */
    protected Level() {
        this(OVERWORLD, true);
    }

    protected Level(ResourceKey<Level> dimension, boolean isClientSide) {
        // Every dimension gets the overworld's -64 to 319 here, while in Minecraft the Nether and
        // End span 0 to 255.
        this(dimension, isClientSide, -64, 384);
    }

    protected Level(ResourceKey<Level> dimension, boolean isClientSide, int minY, int height) {
        this.dimension = dimension;
        this.isClientSide = isClientSide;
        this.minY = minY;
        this.height = height;
    }

    public ResourceKey<Level> dimension() {
        return this.dimension;
    }

    public boolean isClientSide() {
        return this.isClientSide;
    }

    /** The built-in registries; touching Blocks first makes sure the blocks and their transformers are registered. */
    public RegistryAccess registryAccess() {
        Blocks.AIR.getClass();
        return BuiltInRegistries.access();
    }

    public int getMinY() {
        return this.minY;
    }

    /** The highest buildable y (inclusive). */
    public int getMaxY() {
        return this.minY + this.height - 1;
    }

    public boolean isOutsideBuildHeight(int y) {
        return y < this.minY || y > this.getMaxY();
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        if (this.isOutsideBuildHeight(pos.getY())) {
            return Blocks.VOID_AIR.defaultBlockState();
        }
        if (!this.hasChunk(pos.getX() >> 4, pos.getZ() >> 4)) {
            return Blocks.AIR.defaultBlockState();
        }
        BlockState state = this.states.get(pos.asLong());
        return state != null ? state : Blocks.AIR.defaultBlockState();
    }

    /**
     * Stores the state; a changed block drops its old block entity and an EntityBlock gets a new one.
     * Calls sendBlockUpdated(pos, old, new, flags) when the state changed.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (this.isOutsideBuildHeight(pos.getY()) || !this.hasChunk(pos.getX() >> 4, pos.getZ() >> 4)) {
            return false;
        }
        BlockPos at = pos.immutable();
        BlockState old = this.getBlockState(at);
        if (old == state) {
            return false;
        }
        if (state.isAir()) {
            this.states.remove(at.asLong());
        } else {
            this.states.put(at.asLong(), state);
        }
        Map<BlockPos, BlockEntity> inChunk = this.blockEntitiesIn(at.getX() >> 4, at.getZ() >> 4);
        if (old.getBlock() != state.getBlock()) {
            inChunk.remove(at);
            if (state.getBlock() instanceof EntityBlock entityBlock) {
                BlockEntity entity = entityBlock.newBlockEntity(at, state);
                if (entity != null) {
                    entity.setLevel(this);
                    inChunk.put(at, entity);
                }
            }
        } else {
            BlockEntity entity = inChunk.get(at);
            if (entity != null) {
                entity.setBlockState(state);
            }
        }
        // This is called for every change whatever the flags; Minecraft sends it only when
        // UPDATE_CLIENTS is set, and also runs neighbour updates and onPlace, which never happen
        // here.
        this.sendBlockUpdated(at, old, state, flags);
        return true;
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        return this.setBlock(pos, state, Block.UPDATE_ALL);
    }

    /** Called by setBlock after a change; the client level overrides it. */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    @Nullable
    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        if (!this.hasChunk(pos.getX() >> 4, pos.getZ() >> 4)) {
            return null;
        }
        Map<BlockPos, BlockEntity> inChunk = this.blockEntities.get(ChunkPos.pack(pos.getX() >> 4, pos.getZ() >> 4));
        return inChunk != null ? inChunk.get(pos) : null;
    }

    private Map<BlockPos, BlockEntity> blockEntitiesIn(int chunkX, int chunkZ) {
        return this.blockEntities.computeIfAbsent(ChunkPos.pack(chunkX, chunkZ), k -> new LinkedHashMap<>());
    }

    /** The block entities of one chunk column, by position (read-only view). */
    public Map<BlockPos, BlockEntity> getBlockEntitiesInChunk(int chunkX, int chunkZ) {
        Map<BlockPos, BlockEntity> inChunk = this.blockEntities.get(ChunkPos.pack(chunkX, chunkZ));
        return inChunk != null ? Collections.unmodifiableMap(inChunk) : Map.of();
    }

    public boolean hasChunk(int chunkX, int chunkZ) {
        return !this.unloadedChunks.contains(ChunkPos.pack(chunkX, chunkZ));
    }

    public boolean isLoaded(BlockPos pos) {
        return this.hasChunk(pos.getX() >> 4, pos.getZ() >> 4);
    }

    public LevelChunk getChunk(int chunkX, int chunkZ) {
        return this.chunks.computeIfAbsent(ChunkPos.pack(chunkX, chunkZ), k -> new LevelChunk(this, new ChunkPos(chunkX, chunkZ)));
    }

    /** Stand-in: marks a chunk column loaded again and returns it. */
    public LevelChunk loadChunk(int chunkX, int chunkZ) {
        this.unloadedChunks.remove(ChunkPos.pack(chunkX, chunkZ));
        return this.getChunk(chunkX, chunkZ);
    }

    /** Stand-in: marks a chunk column unloaded; its cells read as air until it is loaded again. */
    public void unloadChunk(int chunkX, int chunkZ) {
        this.unloadedChunks.add(ChunkPos.pack(chunkX, chunkZ));
    }

    /** Whether a neighbour powers the cell: a redstone block or a powered lever next to it. */
    public boolean hasNeighborSignal(BlockPos pos) {
        // Only direct neighbours are checked; Minecraft also counts wires, torches, repeaters and
        // any solid neighbour carrying strong power, such as the block a powered lever sits on.
        for (Direction direction : Direction.values()) {
            BlockState neighbour = this.getBlockState(pos.relative(direction));
            if (neighbour.is(Blocks.REDSTONE_BLOCK)
                    || neighbour.getBlock() instanceof LeverBlock && neighbour.getValue(BlockStateProperties.POWERED)) {
                return true;
            }
        }
        return false;
    }
}
