// Stand-in for Minecraft's Gizmos: nothing is rendered; each submitted shape is recorded in a list.
package net.minecraft.gizmos;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class Gizmos {
    private Gizmos() {}

    private static final List<GizmoProperties> SUBMITTED = Collections.synchronizedList(new ArrayList<>());

    public static GizmoProperties cuboid(BlockPos pos, float scale, GizmoStyle style) {
        return submit("cuboid", style, null, pos, scale);
    }

    public static GizmoProperties cuboid(AABB box, GizmoStyle style) {
        return submit("cuboid", style, null, box);
    }

    public static GizmoProperties rect(Vec3 a, Vec3 b, Vec3 c, Vec3 d, GizmoStyle style) {
        return submit("rect", style, null, a, b, c, d);
    }

    public static GizmoProperties line(Vec3 from, Vec3 to, int color, float width) {
        return submit("line", GizmoStyle.stroke(color, width), null, from, to);
    }

    public static GizmoProperties billboardText(String text, Vec3 pos, TextGizmo.Style style) {
        return submit("text", null, style, text, pos);
    }

    private static GizmoProperties submit(String kind, GizmoStyle style, TextGizmo.Style textStyle, Object... shape) {
        GizmoProperties g = new GizmoProperties(kind, Collections.unmodifiableList(Arrays.asList(shape)), style, textStyle);
        SUBMITTED.add(g);
        return g;
    }

    // Host side: the shapes submitted since the last clear (the start clears it before each frame).
    public static List<GizmoProperties> submitted() {
        synchronized (SUBMITTED) {
            return List.copyOf(SUBMITTED);
        }
    }

    public static void clear() {
        SUBMITTED.clear();
    }
}
