/*
 * Checks that changing the lean-inner-sides option refreshes all schematic renderers, and that the
 * feature is active only when four conditions hold. The option must be on, ghosts must render
 * translucent, translucent inner sides must be on, and the standalone mod must not be loaded. The
 * conditions are switched on one at a time, so each assertion shows which one was still missing.
 */
package com.meldario.layerlist.ghost;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.meldario.layerlist.LayerListClient;
import com.meldario.layerlist.TestClient;
import com.meldario.layerlist.config.LayerListConfigs;

import fi.dy.masa.litematica.config.Configs;
import fi.dy.masa.litematica.util.SchematicWorldRefresher;

import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LeanInnerSidesTest {
    @TempDir Path dir;

    @Test
    void optionChangeRefreshesRenderersAndActiveNeedsItsConditions() {
        TestClient.start(dir);
        new LayerListClient().onInitializeClient();

        int before = SchematicWorldRefresher.INSTANCE.getUpdateAllCount();
        LayerListConfigs.GHOST_LEAN_INNER_SIDES.setBooleanValue(false);
        // Exactly one full refresh follows each option change.
        assertEquals(before + 1, SchematicWorldRefresher.INSTANCE.getUpdateAllCount());
        assertFalse(LeanInnerSides.active());

        LayerListConfigs.GHOST_LEAN_INNER_SIDES.setBooleanValue(true);
        assertFalse(LeanInnerSides.active()); // ghosts opaque
        Configs.Visuals.RENDER_BLOCKS_AS_TRANSLUCENT.setBooleanValue(true);
        assertFalse(LeanInnerSides.active()); // inner sides off
        Configs.Visuals.RENDER_TRANSLUCENT_INNER_SIDES.setBooleanValue(true);
        assertTrue(LeanInnerSides.active());
        FabricLoader.getInstance().addLoadedMod(GhostAlphaModule.STANDALONE_MOD_ID);
        assertFalse(LeanInnerSides.active()); // the standalone mod takes over
    }
}
