package com.meldario.layerlist.zonefocus.render;

import fi.dy.masa.litematica.util.SchematicWorldRefresher;
import fi.dy.masa.litematica.world.SchematicWorldHandler;
import fi.dy.masa.litematica.world.WorldSchematic;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.core.BlockPos;

/**
 * Queues a render update for the schematic chunk around a changed block, but only when the
 * schematic world has a non-air block at that position.
 */
@Environment(EnvType.CLIENT)
public final class GhostRefresh {
    private GhostRefresh() {}

    /**
     * Only redraws the chunk when the schematic holds a non-air block at this position. With no
     * schematic world loaded, nothing is queued.
     */
    public static void onBlockChanged(BlockPos pos) {
        WorldSchematic baseline = SchematicWorldHandler.getSchematicWorld();
        // Air in the schematic means there is no ghost block here to redraw.
        if (baseline == null || baseline.getBlockState(pos).isAir()) return;
        SchematicWorldRefresher.INSTANCE.markSchematicChunkForRenderUpdate(pos);
    }
}
