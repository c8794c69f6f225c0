// Stand-in for MaLiLib's KeybindMulti: a key chord parsed from "LEFT_CONTROL,Y" (GLFW key codes), matched to held keys.
package fi.dy.masa.malilib.hotkeys;

import fi.dy.masa.malilib.util.GuiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KeybindMulti implements IKeybind {
    private static final Map<String, Integer> CODES = new HashMap<>();
    private static final Map<Integer, String> NAMES = new HashMap<>();
    /** Keys held right now, in the order they went down. */
    private static final List<Integer> PRESSED_KEYS = new ArrayList<>();

    static {
        for (int i = 0; i < 26; i++) {
            name(String.valueOf((char) ('A' + i)), 'A' + i);
        }
        for (int i = 0; i <= 9; i++) {
            name(String.valueOf(i), '0' + i);
            name("KP_" + i, 320 + i);
        }
        name("SPACE", 32);
        name("APOSTROPHE", 39);
        name("COMMA", 44);
        name("MINUS", 45);
        name("PERIOD", 46);
        name("SLASH", 47);
        name("SEMICOLON", 59);
        name("EQUAL", 61);
        name("LEFT_BRACKET", 91);
        name("BACKSLASH", 92);
        name("RIGHT_BRACKET", 93);
        name("GRAVE_ACCENT", 96);
        name("ESCAPE", 256);
        name("ENTER", 257);
        name("TAB", 258);
        name("BACKSPACE", 259);
        name("INSERT", 260);
        name("DELETE", 261);
        name("RIGHT", 262);
        name("LEFT", 263);
        name("DOWN", 264);
        name("UP", 265);
        name("PAGE_UP", 266);
        name("PAGE_DOWN", 267);
        name("HOME", 268);
        name("END", 269);
        name("CAPS_LOCK", 280);
        for (int i = 1; i <= 12; i++) {
            name("F" + i, 289 + i);
        }
        name("KP_ENTER", 335);
        name("LEFT_SHIFT", 340);
        name("LEFT_CONTROL", 341);
        name("LEFT_ALT", 342);
        name("RIGHT_SHIFT", 344);
        name("RIGHT_CONTROL", 345);
        name("RIGHT_ALT", 346);
        for (int i = 1; i <= 8; i++) {
            name("BUTTON_" + i, i - 101);
        }
    }

    private final String defaultStorageString;
    private final List<Integer> defaultKeys;
    private final List<Integer> keys = new ArrayList<>();
    private final KeybindSettings settings;
    private IHotkeyCallback callback;
    private boolean pressed;

    private KeybindMulti(String defaultStorageString, KeybindSettings settings) {
        this.defaultStorageString = defaultStorageString;
        this.settings = settings;
        this.defaultKeys = parse(defaultStorageString);
        this.keys.addAll(this.defaultKeys);
    }

    public static KeybindMulti fromStorageString(String storageString, KeybindSettings settings) {
        return new KeybindMulti(storageString, settings);
    }

    private static void name(String name, int code) {
        CODES.put(name, code);
        NAMES.put(code, name);
    }

    /** The code of a key name, or -1 for an unknown name. */
    public static int getKeyCode(String name) {
        Integer code = CODES.get(name.trim().toUpperCase(java.util.Locale.ROOT));
        return code != null ? code : -1;
    }

    /** The storage name of a key code; unknown codes give the number. */
    public static String getKeyName(int code) {
        String name = NAMES.get(code);
        return name != null ? name : String.valueOf(code);
    }

    private static List<Integer> parse(String str) {
        List<Integer> out = new ArrayList<>();
        if (str == null) {
            return out;
        }
        for (String part : str.split(",")) {
            if (part.isBlank()) {
                continue;
            }
            int code = getKeyCode(part);
            if (code == -1) {
                try {
                    code = Integer.parseInt(part.trim());
                } catch (NumberFormatException e) {
                    continue;
                }
            }
            if (!out.contains(code)) {
                out.add(code);
            }
        }
        return out;
    }

    private static String join(List<Integer> codes, String separator) {
        StringBuilder sb = new StringBuilder();
        for (int code : codes) {
            if (!sb.isEmpty()) {
                sb.append(separator);
            }
            sb.append(getKeyName(code));
        }
        return sb.toString();
    }

    /** Host side, called by InputEventHandler before the keybinds are checked. */
    public static void onKeyInputPre(int keyCode, boolean state) {
        PRESSED_KEYS.remove(Integer.valueOf(keyCode));
        if (state) {
            PRESSED_KEYS.add(keyCode);
        }
    }

    /**
     * In this stub this reports only the keys passed through onKeyInputPre, while MaLiLib asks
     * GLFW for the live key or mouse-button state.
     */
    public static boolean isKeyDown(int keyCode) {
        return PRESSED_KEYS.contains(keyCode);
    }

    @Override
    public List<Integer> getKeys() {
        return List.copyOf(this.keys);
    }

    @Override
    public String getKeysDisplayString() {
        return join(this.keys, " + ");
    }

    @Override
    public String getStringValue() {
        return join(this.keys, ",");
    }

    @Override
    public String getDefaultStringValue() {
        return this.defaultStorageString;
    }

    @Override
    public void setValueFromString(String str) {
        this.keys.clear();
        this.keys.addAll(parse(str));
    }

    @Override
    public void clearKeys() {
        this.keys.clear();
        this.pressed = false;
    }

    @Override
    public void addKey(int keyCode) {
        if (!this.keys.contains(keyCode)) {
            this.keys.add(keyCode);
        }
    }

    @Override
    public boolean isModified() {
        return !this.keys.equals(this.defaultKeys);
    }

    @Override
    public void resetToDefault() {
        this.keys.clear();
        this.keys.addAll(this.defaultKeys);
    }

    @Override
    public boolean isKeybindHeld() {
        return !this.keys.isEmpty() && PRESSED_KEYS.containsAll(this.keys);
    }

    @Override
    public void setCallback(IHotkeyCallback callback) {
        this.callback = callback;
    }

    private boolean contextAllows() {
        return switch (this.settings.getContext()) {
            case INGAME -> GuiUtils.getCurrentScreen() == null;
            case GUI -> GuiUtils.getCurrentScreen() != null;
            case ANY -> true;
        };
    }

    private boolean matchesHeldKeys() {
        if (!this.isKeybindHeld()) {
            return false;
        }
        if (!this.settings.getAllowExtraKeys() && PRESSED_KEYS.size() != this.keys.size()) {
            return false;
        }
        if (this.settings.isOrderSensitive()) {
            int last = -1;
            for (int key : this.keys) {
                int index = PRESSED_KEYS.indexOf(key);
                if (index < last) {
                    return false;
                }
                last = index;
            }
        }
        return true;
    }

    @Override
    public boolean updateIsPressed() {
        boolean active = this.matchesHeldKeys();
        boolean cancel = false;
        if (active && !this.pressed) {
            this.pressed = true;
            if (this.contextAllows() && this.settings.getActivateOn() != KeyAction.RELEASE) {
                cancel = this.fire(KeyAction.PRESS);
            }
        } else if (!active && this.pressed) {
            this.pressed = false;
            if (this.contextAllows() && this.settings.getActivateOn() != KeyAction.PRESS) {
                cancel = this.fire(KeyAction.RELEASE);
            }
        }
        return cancel;
    }

    private boolean fire(KeyAction action) {
        if (this.callback == null) {
            return false;
        }
        return this.callback.onKeyAction(action, this) && this.settings.shouldCancel();
    }
}
