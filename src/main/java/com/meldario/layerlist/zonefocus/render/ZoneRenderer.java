/*
 * Draws the zone overlays each frame as gizmos, starting with the tool feedback, which is the
 * in-progress drag box with its size and the hovered face of the edited box. If any zones exist,
 * it then draws the other zones that are within draw range, but only when a GUI flag or the option
 * asks for them. Last comes the bold, filled active zone. Two static fields are set by outside
 * code and read while drawing: the preview index and the GUI grid flag. When the see-through
 * option is on, each gizmo is marked always-on-top.
 */
package com.meldario.layerlist.zonefocus.render;

import com.meldario.layerlist.zonefocus.ZoneFocusOptions;
import com.meldario.layerlist.zonefocus.tool.ZoneTool;
import com.meldario.layerlist.zonefocus.zone.ZoneBox;
import com.meldario.layerlist.zonefocus.zone.ZoneManager;
import com.meldario.layerlist.zonefocus.zone.ZoneScanner;

import fi.dy.masa.malilib.util.StringUtils;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;
import net.minecraft.core.Direction;
import net.minecraft.gizmos.GizmoProperties;
import net.minecraft.gizmos.GizmoStyle;
import net.minecraft.gizmos.Gizmos;
import net.minecraft.gizmos.TextGizmo;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Zone overlays and tool feedback, drawn as gizmos.
 */
@Environment(EnvType.CLIENT)
public class ZoneRenderer {

    private static final int COLOR_ACTIVE = 0xFF50D0FF;
    private static final int COLOR_ACTIVE_FILL = 0x1050D0FF;
    private static final int COLOR_OTHER = 0x60FFFFFF;
    private static final int COLOR_DONE = 0x8070E070;
    private static final int COLOR_PREVIEW = 0xFFFFD050;
    private static final int COLOR_FACE = 0xFFFF8040;

    /**
     * Of these three accessors, only activeColor returns the same constant this class draws with;
     * the other two return fixed values of their own.
     */
    public static int activeColor() {
        return COLOR_ACTIVE;
    }

    public static int otherColor() {
        return 0xFFFFFFFF;
    }

    public static int doneColor() {
        return 0xFF70E070;
    }

    /** Index of the zone being previewed; {@code -1} = none. */
    private static int previewIndex = -1;

    public static void setPreviewIndex(int index) {
        previewIndex = index;
    }

    /** Set by a GUI that wants every zone drawn. */
    private static boolean gridVisibleFromGui = false;

    public static void setGridVisibleFromGui(boolean visible) {
        gridVisibleFromGui = visible;
    }

    /** True when every zone, not just the active one, should be drawn. */
    private static boolean shouldShowOtherZones() {
        return gridVisibleFromGui || ZoneFocusOptions.SHOW_ALL_ZONES.getBooleanValue();
    }

    public static void render() {
        Minecraft mc = Minecraft.getInstance();
        // With no player or level, nothing is drawn, not even the tool feedback.
        if (mc.player == null || mc.level == null) return;
        renderTool(mc);
        ZoneManager zm = ZoneManager.getInstance();
        // The tool feedback is drawn before this check, so it still shows when no zones exist.
        if (!zm.hasZones()) return;

        boolean seeThrough = ZoneFocusOptions.ZONE_SEE_THROUGH.getBooleanValue();
        boolean labels = ZoneFocusOptions.SHOW_ZONE_LABELS.getBooleanValue();
        // Squared so it can be compared with distanceToSqr without a square root; a range of 64
        // gives 4096, so a zone centre 70 blocks away (4900) is skipped.
        double rangeSq = Math.pow(ZoneFocusOptions.ZONE_DRAW_RANGE.getIntegerValue(), 2);
        Vec3 player = mc.player.position();
        List<ZoneBox> boxes = zm.zoneBoxes();
        int active = zm.getActiveIndex();

        // The non-active zones only draw when a GUI or the option asks for them.
        if (shouldShowOtherZones()) {
            for (int i = 0; i < boxes.size(); i++) {
                // The active zone is skipped here because it is drawn separately below, and hidden
                // zones are never drawn in this loop.
                if (i == active || zm.isHidden(i)) continue;
                ZoneBox box = boxes.get(i);
                if (player.distanceToSqr(box.center()) > rangeSq) continue;
                ZoneScanner.Stats s = ZoneScanner.getInstance().getStats(i);
                // A zone counts as done only when scan stats exist and report zero missing;
                // without stats it keeps the plain colour.
                boolean done = s != null && s.missing() == 0;
                // The preview colour wins over the done colour, and the previewed zone also gets a
                // thicker 2.5 stroke.
                int color = i == previewIndex ? COLOR_PREVIEW
                        : done ? COLOR_DONE : COLOR_OTHER;
                outline(box, GizmoStyle.stroke(color, i == previewIndex ? 2.5f : 1f), seeThrough, 0.0);
                if (labels) {
                    // Zone numbers shown to the user start at 1, so index 0 appears as zone 1; the
                    // percentage is shown only when stats exist.
                    String caption = s != null
                            ? StringUtils.translate("layerlist.zf.world.zone_with_percent", i + 1, s.percent())
                            : StringUtils.translate("layerlist.zf.world.zone", i + 1);
                    text(caption, box.center(), color, seeThrough);
                }
            }
        }

        // The active target is drawn boldly so the working-on zone is always obvious.
        if (ZoneFocusOptions.SHOW_ACTIVE_ZONE.getBooleanValue()) {
            // floorMod wraps the active index into range, so with 5 boxes an index of -1 picks box
            // 4 and an index of 7 picks box 2.
            ZoneBox act = boxes.get(Math.floorMod(active, boxes.size()));
            // Inflated by 0.01, where other zones use 0.0, so its faces sit just outside the box
            // bounds.
            outline(act, GizmoStyle.strokeAndFill(COLOR_ACTIVE, 3f, COLOR_ACTIVE_FILL), seeThrough, 0.01);
            // The label is raised half the height above the centre plus 0.6; for sizeY 4 that is
            // 2.6 above the centre.
            if (labels) text(zm.getLabel(), act.center().add(0, act.sizeY() / 2.0 + 0.6, 0),
                    COLOR_ACTIVE, seeThrough);
        }
    }

