// Stand-in for Litematica's MaterialListHudRenderer: lists the missing materials of its list on the info HUD when toggled on.
package fi.dy.masa.litematica.materials;

import fi.dy.masa.litematica.config.Configs;
import fi.dy.masa.litematica.render.infohud.IInfoHudRenderer;
import fi.dy.masa.litematica.render.infohud.RenderPhase;
import fi.dy.masa.malilib.config.HudAlignment;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;

public class MaterialListHudRenderer implements IInfoHudRenderer {
    private final MaterialListBase materialList;
    private boolean shouldRender;

    public MaterialListHudRenderer(MaterialListBase materialList) {
        this.materialList = materialList;
    }

    public void toggleShouldRender() {
        this.shouldRender = !this.shouldRender;
    }

    @Override
    public boolean getShouldRenderText(RenderPhase phase) {
        return false;
    }

    @Override
    public List<String> getText(RenderPhase phase) {
        List<String> lines = new ArrayList<>();
        for (MaterialListEntry entry : this.materialList.getMaterialsAll()) {
            if (entry.getCountMissing() > 0) {
                lines.add(entry.getStack().getHoverName().getString() + ": " + entry.getCountMissing());
            }
        }
        return lines;
    }

    @Override
    public boolean getShouldRenderCustom() {
        return this.shouldRender;
    }

    @Override
    public boolean shouldRenderInGuis() {
        return Configs.Generic.RENDER_MATERIALS_IN_GUI.getBooleanValue();
    }

    @Override
    public int render(GuiGraphicsExtractor drawContext, int xOffset, int yOffset, HudAlignment alignment) {
        Minecraft mc = Minecraft.getInstance();
        int y = yOffset;
        // Only white name-and-count text here; Litematica's material HUD also draws item icons.
        for (String line : this.getText(RenderPhase.POST)) {
            drawContext.text(mc.font, line, xOffset, y, 0xFFFFFFFF);
            y += mc.font.lineHeight + 1;
        }
        return y - yOffset;
    }
}
