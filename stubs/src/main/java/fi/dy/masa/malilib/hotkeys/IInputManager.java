// Stand-in for MaLiLib's IInputManager.
package fi.dy.masa.malilib.hotkeys;

public interface IInputManager {
    void registerMouseInputHandler(IMouseInputHandler handler);
}
