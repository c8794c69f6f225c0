// Stand-in for MaLiLib's ConfigManager: keeps the registered config handlers by mod id.
package fi.dy.masa.malilib.config;

import java.util.LinkedHashMap;
import java.util.Map;

public class ConfigManager {
    private static final ConfigManager INSTANCE = new ConfigManager();

    private final Map<String, IConfigHandler> handlers = new LinkedHashMap<>();

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    public void registerConfigHandler(String modName, IConfigHandler handler) {
        this.handlers.put(modName, handler);
    }

    /** Host side: every registered handler saves its file (the game does this when it stops). */
    public void saveAllConfigs() {
        for (IConfigHandler handler : this.handlers.values()) {
            handler.save();
        }
    }
}
