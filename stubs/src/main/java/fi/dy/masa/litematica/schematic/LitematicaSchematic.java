// Stand-in for Litematica's LitematicaSchematic: named sub-regions, each a block state container
// at a position relative to the schematic origin.
package fi.dy.masa.litematica.schematic;

import fi.dy.masa.litematica.schematic.container.LitematicaBlockStateContainer;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import org.jetbrains.annotations.Nullable;

public class LitematicaSchematic {
    private final String name;
    private final Map<String, LitematicaBlockStateContainer> containers = new LinkedHashMap<>();
    private final Map<String, BlockPos> regionPositions = new LinkedHashMap<>();
    private final Map<String, Map<BlockPos, BlockEntity>> blockEntities = new LinkedHashMap<>();

    public LitematicaSchematic(String name) {
        this.name = name;
    }

    /** A schematic with one region named like the schematic, holding {@code blocks} (positions relative to the origin). */
    public static LitematicaSchematic fromBlocks(String name, Map<BlockPos, BlockState> blocks) {
        LitematicaSchematic schematic = new LitematicaSchematic(name);
        schematic.addRegion(name, blocks);
        return schematic;
    }

    /**
     * Adds a sub-region holding {@code blocks} (positions relative to the schematic origin). The
     * region's position is the minimum corner of the given positions; its size spans them all.
     */
    public void addRegion(String regionName, Map<BlockPos, BlockState> blocks) {
        int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, minZ = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE, maxZ = Integer.MIN_VALUE;
        for (BlockPos pos : blocks.keySet()) {
            minX = Math.min(minX, pos.getX()); maxX = Math.max(maxX, pos.getX());
            minY = Math.min(minY, pos.getY()); maxY = Math.max(maxY, pos.getY());
            minZ = Math.min(minZ, pos.getZ()); maxZ = Math.max(maxZ, pos.getZ());
        }
        if (blocks.isEmpty()) {
            minX = minY = minZ = maxX = maxY = maxZ = 0;
        }
        LitematicaBlockStateContainer container =
            new LitematicaBlockStateContainer(maxX - minX + 1, maxY - minY + 1, maxZ - minZ + 1);
        for (Map.Entry<BlockPos, BlockState> e : blocks.entrySet()) {
            BlockPos p = e.getKey();
            container.set(p.getX() - minX, p.getY() - minY, p.getZ() - minZ, e.getValue());
        }
        this.containers.put(regionName, container);
        this.regionPositions.put(regionName, new BlockPos(minX, minY, minZ));
    }

    /** Stores a block entity for the region at a position relative to the schematic origin. */
    public void putBlockEntity(String regionName, BlockPos relativePos, BlockEntity blockEntity) {
        this.blockEntities.computeIfAbsent(regionName, k -> new LinkedHashMap<>()).put(relativePos, blockEntity);
    }

    @Nullable
    public BlockEntity getBlockEntity(String regionName, BlockPos relativePos) {
        Map<BlockPos, BlockEntity> map = this.blockEntities.get(regionName);
        return map != null ? map.get(relativePos) : null;
    }

    public String getName() {
        return this.name;
    }

    @Nullable
    public LitematicaBlockStateContainer getSubRegionContainer(String regionName) {
        return this.containers.get(regionName);
    }

    /** The region's minimum corner, relative to the schematic origin. */
    @Nullable
    public BlockPos getSubRegionPosition(String regionName) {
        return this.regionPositions.get(regionName);
    }

    public Map<String, BlockPos> getAreaPositions() {
        return this.regionPositions;
    }
}
