// Stand-in for Litematica's EasyPlaceUtils: only what layerlist calls.
package fi.dy.masa.litematica.util;

import net.minecraft.client.Minecraft;

public class EasyPlaceUtils {
    /** The reach used by easy place: the player's block interaction range (none without a player). */
    public static double getValidBlockRange(Minecraft mc) {
        return mc.player != null ? mc.player.blockInteractionRange() : 0.0;
    }
}
