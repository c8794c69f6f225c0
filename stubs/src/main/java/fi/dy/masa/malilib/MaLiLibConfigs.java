// Stand-in for MaLiLib's own configs: only what layerlist calls.
package fi.dy.masa.malilib;

import fi.dy.masa.malilib.config.options.ConfigBoolean;

public class MaLiLibConfigs {
    public static class Generic {
        public static final ConfigBoolean ENABLE_CONFIG_SWITCHER = new ConfigBoolean("enableConfigSwitcher", true);
    }
}
