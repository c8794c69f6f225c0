package com.meldario.layerlist.shelf;

import com.meldario.layerlist.config.LayerListConfigs;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.gizmos.GizmoProperties;
import net.minecraft.gizmos.GizmoStyle;
import net.minecraft.gizmos.Gizmos;
import net.minecraft.world.phys.AABB;

// Draws a box around each indexed shelf: stocked shelves get a green outline with a translucent fill, empty ones (when shown) a thin grey outline.
@Environment(EnvType.CLIENT)
public final class ShelfRenderer {
    // Empty-shelf outline: grey. Stocked: green.
    public static final int C_EMPTY = 0xFF6E6E7A;
    public static final int C_STOCKED = 0xFF57C97A;

    private ShelfRenderer() {
    }

    public static void render() {
        ShelfIndex index = ShelfIndex.getInstance();

        // Drawing follows the index's active flag, so nothing is drawn once the toggles turn off.
        if (!index.isActive() || Minecraft.getInstance().player == null) {
            return;
        }

        boolean seeThrough = LayerListConfigs.VERIFY_SEE_THROUGH.getBooleanValue();
        boolean showEmpty = LayerListConfigs.SHELF_SHOW_EMPTY.getBooleanValue();

        for (ShelfIndex.Shelf shelf : index.shelves()) {
            if (!shelf.stocked() && !showEmpty) {
                continue;
            }

            boolean stocked = shelf.stocked();
            // The stocked fill reuses this colour's RGB at alpha 0x50 (80 of 255, about 31%).
            int colour = stocked ? C_STOCKED : C_EMPTY;
            // Stocked: thick outline plus a translucent fill. Empty: thin outline only.
            GizmoStyle style = stocked ? GizmoStyle.strokeAndFill(colour, 2.0f, 0x50000000 | (colour & 0xFFFFFF)) : GizmoStyle.stroke(colour, 1.0f);
            BlockPos pos = shelf.pos();
            // Inflated slightly so the box sits just outside the block faces; stocked boxes sit
            // further out than empty ones.
            AABB box = new AABB(pos.getX(), pos.getY(), pos.getZ(), pos.getX() + 1, pos.getY() + 1, pos.getZ() + 1).inflate(stocked ? 0.004D : 0.001D);
            GizmoProperties gizmo = Gizmos.cuboid(box, style);

            // With see-through on, the boxes stay visible through terrain.
            if (seeThrough) {
                gizmo.setAlwaysOnTop();
            }
        }
    }
}
