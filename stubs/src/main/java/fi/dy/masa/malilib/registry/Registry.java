// Stand-in for MaLiLib's Registry: only the config screen registry.
package fi.dy.masa.malilib.registry;

import fi.dy.masa.malilib.util.data.ModInfo;

import java.util.ArrayList;
import java.util.List;

public class Registry {
    public static final ConfigScreenRegistry CONFIG_SCREEN = new ConfigScreenRegistry();

    public static class ConfigScreenRegistry {
        private final List<ModInfo> mods = new ArrayList<>();

        /** A second registration for the same mod id replaces the first. */
        public void registerConfigScreenFactory(ModInfo info) {
            this.mods.removeIf(mod -> mod.modId().equals(info.modId()));
            this.mods.add(info);
        }

        /** Every registered mod, sorted by display name. */
        public List<ModInfo> getAllModsWithConfigScreens() {
            List<ModInfo> list = new ArrayList<>(this.mods);
            list.sort((a, b) -> a.modName().compareToIgnoreCase(b.modName()));
            return list;
        }
    }
}
