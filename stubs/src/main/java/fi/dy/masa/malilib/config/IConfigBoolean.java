// Stand-in for MaLiLib's IConfigBoolean.
package fi.dy.masa.malilib.config;

public interface IConfigBoolean extends IConfigBase {
    boolean getBooleanValue();

    boolean getDefaultBooleanValue();

    void setBooleanValue(boolean value);
}
