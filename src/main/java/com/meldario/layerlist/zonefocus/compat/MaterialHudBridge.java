package com.meldario.layerlist.zonefocus.compat;

import com.meldario.layerlist.api.LayerListApi;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Brücke von Zone Focus zur LayerList-API.
 */
@Environment(EnvType.CLIENT)
public final class MaterialHudBridge {
    private MaterialHudBridge() {}

    /** Neuberechnung der LayerList-Session anstoßen */
    public static void markDirty() {
        LayerListApi.markDirty();
    }

    /** Hat die LayerList-Session eigene relevante Inhalte (Scope+Daten+Blöcke)? */
    public static boolean isCountingZone() {
        // All three must hold; a scope with data but zero blocks does not count as a counting
        // zone.
        return LayerListApi.isScopeActive() && LayerListApi.hasData() && LayerListApi.getBlocksTotal() > 0;
    }

    /** Blöcke, die in der aktiven Zone noch fehlen */
    public static long blocksMissing() {
        return LayerListApi.getBlocksMissing();
    }

    /**
     * Storage-Suche für die Einträge der aktiven Zone umschalten.
     * @return Ergebnis von toggleStorageSearch, -1 ohne aktiven Scope oder ohne Einträge
     */
    public static int toggleZoneSearch() {
        // -1 means nothing to search; otherwise the entries passed on are the same ones just
        // checked as non-empty.
        if (!LayerListApi.isScopeActive() || LayerListApi.getEntries().isEmpty()) return -1;
        return LayerListApi.toggleStorageSearch(LayerListApi.getEntries());
    }
}
