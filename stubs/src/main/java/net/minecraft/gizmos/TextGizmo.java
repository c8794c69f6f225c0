// Stand-in for Minecraft's TextGizmo: only its Style, as layerlist calls it.
package net.minecraft.gizmos;

public final class TextGizmo {
    private TextGizmo() {}

    public record Style(int color, boolean centered) {
        public static Style forColorAndCentered(int color) {
            return new Style(color, true);
        }
    }
}
