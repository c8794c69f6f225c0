// Stand-in for MaLiLib's IMouseInputHandler: returning true cancels the event.
package fi.dy.masa.malilib.hotkeys;

public interface IMouseInputHandler {
    /**
     * Only the scroll hook exists in this stub; MaLiLib's interface also has click and move hooks.
     */
    default boolean onMouseScroll(double mouseX, double mouseY, double amount) {
        return false;
    }
}
