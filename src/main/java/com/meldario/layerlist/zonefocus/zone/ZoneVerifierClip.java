package com.meldario.layerlist.zonefocus.zone;

import fi.dy.masa.litematica.schematic.verifier.SchematicVerifier;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.core.BlockPos;

/**
 * Filters applied to verifier output so that only entries inside the active zone are kept.
 * Both filters return the input list unchanged when no zone clipping is active.
 */
@Environment(EnvType.CLIENT)
public final class ZoneVerifierClip
{
    private ZoneVerifierClip() { }

    public static List<SchematicVerifier.MismatchRenderPos> clipMismatches(List<SchematicVerifier.MismatchRenderPos> list)
    {
        // When not clipping, or when the list is empty, the same list instance is returned, so
        // callers must not assume a copy.
        if (!ZoneRenderClip.isClipping() || list.isEmpty())
        {
            return list;
        }

        // The input size is an upper bound; kept entries stay in input order.
        List<SchematicVerifier.MismatchRenderPos> out = new ArrayList<>(list.size());

        for (SchematicVerifier.MismatchRenderPos pos : list)
        {
            if (ZoneRenderClip.contains(pos.pos()))
            {
                out.add(pos);
            }
        }

        return out;
    }

    /**
     * Same rules as clipMismatches, applied to plain positions.
     */
    public static List<BlockPos> clipPositions(List<BlockPos> list)
    {
        if (!ZoneRenderClip.isClipping() || list.isEmpty())
        {
            return list;
        }

        List<BlockPos> out = new ArrayList<>(list.size());

        for (BlockPos pos : list)
        {
            if (ZoneRenderClip.contains(pos))
            {
                out.add(pos);
            }
        }

        return out;
    }
}
