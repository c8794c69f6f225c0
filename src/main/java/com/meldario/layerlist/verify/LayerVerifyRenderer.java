package com.meldario.layerlist.verify;

import com.meldario.layerlist.config.LayerListConfigs;

import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.gizmos.GizmoProperties;
import net.minecraft.gizmos.GizmoStyle;
import net.minecraft.gizmos.Gizmos;
import net.minecraft.world.phys.AABB;

/**
 * Draws the cached per-category visible blocks as outlined boxes, coloured by
 * {@link LayerVerifier.Category}, using Gizmos primitives.
 *
 * <p>"See through" maps to GizmoProperties.setAlwaysOnTop, "fill" maps to the strokeAndFill style.
 */
@Environment(EnvType.CLIENT)
public final class LayerVerifyRenderer
{
    private LayerVerifyRenderer()
    {
    }

    public static void render()
    {
        LayerVerifier verifier = LayerVerifier.getInstance();
        // Draws nothing unless highlighting is on and a player exists.
        if (verifier.isHighlighting() == false || Minecraft.getInstance().player == null) return;

        boolean seeThrough = LayerListConfigs.VERIFY_SEE_THROUGH.getBooleanValue();
        boolean fill = LayerListConfigs.VERIFY_FILL.getBooleanValue();
        Map<LayerVerifier.Category, List<BlockPos>> visible = verifier.getVisible();

        for (Map.Entry<LayerVerifier.Category, List<BlockPos>> e : visible.entrySet())
        {
            // The style is built once per category and shared by all of that category's boxes.
            int color = e.getKey().color();
            // The fill keeps the stroke's RGB but uses alpha 0x40 (about 25%). For example,
            // 0xFF4ADE80 fills as 0x404ADE80.
            GizmoStyle style = fill
                ? GizmoStyle.strokeAndFill(color, 2.0F, 0x40000000 | (color & 0xFFFFFF))
                : GizmoStyle.stroke(color, 2.0F);

            for (BlockPos p : e.getValue())
            {
                // Slightly inflate so the box reads just outside the block's faces (less z-fight).
                AABB box = new AABB(p.getX(), p.getY(), p.getZ(),
                                    p.getX() + 1.0D, p.getY() + 1.0D, p.getZ() + 1.0D).inflate(0.002D);
                GizmoProperties props = Gizmos.cuboid(box, style);
                // See-through is applied to each cuboid after it is submitted, through the
                // returned properties.
                if (seeThrough)
                {
                    props.setAlwaysOnTop();
                }
            }
        }
    }
}
