// Stand-in for MaLiLib's ConfigInteger: an int clamped to [min, max] with default and reset.
package fi.dy.masa.malilib.config.options;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

public class ConfigInteger extends ConfigBase<ConfigInteger> {
    private final int minValue;
    private final int maxValue;
    private final int defaultValue;
    private int value;

    public ConfigInteger(String name, int defaultValue, int minValue, int maxValue) {
        super(name, "");
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.defaultValue = defaultValue;
        this.value = defaultValue;
    }

    public int getIntegerValue() {
        return this.value;
    }

    public int getDefaultIntegerValue() {
        return this.defaultValue;
    }

    public int getMinIntegerValue() {
        return this.minValue;
    }

    public int getMaxIntegerValue() {
        return this.maxValue;
    }

    public void setIntegerValue(int value) {
        int old = this.value;
        this.value = this.getClampedValue(value);
        if (old != this.value) {
            this.onValueChanged();
        }
    }

    protected int getClampedValue(int value) {
        return Math.max(this.minValue, Math.min(this.maxValue, value));
    }

    @Override
    public boolean isModified() {
        return this.value != this.defaultValue;
    }

    @Override
    public void resetToDefault() {
        this.setIntegerValue(this.defaultValue);
    }

    @Override
    public void setValueFromJsonElement(JsonElement element) {
        if (element.isJsonPrimitive()) {
            try {
                this.value = this.getClampedValue(element.getAsInt());
            } catch (NumberFormatException ignored) {
            }
        }
    }

    @Override
    public JsonElement getAsJsonElement() {
        return new JsonPrimitive(this.value);
    }
}
