// Stand-in for Minecraft's GizmoProperties: one submitted world-space shape, as recorded by Gizmos.
package net.minecraft.gizmos;

import java.util.List;

public final class GizmoProperties {
    private final String kind;
    private final List<Object> shape;
    private final GizmoStyle style;
    private final TextGizmo.Style textStyle;
    private boolean alwaysOnTop;

    GizmoProperties(String kind, List<Object> shape, GizmoStyle style, TextGizmo.Style textStyle) {
        this.kind = kind;
        this.shape = shape;
        this.style = style;
        this.textStyle = textStyle;
    }

    public GizmoProperties setAlwaysOnTop() {
        this.alwaysOnTop = true;
        return this;
    }

    // "cuboid", "rect", "line" or "text"
    public String kind() {
        return this.kind;
    }

    // The arguments that place the shape, in call order (AABB, or BlockPos and scale, Vec3 corners, text and position...).
    public List<Object> shape() {
        return this.shape;
    }

    // Null for text; for a line, a stroke style of its colour and width.
    public GizmoStyle style() {
        return this.style;
    }

    public boolean isAlwaysOnTop() {
        return this.alwaysOnTop;
    }

    @Override
    public String toString() {
        return this.kind + this.shape + (this.style != null ? " " + this.style : "")
                + (this.textStyle != null ? " " + this.textStyle : "") + (this.alwaysOnTop ? " onTop" : "");
    }
}
