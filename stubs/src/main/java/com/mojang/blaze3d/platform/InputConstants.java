// Stand-in for Blaze3D's InputConstants: key codes use GLFW numbers, names as vanilla.
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.Map;

public final class InputConstants {
    private InputConstants() {}

    public static final int UNKNOWN_CODE = -1;
    public static final int KEY_A = 65;
    public static final int KEY_B = 66;
    public static final int KEY_C = 67;
    public static final int KEY_D = 68;
    public static final int KEY_E = 69;
    public static final int KEY_F = 70;
    public static final int KEY_G = 71;
    public static final int KEY_H = 72;
    public static final int KEY_I = 73;
    public static final int KEY_J = 74;
    public static final int KEY_K = 75;
    public static final int KEY_L = 76;
    public static final int KEY_M = 77;
    public static final int KEY_N = 78;
    public static final int KEY_O = 79;
    public static final int KEY_P = 80;
    public static final int KEY_Q = 81;
    public static final int KEY_R = 82;
    public static final int KEY_S = 83;
    public static final int KEY_T = 84;
    public static final int KEY_U = 85;
    public static final int KEY_V = 86;
    public static final int KEY_W = 87;
    public static final int KEY_X = 88;
    public static final int KEY_Y = 89;
    public static final int KEY_Z = 90;
    public static final int KEY_1 = 49;
    public static final int KEY_2 = 50;
    public static final int KEY_3 = 51;
    public static final int KEY_4 = 52;
    public static final int KEY_5 = 53;
    public static final int KEY_6 = 54;
    public static final int KEY_7 = 55;
    public static final int KEY_8 = 56;
    public static final int KEY_9 = 57;
    public static final int KEY_0 = 48;
    public static final int KEY_RETURN = 257;
    public static final int KEY_ESCAPE = 256;
    public static final int KEY_BACKSPACE = 259;
    public static final int KEY_TAB = 258;
    public static final int KEY_SPACE = 32;
    public static final int KEY_F1 = 290;
    public static final int KEY_F2 = 291;
    public static final int KEY_F3 = 292;
    public static final int KEY_F4 = 293;
    public static final int KEY_F5 = 294;
    public static final int KEY_F6 = 295;
    public static final int KEY_F7 = 296;
    public static final int KEY_F8 = 297;
    public static final int KEY_F9 = 298;
    public static final int KEY_F10 = 299;
    public static final int KEY_F11 = 300;
    public static final int KEY_F12 = 301;
    public static final int KEY_HOME = 268;
    public static final int KEY_PAGEUP = 266;
    public static final int KEY_DELETE = 261;
    public static final int KEY_END = 269;
    public static final int KEY_PAGEDOWN = 267;
    public static final int KEY_RIGHT = 262;
    public static final int KEY_LEFT = 263;
    public static final int KEY_DOWN = 264;
    public static final int KEY_UP = 265;
    public static final int KEY_NUMPADENTER = 335;
    public static final int KEY_LCONTROL = 341;
    public static final int KEY_LSHIFT = 340;
    public static final int KEY_LALT = 342;
    public static final int KEY_RCONTROL = 345;
    public static final int KEY_RSHIFT = 344;
    public static final int KEY_RALT = 346;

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
            {"257", "enter"}, {"256", "escape"}, {"259", "backspace"}, {"258", "tab"}, {"32", "space"},
            {"45", "minus"}, {"61", "equal"}, {"91", "left.bracket"}, {"93", "right.bracket"}, {"92", "backslash"},
            {"59", "semicolon"}, {"39", "apostrophe"}, {"96", "grave.accent"}, {"44", "comma"}, {"46", "period"},
            {"47", "slash"}, {"280", "caps.lock"}, {"260", "insert"}, {"268", "home"}, {"266", "page.up"},
            {"261", "delete"}, {"269", "end"}, {"267", "page.down"}, {"262", "right"}, {"263", "left"},
            {"264", "down"}, {"265", "up"}, {"335", "keypad.enter"}, {"341", "left.control"}, {"340", "left.shift"},
            {"342", "left.alt"}, {"345", "right.control"}, {"344", "right.shift"}, {"346", "right.alt"}
        };
        for (String[] n : named) {
            KEY_NAMES.put(Integer.parseInt(n[0]), n[1]);
        }
        UNKNOWN = Type.KEYSYM.getOrCreate(UNKNOWN_CODE);
    }

    /**
     * Finds only keys already made by getOrCreate, so until then every name except the unknown
     * key's gives UNKNOWN; Minecraft's getKey also makes keys from names with a type prefix and
     * throws IllegalArgumentException for names it cannot read.
     */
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
