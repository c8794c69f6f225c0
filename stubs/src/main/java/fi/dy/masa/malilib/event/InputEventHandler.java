// Stand-in for MaLiLib's InputEventHandler: keybind providers and mouse handlers, fed key and mouse events by the host.
package fi.dy.masa.malilib.event;

import fi.dy.masa.malilib.hotkeys.IHotkey;
import fi.dy.masa.malilib.hotkeys.IInputManager;
import fi.dy.masa.malilib.hotkeys.IKeybind;
import fi.dy.masa.malilib.hotkeys.IKeybindManager;
import fi.dy.masa.malilib.hotkeys.IKeybindProvider;
import fi.dy.masa.malilib.hotkeys.IMouseInputHandler;
import fi.dy.masa.malilib.hotkeys.KeybindCategory;
import fi.dy.masa.malilib.hotkeys.KeybindMulti;

import java.util.ArrayList;
import java.util.List;

public class InputEventHandler implements IKeybindManager, IInputManager {
    private static final InputEventHandler INSTANCE = new InputEventHandler();

    private final List<IKeybindProvider> keybindProviders = new ArrayList<>();
    private final List<KeybindCategory> allKeybinds = new ArrayList<>();
    private final List<IKeybind> keybinds = new ArrayList<>();
    private final List<IMouseInputHandler> mouseHandlers = new ArrayList<>();

    public static InputEventHandler getInstance() {
        return INSTANCE;
    }

    public static IKeybindManager getKeybindManager() {
        return INSTANCE;
    }

    public static IInputManager getInputManager() {
        return INSTANCE;
    }

    @Override
    public void registerKeybindProvider(IKeybindProvider provider) {
        if (!this.keybindProviders.contains(provider)) {
            this.keybindProviders.add(provider);
        }
        this.updateUsedKeys();
    }

    @Override
    public List<KeybindCategory> getKeybindCategories() {
        return this.allKeybinds;
    }

    @Override
    public void updateUsedKeys() {
        this.keybinds.clear();
        this.allKeybinds.clear();
        for (IKeybindProvider provider : this.keybindProviders) {
            provider.addKeysToMap(this);
            provider.addHotkeys(this);
        }
    }

    @Override
    public void addKeybindToMap(IKeybind keybind) {
        if (!this.keybinds.contains(keybind)) {
            this.keybinds.add(keybind);
        }
    }

    @Override
    public void addHotkeysForCategory(String modName, String keyCategory, List<? extends IHotkey> hotkeys) {
        this.allKeybinds.add(new KeybindCategory(modName, keyCategory, hotkeys));
    }

    @Override
    public void registerMouseInputHandler(IMouseInputHandler handler) {
        if (!this.mouseHandlers.contains(handler)) {
            this.mouseHandlers.add(handler);
        }
    }

    /**
     * Host entry for a key press (state true) or release (state false), keyCode a GLFW key code.
     * Returns true when a keybind callback handled the key and its settings cancel it, so the host
     * must not pass it on to the game or the open screen.
     */
    public boolean onKeyInput(int keyCode, boolean state) {
        KeybindMulti.onKeyInputPre(keyCode, state);
        boolean cancel = false;
        // Every registered keybind is rechecked on each key event; MaLiLib looks up only the
        // keybinds that use this key code, through a map keyed by key code.
        for (IKeybind keybind : List.copyOf(this.keybinds)) {
            cancel |= keybind.updateIsPressed();
        }
        return cancel;
    }

    /** Host entry for the mouse wheel; the first handler that returns true cancels the scroll. */
    public boolean onMouseScroll(double mouseX, double mouseY, double amount) {
        for (IMouseInputHandler handler : List.copyOf(this.mouseHandlers)) {
            if (handler.onMouseScroll(mouseX, mouseY, amount)) {
                return true;
            }
        }
        return false;
    }
}
