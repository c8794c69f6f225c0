// Stand-in for MaLiLib's ConfigDouble: a double clamped to [min, max] with default and reset.
package fi.dy.masa.malilib.config.options;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

public class ConfigDouble extends ConfigBase<ConfigDouble> {
    private final double minValue;
    private final double maxValue;
    private final double defaultValue;
    private double value;

    /**
     * useSlider is ignored here; MaLiLib's ConfigDouble keeps it and reports it through
     * shouldUseSlider.
     */
    public ConfigDouble(String name, double defaultValue, double minValue, double maxValue, boolean useSlider, String comment) {
        super(name, comment);
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.defaultValue = defaultValue;
        this.value = defaultValue;
    }

    public double getDoubleValue() {
        return this.value;
    }

    public double getDefaultDoubleValue() {
        return this.defaultValue;
    }

    public double getMinDoubleValue() {
        return this.minValue;
    }

    public double getMaxDoubleValue() {
        return this.maxValue;
    }

    public void setDoubleValue(double value) {
        double old = this.value;
        this.value = this.getClampedValue(value);
        if (old != this.value) {
            this.onValueChanged();
        }
    }

    protected double getClampedValue(double value) {
        return Math.max(this.minValue, Math.min(this.maxValue, value));
    }

    @Override
    public boolean isModified() {
        return this.value != this.defaultValue;
    }

    @Override
    public void resetToDefault() {
        this.setDoubleValue(this.defaultValue);
    }

    @Override
    public void setValueFromJsonElement(JsonElement element) {
        if (element.isJsonPrimitive()) {
            try {
                this.value = this.getClampedValue(element.getAsDouble());
            } catch (NumberFormatException ignored) {
            }
        }
    }

    @Override
    public JsonElement getAsJsonElement() {
        return new JsonPrimitive(this.value);
    }
}
