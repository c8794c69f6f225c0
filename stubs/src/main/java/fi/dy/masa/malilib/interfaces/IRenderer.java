// Stand-in for MaLiLib's IRenderer: the in-game overlay hook.
package fi.dy.masa.malilib.interfaces;

import fi.dy.masa.malilib.render.GuiContext;

import net.minecraft.util.profiling.ProfilerFiller;

public interface IRenderer {
    default void onExtractGuiOverlayPost(GuiContext ctx, float partialTicks, ProfilerFiller profiler) {
    }
}
