// Stand-in for Litematica's Configs: the option groups layerlist reads, stored in config/litematica.json.
package fi.dy.masa.litematica.config;

import com.google.common.collect.ImmutableList;
import com.google.gson.JsonObject;
import fi.dy.masa.malilib.config.ConfigUtils;
import fi.dy.masa.malilib.config.IConfigBase;
import fi.dy.masa.malilib.config.options.ConfigBoolean;
import fi.dy.masa.malilib.config.options.ConfigDouble;
import fi.dy.masa.malilib.util.data.json.JsonUtils;
import java.io.File;
import java.util.List;
import net.fabricmc.loader.api.FabricLoader;

public class Configs {
    private static final String CONFIG_FILE_NAME = "litematica.json";

    public static class Generic {
        public static final ConfigBoolean EASY_PLACE_FIRST = new ConfigBoolean("easyPlaceFirst", true);
        public static final ConfigBoolean EASY_PLACE_MODE = new ConfigBoolean("easyPlaceMode", false);
        public static final ConfigBoolean MATERIAL_LIST_IGNORE_STATE = new ConfigBoolean("materialListIgnoreState", false);
        public static final ConfigBoolean RENDER_MATERIALS_IN_GUI = new ConfigBoolean("renderMaterialListInGuis", true);

        /**
         * Four of Litematica's many Generic options; anything iterating OPTIONS here, such as
         * saving or the config screen, sees only these.
         */
        public static final List<IConfigBase> OPTIONS = ImmutableList.of(
            EASY_PLACE_FIRST, EASY_PLACE_MODE, MATERIAL_LIST_IGNORE_STATE, RENDER_MATERIALS_IN_GUI);
    }

    public static class Visuals {
        public static final ConfigBoolean ENABLE_RENDERING = new ConfigBoolean("enableRendering", true);
        public static final ConfigBoolean ENABLE_SCHEMATIC_BLOCKS = new ConfigBoolean("enableSchematicBlocksRendering", true);
        public static final ConfigBoolean ENABLE_SCHEMATIC_OVERLAY_CULLING = new ConfigBoolean("enableSchematicOverlayCulling", true);
        public static final ConfigBoolean ENABLE_SCHEMATIC_RENDERING = new ConfigBoolean("enableSchematicRendering", true);
        public static final ConfigDouble GHOST_BLOCK_ALPHA = new ConfigDouble("ghostBlockAlpha", 0.5, 0.0, 1.0, false, "");
        public static final ConfigBoolean RENDER_BLOCKS_AS_TRANSLUCENT = new ConfigBoolean("renderBlocksAsTranslucent", false);
        public static final ConfigBoolean RENDER_ENABLE_TRANSLUCENT_RESORTING = new ConfigBoolean("renderEnableTranslucentResorting", false);
        public static final ConfigBoolean RENDER_TRANSLUCENT_INNER_SIDES = new ConfigBoolean("renderTranslucentBlockInnerSides", false);

        public static final List<IConfigBase> OPTIONS = ImmutableList.of(
            ENABLE_RENDERING, ENABLE_SCHEMATIC_BLOCKS, ENABLE_SCHEMATIC_OVERLAY_CULLING, ENABLE_SCHEMATIC_RENDERING,
            GHOST_BLOCK_ALPHA, RENDER_BLOCKS_AS_TRANSLUCENT, RENDER_ENABLE_TRANSLUCENT_RESORTING, RENDER_TRANSLUCENT_INNER_SIDES);
    }

    public static void saveToFile() {
        File dir = FabricLoader.getInstance().getConfigDir().toFile();
        if (dir.isDirectory() || dir.mkdirs()) {
            JsonObject root = new JsonObject();
            // Only two groups are written, so a file saved here lacks the other groups that
            // Litematica's own save writes as well.
            ConfigUtils.writeConfigBase(root, "Generic", Generic.OPTIONS);
            ConfigUtils.writeConfigBase(root, "Visuals", Visuals.OPTIONS);
            JsonUtils.writeJsonToFile(root, new File(dir, CONFIG_FILE_NAME).toPath());
        }
    }
}
