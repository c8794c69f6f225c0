// Stand-in for MaLiLib's IHotkey: a config that holds a keybind.
package fi.dy.masa.malilib.hotkeys;

import fi.dy.masa.malilib.config.IConfigBase;

public interface IHotkey extends IConfigBase {
    IKeybind getKeybind();
}
