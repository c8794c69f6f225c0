// Stand-in for Litematica's SchematicUtils: only what layerlist calls.
package fi.dy.masa.litematica.util;

import fi.dy.masa.litematica.schematic.LitematicaSchematic;
import fi.dy.masa.litematica.schematic.container.LitematicaBlockStateContainer;
import fi.dy.masa.litematica.schematic.placement.SchematicPlacement;
import fi.dy.masa.litematica.schematic.placement.SubRegionPlacement;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import org.jetbrains.annotations.Nullable;

public class SchematicUtils {
    /** The container cell of a world position for the given region, or null when it lies outside the container. */
    @Nullable
    public static BlockPos getSchematicContainerPositionFromWorldPosition(BlockPos worldPos, LitematicaSchematic schematic,
            String regionName, SchematicPlacement schematicPlacement, SubRegionPlacement regionPlacement,
            LitematicaBlockStateContainer container) {
        BlockPos origin = schematicPlacement.getOrigin();
        BlockPos rel = new BlockPos(worldPos.getX() - origin.getX(), worldPos.getY() - origin.getY(), worldPos.getZ() - origin.getZ());
        rel = PositionUtils.getReverseTransformedBlockPos(rel, schematicPlacement.getMirror(), schematicPlacement.getRotation());
        BlockPos regionPos = regionPlacement.getPos();
        rel = new BlockPos(rel.getX() - regionPos.getX(), rel.getY() - regionPos.getY(), rel.getZ() - regionPos.getZ());
        BlockPos cell = PositionUtils.getReverseTransformedBlockPos(rel, regionPlacement.getMirror(), regionPlacement.getRotation());
        Vec3i size = container.getSize();
        if (cell.getX() < 0 || cell.getY() < 0 || cell.getZ() < 0
                || cell.getX() >= size.getX() || cell.getY() >= size.getY() || cell.getZ() >= size.getZ()) {
            return null;
        }
        return cell;
    }
}
