// Stand-in for Litematica's DataManager: the placement manager, the render layer range, the
// current material list and the config screen tab.
package fi.dy.masa.litematica.data;

import fi.dy.masa.litematica.gui.GuiConfigs;
import fi.dy.masa.litematica.materials.MaterialListBase;
import fi.dy.masa.litematica.schematic.placement.SchematicPlacementManager;
import fi.dy.masa.malilib.util.position.LayerRange;
import org.jetbrains.annotations.Nullable;

public class DataManager {
    private static final SchematicPlacementManager SCHEMATIC_PLACEMENT_MANAGER = new SchematicPlacementManager();
    private static final LayerRange RENDER_RANGE = new LayerRange();
    @Nullable private static MaterialListBase materialList;
    private static GuiConfigs.ConfigGuiTab configGuiTab = GuiConfigs.ConfigGuiTab.GENERIC;

    public static SchematicPlacementManager getSchematicPlacementManager() {
        return SCHEMATIC_PLACEMENT_MANAGER;
    }

    /** The one range Litematica renders with (always the same instance). */
    public static LayerRange getRenderLayerRange() {
        return RENDER_RANGE;
    }

    @Nullable
    public static MaterialListBase getMaterialList() {
        return materialList;
    }

    public static void setMaterialList(@Nullable MaterialListBase list) {
        materialList = list;
    }

    public static GuiConfigs.ConfigGuiTab getConfigGuiTab() {
        return configGuiTab;
    }

    public static void setConfigGuiTab(GuiConfigs.ConfigGuiTab tab) {
        configGuiTab = tab;
    }
}
