// Stand-in for MaLiLib's KeybindSettings: when a keybind may fire and whether it cancels the key.
package fi.dy.masa.malilib.hotkeys;

public class KeybindSettings {
    public static final KeybindSettings DEFAULT = create(Context.INGAME, KeyAction.PRESS, false, true, false, true);

    private final Context context;
    private final KeyAction activateOn;
    private final boolean allowExtraKeys;
    private final boolean orderSensitive;
    private final boolean cancel;

    private KeybindSettings(Context context, KeyAction activateOn, boolean allowExtraKeys, boolean orderSensitive,
                            boolean exclusive, boolean cancel) {
        this.context = context;
        this.activateOn = activateOn;
        this.allowExtraKeys = allowExtraKeys;
        this.orderSensitive = orderSensitive;
        // The exclusive argument is not stored in this stub, unlike MaLiLib's KeybindSettings,
        // which keeps it and exposes it through isExclusive.
        this.cancel = cancel;
    }

    public static KeybindSettings create(Context context, KeyAction activateOn, boolean allowExtraKeys,
                                         boolean orderSensitive, boolean exclusive, boolean cancel) {
        return new KeybindSettings(context, activateOn, allowExtraKeys, orderSensitive, exclusive, cancel);
    }

    public Context getContext() {
        return this.context;
    }

    public KeyAction getActivateOn() {
        return this.activateOn;
    }

    public boolean getAllowExtraKeys() {
        return this.allowExtraKeys;
    }

    public boolean isOrderSensitive() {
        return this.orderSensitive;
    }

    public boolean shouldCancel() {
        return this.cancel;
    }

    public enum Context {
        INGAME,
        GUI,
        ANY
    }
}
