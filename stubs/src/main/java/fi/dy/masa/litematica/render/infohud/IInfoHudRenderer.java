// Stand-in for Litematica's IInfoHudRenderer: only what layerlist implements and calls.
package fi.dy.masa.litematica.render.infohud;

import fi.dy.masa.malilib.config.HudAlignment;
import java.util.List;
import net.minecraft.client.gui.GuiGraphicsExtractor;

public interface IInfoHudRenderer {
    boolean getShouldRenderText(RenderPhase phase);

    List<String> getText(RenderPhase phase);

    boolean getShouldRenderCustom();

    boolean shouldRenderInGuis();

    /** Draws at the offsets and returns the height used. */
    int render(GuiGraphicsExtractor drawContext, int xOffset, int yOffset, HudAlignment alignment);
}
