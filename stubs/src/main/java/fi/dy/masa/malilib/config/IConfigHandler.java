// Stand-in for MaLiLib's IConfigHandler.
package fi.dy.masa.malilib.config;

public interface IConfigHandler {
    void load();

    void save();
}
