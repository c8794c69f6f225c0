// Stand-in for MaLiLib's IHotkeyCallback: returning true marks the key as handled.
package fi.dy.masa.malilib.hotkeys;

public interface IHotkeyCallback {
    boolean onKeyAction(KeyAction action, IKeybind key);
}
