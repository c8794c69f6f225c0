// Stand-in for Litematica's WorldSchematic: a level whose blocks come from the enabled placements'
// schematics at their origins (enabled sub-regions only). No rendering: chunk render requests are recorded.
package fi.dy.masa.litematica.world;

import fi.dy.masa.litematica.data.DataManager;
import fi.dy.masa.litematica.schematic.LitematicaSchematic;
import fi.dy.masa.litematica.schematic.container.LitematicaBlockStateContainer;
import fi.dy.masa.litematica.schematic.placement.SchematicPlacement;
import fi.dy.masa.litematica.schematic.placement.SubRegionPlacement;
import fi.dy.masa.litematica.util.SchematicUtils;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import org.jetbrains.annotations.Nullable;

public class WorldSchematic extends Level {
    private final ChunkManagerSchematic chunkManager = new ChunkManagerSchematic();
    private final List<ChunkPos> scheduledChunkRenders = new ArrayList<>();

    public WorldSchematic() {
        super();
    }

    /** The block of the last enabled placement that has one here; otherwise what an empty level holds (air). */
    @Override
    public BlockState getBlockState(BlockPos pos) {
        BlockState[] found = new BlockState[1];
        forEachCell(pos, (placement, sub, schematic, container, cell) -> {
            BlockState state = container.get(cell.getX(), cell.getY(), cell.getZ());
            if (!state.isAir() && state.getBlock() != Blocks.STRUCTURE_VOID) {
                found[0] = transform(state, placement, sub);
            }
        });
        return found[0] != null ? found[0] : super.getBlockState(pos);
    }

    /** One enabled sub-region's container cell at a world position. */
    private interface CellVisitor {
        void visit(SchematicPlacement placement, SubRegionPlacement sub, LitematicaSchematic schematic,
                   LitematicaBlockStateContainer container, BlockPos cell);
    }

    /** Visits, in placement order, every enabled sub-region of an enabled placement that covers {@code pos}. */
    private static void forEachCell(BlockPos pos, CellVisitor visitor) {
        for (SchematicPlacement placement : DataManager.getSchematicPlacementManager().getAllSchematicsPlacements()) {
            if (!placement.isEnabled()) {
                continue;
            }
            LitematicaSchematic schematic = placement.getSchematic();
            for (SubRegionPlacement sub : placement.getAllSubRegionsPlacements()) {
                LitematicaBlockStateContainer container = schematic.getSubRegionContainer(sub.getName());
                if (!sub.isEnabled() || container == null) {
                    continue;
                }
                BlockPos cell = SchematicUtils.getSchematicContainerPositionFromWorldPosition(
                    pos, schematic, sub.getName(), placement, sub, container);
                if (cell != null) {
                    visitor.visit(placement, sub, schematic, container, cell);
                }
            }
        }
    }

    /** Mirror of the placement, then of the sub-region (axis swapped under a quarter turn), then the combined rotation. */
    private static BlockState transform(BlockState state, SchematicPlacement placement, SubRegionPlacement sub) {
        Rotation mainRotation = placement.getRotation();
        Rotation rotation = mainRotation.getRotated(sub.getRotation());
        Mirror mirrorMain = placement.getMirror();
        Mirror mirrorSub = sub.getMirror();
        if (mirrorSub != Mirror.NONE && (mainRotation == Rotation.CLOCKWISE_90 || mainRotation == Rotation.COUNTERCLOCKWISE_90)) {
            mirrorSub = mirrorSub == Mirror.FRONT_BACK ? Mirror.LEFT_RIGHT : Mirror.FRONT_BACK;
        }
        if (mirrorMain != Mirror.NONE) {
            state = state.mirror(mirrorMain);
        }
        if (mirrorSub != Mirror.NONE) {
            state = state.mirror(mirrorSub);
        }
        if (rotation != Rotation.NONE) {
            state = state.rotate(rotation);
        }
        return state;
    }

    /** The block entity stored with the schematic for the block shown here, if any. */
    @Override
    @Nullable
    public BlockEntity getBlockEntity(BlockPos pos) {
        BlockEntity[] found = new BlockEntity[1];
        forEachCell(pos, (placement, sub, schematic, container, cell) -> {
            BlockPos regionPos = schematic.getSubRegionPosition(sub.getName());
            BlockEntity be = regionPos == null ? null : schematic.getBlockEntity(sub.getName(), new BlockPos(
                regionPos.getX() + cell.getX(), regionPos.getY() + cell.getY(), regionPos.getZ() + cell.getZ()));
            if (be != null) {
                found[0] = be;
            }
        });
        return found[0];
    }

    public ChunkManagerSchematic getChunkSource() {
        return this.chunkManager;
    }

    public void scheduleChunkRenders(int chunkX, int chunkZ) {
        this.scheduledChunkRenders.add(new ChunkPos(chunkX, chunkZ));
    }
}
