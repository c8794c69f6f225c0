// Stand-in for MaLiLib's ModInfo: a mod with a config screen supplier.
package fi.dy.masa.malilib.util.data;

import fi.dy.masa.malilib.gui.GuiBase;

import java.util.function.Supplier;

public record ModInfo(String modId, String modName, Supplier<GuiBase> configScreenSupplier) {
}
