// Stand-in for MaLiLib's RenderEventHandler: keeps in-game overlay renderers and draws them when the host asks.
package fi.dy.masa.malilib.event;

import fi.dy.masa.malilib.interfaces.IRenderer;
import fi.dy.masa.malilib.render.GuiContext;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.util.profiling.ProfilerFiller;

public class RenderEventHandler {
    private static final RenderEventHandler INSTANCE = new RenderEventHandler();

    private final List<IRenderer> overlayRenderers = new ArrayList<>();

    public static RenderEventHandler getInstance() {
        return INSTANCE;
    }

    public void registerInGameGuiRenderer(IRenderer renderer) {
        if (!this.overlayRenderers.contains(renderer)) {
            this.overlayRenderers.add(renderer);
        }
    }

    /** Host entry: draws every registered overlay renderer into the frame, in registration order. */
    public void onRenderGameOverlayPost(GuiGraphicsExtractor graphics, float partialTicks, ProfilerFiller profiler) {
        GuiContext ctx = GuiContext.fromGuiGraphics(graphics);
        for (IRenderer renderer : List.copyOf(this.overlayRenderers)) {
            renderer.onExtractGuiOverlayPost(ctx, partialTicks, profiler);
        }
    }
}
