// Stand-in for Minecraft's GizmoStyle: stroke colour and width, fill colour (0 = none).
package net.minecraft.gizmos;

public record GizmoStyle(int stroke, float strokeWidth, int fill) {
    public static GizmoStyle stroke(int color, float width) {
        return new GizmoStyle(color, width, 0);
    }

    public static GizmoStyle fill(int color) {
        return new GizmoStyle(0, 0.0F, color);
    }

    public static GizmoStyle strokeAndFill(int strokeColor, float width, int fillColor) {
        return new GizmoStyle(strokeColor, width, fillColor);
    }
}
