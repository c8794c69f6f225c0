// Stand-in for MaLiLib's IConfigGuiAllTab: a config screen that may show an "all" tab.
package fi.dy.masa.malilib.gui.interfaces;

public interface IConfigGuiAllTab {
    boolean useAllTab();
}
