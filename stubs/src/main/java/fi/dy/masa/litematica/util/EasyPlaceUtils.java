// Stand-in for Litematica's EasyPlaceUtils: only what layerlist calls.
package fi.dy.masa.litematica.util;

import net.minecraft.client.Minecraft;

public class EasyPlaceUtils {
    /** The reach used by easy place: the plain survival block reach. */
    public static double getValidBlockRange(Minecraft mc) {
        return 4.5;
    }
}
