// Stand-in for MaLiLib's IValueChangeCallback.
package fi.dy.masa.malilib.interfaces;

public interface IValueChangeCallback<T> {
    void onValueChanged(T config);
}
