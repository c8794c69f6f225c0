package com.meldario.layerlist.zonefocus.compat;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Zone Focus ist fest ins Material-HUD integriert.
 */
@Environment(EnvType.CLIENT)
public final class MaterialHudCompat {
    private MaterialHudCompat() {}

    public static boolean isIntegrated() {
        // Always true; the integration does not depend on any other mod being present.
        return true;
    }
}
