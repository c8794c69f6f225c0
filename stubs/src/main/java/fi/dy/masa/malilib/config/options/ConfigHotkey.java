// Stand-in for MaLiLib's ConfigHotkey: a named keybind whose keys are stored as "LEFT_CONTROL,Y".
package fi.dy.masa.malilib.config.options;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import fi.dy.masa.malilib.hotkeys.IHotkey;
import fi.dy.masa.malilib.hotkeys.IKeybind;
import fi.dy.masa.malilib.hotkeys.KeybindMulti;
import fi.dy.masa.malilib.hotkeys.KeybindSettings;

public class ConfigHotkey extends ConfigBase<ConfigHotkey> implements IHotkey {
    private final IKeybind keybind;

    public ConfigHotkey(String name, String defaultStorageString) {
        this(name, defaultStorageString, KeybindSettings.DEFAULT);
    }

    public ConfigHotkey(String name, String defaultStorageString, KeybindSettings settings) {
        super(name, "");
        this.keybind = KeybindMulti.fromStorageString(defaultStorageString, settings);
    }

    @Override
    public IKeybind getKeybind() {
        return this.keybind;
    }

    @Override
    public boolean isModified() {
        return this.keybind.isModified();
    }

    @Override
    public void resetToDefault() {
        this.keybind.resetToDefault();
    }

    /** Reads a plain key string, or an object with a "keys" string. */
    @Override
    public void setValueFromJsonElement(JsonElement element) {
        if (element.isJsonPrimitive()) {
            this.keybind.setValueFromString(element.getAsString());
        } else if (element.isJsonObject()) {
            JsonObject obj = element.getAsJsonObject();
            if (obj.has("keys") && obj.get("keys").isJsonPrimitive()) {
                this.keybind.setValueFromString(obj.get("keys").getAsString());
            }
        }
    }

    /**
     * Always writes the bare key string and never any keybind settings, unlike MaLiLib's
     * ConfigHotkey, which writes an object with a "keys" string plus the settings when they differ
     * from the default.
     */
    @Override
    public JsonElement getAsJsonElement() {
        return new JsonPrimitive(this.keybind.getStringValue());
    }
}
