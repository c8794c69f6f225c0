// Stand-in for Litematica's InfoHud: keeps its renderers in add order and renders them, top-left, one below the other.
package fi.dy.masa.litematica.render.infohud;

import fi.dy.masa.malilib.config.HudAlignment;
import fi.dy.masa.malilib.util.GuiUtils;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;

public class InfoHud {
    private static final InfoHud INSTANCE = new InfoHud();

    private final List<IInfoHudRenderer> renderers = new ArrayList<>();
    private boolean enabled = true;

    public static InfoHud getInstance() {
        return INSTANCE;
    }

    /** Adds the renderer once; {@code enable} turns the HUD on as well. */
    public void addInfoHudRenderer(IInfoHudRenderer renderer, boolean enable) {
        if (!this.renderers.contains(renderer)) {
            this.renderers.add(renderer);
        }
        if (enable) {
            this.enabled = true;
        }
    }

    public void removeInfoHudRenderer(IInfoHudRenderer renderer, boolean disableIfEmpty) {
        this.renderers.remove(renderer);
        if (disableIfEmpty && this.renderers.isEmpty()) {
            this.enabled = false;
        }
    }

    public List<IInfoHudRenderer> getRenderers() {
        return this.renderers;
    }

    /** Draws the text lines and custom parts of every renderer that wants to render now. */
    public void renderHud(GuiGraphicsExtractor drawContext) {
        Minecraft mc = Minecraft.getInstance();
        if (!this.enabled || mc.player == null) {
            return;
        }
        boolean inGui = GuiUtils.getCurrentScreen() != null;
        // Always starts top-left at four pixels; Litematica places the info HUD by its alignment
        // setting.
        int x = 4;
        int y = 4;
        for (IInfoHudRenderer renderer : new ArrayList<>(this.renderers)) {
            if (inGui && !renderer.shouldRenderInGuis()) {
                continue;
            }
            if (renderer.getShouldRenderText(RenderPhase.POST)) {
                for (String line : renderer.getText(RenderPhase.POST)) {
                    drawContext.text(mc.font, line, x, y, 0xFFFFFFFF);
                    y += mc.font.lineHeight + 1;
                }
            }
            if (renderer.getShouldRenderCustom()) {
                y += renderer.render(drawContext, x, y, HudAlignment.TOP_LEFT);
            }
        }
    }
}