    /**
     * Draws the tool feedback: the in-progress drag box (labelled with its size) and the hovered
     * face of the edited box. Only while the tool is active; see-through follows the shared
     * {@code ZONE_SEE_THROUGH} option.
     */
    private static void renderTool(Minecraft mc) {
        ZoneTool tool = ZoneTool.getInstance();
        if (!tool.isActive()) return;
        boolean see = ZoneFocusOptions.ZONE_SEE_THROUGH.getBooleanValue();

        ZoneBox drag = tool.getPreviewBox();
        // A non-null preview box is the drag in progress, and it is labelled with its three sizes
        // above its top.
        if (drag != null) {
            outline(drag, GizmoStyle.strokeAndFill(COLOR_PREVIEW, 3f, 0x18FFD050), see, 0.01);
            text(StringUtils.translate("layerlist.zf.world.size",
                            drag.sizeX(), drag.sizeY(), drag.sizeZ()),
                    drag.center().add(0, drag.sizeY() / 2.0 + 0.6, 0), COLOR_PREVIEW, see);
        }

        Direction face = tool.getHoveredFace();
        ZoneBox edited = tool.getEditedBox();
        // The face highlight needs both a hovered face and an edited box.
        if (face != null && edited != null) {
            AABB a = edited.toAabb();
            // Slab thickness. Each case keeps the hovered face's own coordinate and moves the
            // opposite bound inward by t, so WEST spans minX to minX + 0.06.
            double t = 0.06;
            // The switch covers all six Direction values, so no default branch is needed.
            AABB slab = switch (face) {
                case WEST  -> new AABB(a.minX, a.minY, a.minZ, a.minX + t, a.maxY, a.maxZ);
                case EAST  -> new AABB(a.maxX - t, a.minY, a.minZ, a.maxX, a.maxY, a.maxZ);
                case DOWN  -> new AABB(a.minX, a.minY, a.minZ, a.maxX, a.minY + t, a.maxZ);
                case UP    -> new AABB(a.minX, a.maxY - t, a.minZ, a.maxX, a.maxY, a.maxZ);
                case NORTH -> new AABB(a.minX, a.minY, a.minZ, a.maxX, a.maxY, a.minZ + t);
                case SOUTH -> new AABB(a.minX, a.minY, a.maxZ - t, a.maxX, a.maxY, a.maxZ);
            };
            GizmoProperties gizmo =
                    Gizmos.cuboid(slab, GizmoStyle.strokeAndFill(COLOR_FACE, 2f, 0x40FF8040));
            if (see) gizmo.setAlwaysOnTop();
        }
    }

    /**
     * The inflate amount grows the box's AABB on every side before it is drawn as a cuboid.
     */
    private static void outline(ZoneBox box, GizmoStyle style, boolean seeThrough, double inflate) {
        GizmoProperties gizmo = Gizmos.cuboid(box.toAabb(inflate), style);
        if (seeThrough) gizmo.setAlwaysOnTop();
    }

    private static void text(@Nullable String s, Vec3 pos, int color, boolean seeThrough) {
        // A null or empty caption draws nothing.
        if (s == null || s.isEmpty()) return;
        GizmoProperties gizmo =
                Gizmos.billboardText(s, pos, TextGizmo.Style.forColorAndCentered(color));
        if (seeThrough) gizmo.setAlwaysOnTop();
    }
}
