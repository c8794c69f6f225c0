// Stand-in for MaLiLib's ConfigBase: name, comment and the value-change callback.
package fi.dy.masa.malilib.config.options;

import fi.dy.masa.malilib.config.IConfigBase;
import fi.dy.masa.malilib.config.IConfigResettable;
import fi.dy.masa.malilib.interfaces.IValueChangeCallback;

public abstract class ConfigBase<T extends IConfigBase> implements IConfigBase, IConfigResettable {
    private final String name;
    private IValueChangeCallback<T> callback;

    /**
     * The comment argument is dropped; MaLiLib's ConfigBase keeps it and returns it from
     * getComment.
     */
    public ConfigBase(String name, String comment) {
        this.name = name;
    }

    @Override
    public String getName() {
        return this.name;
    }

    public void setValueChangeCallback(IValueChangeCallback<T> callback) {
        this.callback = callback;
    }

    @SuppressWarnings("unchecked")
    public void onValueChanged() {
        if (this.callback != null) {
            this.callback.onValueChanged((T) this);
        }
    }
}
