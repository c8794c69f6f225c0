// Stand-in for Litematica's render layers screen: shows the render layer range's mode and axis.
package fi.dy.masa.litematica.gui;

import fi.dy.masa.litematica.data.DataManager;
import fi.dy.masa.malilib.gui.GuiBase;
import fi.dy.masa.malilib.gui.button.ButtonGeneric;
import fi.dy.masa.malilib.util.position.LayerRange;

public class GuiRenderLayer extends GuiBase {
    public GuiRenderLayer() {
        this.title = "Litematica - Render Layers";
    }

    @Override
    public void initGui() {
        super.initGui();
        LayerRange range = DataManager.getRenderLayerRange();
        // With null actions clicking changes nothing; Litematica's buttons cycle these values.
        this.addButton(new ButtonGeneric(10, 26, -1, 20, "Render layers: " + range.getLayerMode().name()), null);
        this.addButton(new ButtonGeneric(10, 50, -1, 20, "Axis: " + range.getAxis().name()), null);
    }
}
