// Stand-in for Litematica's SchematicPlacementManager: keeps the placements in add order.
package fi.dy.masa.litematica.schematic.placement;

import fi.dy.masa.litematica.selection.Box;
import fi.dy.masa.litematica.util.PositionUtils;
import fi.dy.masa.malilib.util.position.IntBoundingBox;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class SchematicPlacementManager {
    private final List<SchematicPlacement> schematicPlacements = new ArrayList<>();

    public List<SchematicPlacement> getAllSchematicsPlacements() {
        return this.schematicPlacements;
    }

    /**
     * printMessages is ignored here, and adding only stores the placement; Litematica's manager
     * also marks the chunks the placement touches for a rebuild and can show a message to the
     * player.
     */
    public void addSchematicPlacement(SchematicPlacement placement, boolean printMessages) {
        if (!this.schematicPlacements.contains(placement)) {
            this.schematicPlacements.add(placement);
        }
    }

    /** Creates an enabled placement of {@code blocks} (relative positions) at {@code origin} and adds it. */
    public SchematicPlacement addPlacement(String name, BlockPos origin, Map<BlockPos, BlockState> blocks) {
        SchematicPlacement placement = SchematicPlacement.create(name, origin, blocks);
        this.addSchematicPlacement(placement, false);
        return placement;
    }

    public void clear() {
        this.schematicPlacements.clear();
    }

    /** The enabled sub-region boxes of enabled placements that touch the chunk holding {@code pos}, cut to that chunk. */
    public List<PlacementPart> getAllPlacementsTouchingChunk(BlockPos pos) {
        int cx = pos.getX() >> 4;
        int cz = pos.getZ() >> 4;
        List<PlacementPart> parts = new ArrayList<>();
        for (SchematicPlacement placement : this.schematicPlacements) {
            if (!placement.isEnabled()) {
                continue;
            }
            for (Map.Entry<String, Box> e : placement.getSubRegionBoxes(SubRegionPlacement.RequiredEnabled.PLACEMENT_ENABLED).entrySet()) {
                Box box = e.getValue();
                BlockPos min = PositionUtils.getMinCorner(box.getPos1(), box.getPos2());
                BlockPos max = PositionUtils.getMaxCorner(box.getPos1(), box.getPos2());
                int minX = Math.max(min.getX(), cx << 4);
                int minZ = Math.max(min.getZ(), cz << 4);
                int maxX = Math.min(max.getX(), (cx << 4) + 15);
                int maxZ = Math.min(max.getZ(), (cz << 4) + 15);
                if (minX <= maxX && minZ <= maxZ) {
                    parts.add(new PlacementPart(placement, e.getKey(),
                        IntBoundingBox.createProper(minX, min.getY(), minZ, maxX, max.getY(), maxZ)));
                }
            }
        }
        return parts;
    }

    public static class PlacementPart {
        private final SchematicPlacement placement;

        /**
         * The sub-region name and box are dropped in this stub, so a part keeps only its
         * placement; Litematica's PlacementPart keeps both and hands them out through getters.
         */
        public PlacementPart(SchematicPlacement placement, String subRegionName, IntBoundingBox bb) {
            this.placement = placement;
        }
    }
}
