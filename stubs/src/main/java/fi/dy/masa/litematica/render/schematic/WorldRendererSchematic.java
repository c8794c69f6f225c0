// Stand-in for Litematica's WorldRendererSchematic: picks the block entities and entities inside
// the render layer range; no rendering.
package fi.dy.masa.litematica.render.schematic;

import fi.dy.masa.litematica.data.DataManager;
import fi.dy.masa.malilib.util.position.LayerRange;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import net.minecraft.core.BlockPos;

public class WorldRendererSchematic {
    public List<BlockPos> prepareBlockEntities(Collection<BlockPos> blockEntityPositions) {
        LayerRange range = DataManager.getRenderLayerRange();
        List<BlockPos> list = new ArrayList<>();
        for (BlockPos pos : blockEntityPositions) {
            if (range.isPositionWithinRange(pos.getX(), pos.getY(), pos.getZ())) {
                list.add(pos);
            }
        }
        return list;
    }

    public List<BlockPos> prepareEntities(Collection<BlockPos> entityPositions) {
        LayerRange range = DataManager.getRenderLayerRange();
        List<BlockPos> list = new ArrayList<>();
        for (BlockPos pos : entityPositions) {
            if (range.isPositionWithinRange(pos.getX(), pos.getY(), pos.getZ())) {
                list.add(pos);
            }
        }
        return list;
    }
}
