// Stand-in for Blaze3D's InputConstants: key codes use USB HID usage numbers (see RULES), names as vanilla.
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.Map;

public final class InputConstants {
    private InputConstants() {}

    public static final int UNKNOWN_CODE = -1;
    public static final int KEY_A = 4;
    public static final int KEY_B = 5;
    public static final int KEY_C = 6;
    public static final int KEY_D = 7;
    public static final int KEY_E = 8;
    public static final int KEY_F = 9;
    public static final int KEY_G = 10;
    public static final int KEY_H = 11;
    public static final int KEY_I = 12;
    public static final int KEY_J = 13;
    public static final int KEY_K = 14;
    public static final int KEY_L = 15;
    public static final int KEY_M = 16;
    public static final int KEY_N = 17;
    public static final int KEY_O = 18;
    public static final int KEY_P = 19;
    public static final int KEY_Q = 20;
    public static final int KEY_R = 21;
    public static final int KEY_S = 22;
    public static final int KEY_T = 23;
    public static final int KEY_U = 24;
    public static final int KEY_V = 25;
    public static final int KEY_W = 26;
    public static final int KEY_X = 27;
    public static final int KEY_Y = 28;
    public static final int KEY_Z = 29;
    public static final int KEY_1 = 30;
    public static final int KEY_2 = 31;
    public static final int KEY_3 = 32;
    public static final int KEY_4 = 33;
    public static final int KEY_5 = 34;
    public static final int KEY_6 = 35;
    public static final int KEY_7 = 36;
    public static final int KEY_8 = 37;
    public static final int KEY_9 = 38;
    public static final int KEY_0 = 39;
    public static final int KEY_RETURN = 40;
    public static final int KEY_ESCAPE = 41;
    public static final int KEY_BACKSPACE = 42;
    public static final int KEY_TAB = 43;
    public static final int KEY_SPACE = 44;
    public static final int KEY_F1 = 58;
    public static final int KEY_F2 = 59;
    public static final int KEY_F3 = 60;
    public static final int KEY_F4 = 61;
    public static final int KEY_F5 = 62;
    public static final int KEY_F6 = 63;
    public static final int KEY_F7 = 64;
    public static final int KEY_F8 = 65;
    public static final int KEY_F9 = 66;
    public static final int KEY_F10 = 67;
    public static final int KEY_F11 = 68;
    public static final int KEY_F12 = 69;
    public static final int KEY_HOME = 74;
    public static final int KEY_PAGEUP = 75;
    public static final int KEY_DELETE = 76;
    public static final int KEY_END = 77;
    public static final int KEY_PAGEDOWN = 78;
    public static final int KEY_RIGHT = 79;
    public static final int KEY_LEFT = 80;
    public static final int KEY_DOWN = 81;
    public static final int KEY_UP = 82;
    public static final int KEY_NUMPADENTER = 88;
    public static final int KEY_LCONTROL = 224;
    public static final int KEY_LSHIFT = 225;
    public static final int KEY_LALT = 226;
    public static final int KEY_RCONTROL = 228;
    public static final int KEY_RSHIFT = 229;
    public static final int KEY_RALT = 230;

    public static final int MOUSE_BUTTON_LEFT = 0;
    public static final int MOUSE_BUTTON_RIGHT = 1;
    public static final int MOUSE_BUTTON_MIDDLE = 2;

    private static final Map<Integer, String> KEY_NAMES = new HashMap<>();
    private static final Map<String, Key> BY_NAME = new HashMap<>();
    public static final Key UNKNOWN;

    static {
        for (int i = 0; i < 26; i++) {
            KEY_NAMES.put(KEY_A + i, String.valueOf((char) ('a' + i)));
        }
        for (int i = 0; i < 9; i++) {
            KEY_NAMES.put(KEY_1 + i, String.valueOf((char) ('1' + i)));
        }
        KEY_NAMES.put(KEY_0, "0");
        for (int i = 0; i < 12; i++) {
            KEY_NAMES.put(KEY_F1 + i, "f" + (i + 1));
        }
        String[][] named = {
            {"40", "enter"}, {"41", "escape"}, {"42", "backspace"}, {"43", "tab"}, {"44", "space"},
            {"45", "minus"}, {"46", "equal"}, {"47", "left.bracket"}, {"48", "right.bracket"}, {"49", "backslash"},
            {"51", "semicolon"}, {"52", "apostrophe"}, {"53", "grave.accent"}, {"54", "comma"}, {"55", "period"},
            {"56", "slash"}, {"57", "caps.lock"}, {"73", "insert"}, {"74", "home"}, {"75", "page.up"},
            {"76", "delete"}, {"77", "end"}, {"78", "page.down"}, {"79", "right"}, {"80", "left"},
            {"81", "down"}, {"82", "up"}, {"88", "keypad.enter"}, {"224", "left.control"}, {"225", "left.shift"},
            {"226", "left.alt"}, {"228", "right.control"}, {"229", "right.shift"}, {"230", "right.alt"}
        };
        for (String[] n : named) {
            KEY_NAMES.put(Integer.parseInt(n[0]), n[1]);
        }
        UNKNOWN = Type.KEYSYM.getOrCreate(UNKNOWN_CODE);
    }

    public static Key getKey(String name) {
        Key key = BY_NAME.get(name);
        return key != null ? key : UNKNOWN;
    }

    public enum Type {
        KEYSYM,
        SCANCODE,
        MOUSE;

        private final Map<Integer, Key> keys = new HashMap<>();

        public Key getOrCreate(int code) {
            return this.keys.computeIfAbsent(code, c -> {
                Key key = new Key(keyName(this, c), this, c);
                BY_NAME.putIfAbsent(key.getName(), key);
                return key;
            });
        }

        private static String keyName(Type type, int code) {
            return switch (type) {
                case KEYSYM -> "key.keyboard." + KEY_NAMES.getOrDefault(code, "unknown");
                case SCANCODE -> "scancode." + code;
                case MOUSE -> "key.mouse." + switch (code) {
                    case 0 -> "left";
                    case 1 -> "right";
                    case 2 -> "middle";
                    default -> String.valueOf(code + 1);
                };
            };
        }
    }

    public static final class Key {
        private final String name;
        private final Type type;
        private final int value;

        private Key(String name, Type type, int value) {
            this.name = name;
            this.type = type;
            this.value = value;
        }

        public String getName() {
            return this.name;
        }

        public Type getType() {
            return this.type;
        }

        public int getValue() {
            return this.value;
        }

        @Override
        public String toString() {
            return this.name;
        }
    }
}
