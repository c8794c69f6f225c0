// Stand-in for MaLiLib's KeybindCategory: one mod's group of hotkeys.
package fi.dy.masa.malilib.hotkeys;

import java.util.List;

public class KeybindCategory {
    private final String modName;
    private final String categoryName;
    private final List<? extends IHotkey> hotkeys;

    public KeybindCategory(String modName, String categoryName, List<? extends IHotkey> hotkeys) {
        this.modName = modName;
        this.categoryName = categoryName;
        this.hotkeys = hotkeys;
    }

    public String getModName() {
        return this.modName;
    }

    public List<? extends IHotkey> getHotkeys() {
        return this.hotkeys;
    }
}
