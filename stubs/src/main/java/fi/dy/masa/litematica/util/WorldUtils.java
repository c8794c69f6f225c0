// Stand-in for Litematica's WorldUtils: only what layerlist calls or hooks.
package fi.dy.masa.litematica.util;

import fi.dy.masa.litematica.materials.MaterialCache;
import fi.dy.masa.litematica.world.SchematicWorldHandler;
import fi.dy.masa.litematica.world.WorldSchematic;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public class WorldUtils {
    public static boolean isClientChunkLoaded(ClientLevel world, int chunkX, int chunkZ) {
        return world.hasChunk(chunkX, chunkZ);
    }

    /**
     * Easy place: when the trace hits a schematic block over client air and the main hand holds
     * its item, uses the item on that position. PASS when nothing is targeted, FAIL when it cannot
     * be placed.
     */
    public static InteractionResult doEasyPlaceAction(Minecraft mc) {
        if (mc.player == null || mc.level == null || mc.gameMode == null) {
            return InteractionResult.PASS;
        }
        RayTraceUtils.RayTraceWrapper trace =
            RayTraceUtils.getGenericTrace(mc.level, mc.player, EasyPlaceUtils.getValidBlockRange(mc));
        if (trace.getHitType() != RayTraceUtils.RayTraceWrapper.HitType.SCHEMATIC_BLOCK) {
            return InteractionResult.PASS;
        }
        BlockHitResult hit = trace.getBlockHitResult();
        BlockPos pos = hit.getBlockPos();
        WorldSchematic world = SchematicWorldHandler.getSchematicWorld();
        BlockState wanted = world.getBlockState(pos);
        if (!mc.level.getBlockState(pos).isAir()) {
            return InteractionResult.FAIL;
        }
        ItemStack required = MaterialCache.getInstance().getRequiredBuildItemForState(wanted, world, pos);
        if (required.isEmpty() || mc.player.getMainHandItem().getItem() != required.getItem()) {
            return InteractionResult.FAIL;
        }
        return mc.gameMode.useItemOn(mc.player, InteractionHand.MAIN_HAND, hit);
    }
}
