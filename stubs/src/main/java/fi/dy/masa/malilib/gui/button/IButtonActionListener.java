// Stand-in for MaLiLib's IButtonActionListener.
package fi.dy.masa.malilib.gui.button;

public interface IButtonActionListener {
    void actionPerformedWithButton(ButtonBase button, int mouseButton);
}
