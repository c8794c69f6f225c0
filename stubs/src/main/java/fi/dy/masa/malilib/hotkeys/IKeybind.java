// Stand-in for MaLiLib's IKeybind: key codes are GLFW key codes (mouse buttons as button - 100).
package fi.dy.masa.malilib.hotkeys;

import java.util.List;

public interface IKeybind {
    List<Integer> getKeys();

    String getKeysDisplayString();

    String getStringValue();

    String getDefaultStringValue();

    void setValueFromString(String str);

    void clearKeys();

    void addKey(int keyCode);

    boolean isModified();

    void resetToDefault();

    boolean isKeybindHeld();

    void setCallback(IHotkeyCallback callback);

    /** Re-checks the held keys after a key event; true when the event should be cancelled. */
    boolean updateIsPressed();
}
