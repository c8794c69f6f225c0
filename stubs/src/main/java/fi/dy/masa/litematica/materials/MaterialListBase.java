// Stand-in for Litematica's MaterialListBase: a list of material entries and its HUD renderer.
package fi.dy.masa.litematica.materials;

import java.util.ArrayList;
import java.util.List;

public class MaterialListBase {
    private final MaterialListHudRenderer hudRenderer = new MaterialListHudRenderer(this);
    private List<MaterialListEntry> materialsAll;

    public MaterialListBase(List<MaterialListEntry> materials) {
        this.materialsAll = new ArrayList<>(materials);
    }

    public List<MaterialListEntry> getMaterialsAll() {
        return this.materialsAll;
    }

    public MaterialListHudRenderer getHudRenderer() {
        return this.hudRenderer;
    }
}
