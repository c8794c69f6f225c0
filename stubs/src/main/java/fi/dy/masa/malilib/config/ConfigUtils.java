// Stand-in for MaLiLib's ConfigUtils: reads and writes a category object of option values.
package fi.dy.masa.malilib.config;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

public class ConfigUtils {
    public static void readConfigBase(JsonObject root, String category, List<? extends IConfigBase> options) {
        if (root == null || !root.has(category) || !root.get(category).isJsonObject()) {
            return;
        }
        JsonObject obj = root.getAsJsonObject(category);
        for (IConfigBase option : options) {
            JsonElement element = obj.get(option.getName());
            if (element != null) {
                option.setValueFromJsonElement(element);
            }
        }
    }

    public static void writeConfigBase(JsonObject root, String category, List<? extends IConfigBase> options) {
        JsonObject obj = new JsonObject();
        for (IConfigBase option : options) {
            obj.add(option.getName(), option.getAsJsonElement());
        }
        root.add(category, obj);
    }
}
