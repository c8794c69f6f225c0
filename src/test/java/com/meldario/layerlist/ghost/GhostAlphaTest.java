/*
 * Checks that the ghost tab's transparency slider writes through to Litematica's ghost alpha and
 * translucency options, and that saving the settings writes Litematica's own JSON config. The
 * slider option is found by tab key and option key in the settings model.
 */
package com.meldario.layerlist.ghost;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.meldario.layerlist.LayerListClient;
import com.meldario.layerlist.TestClient;
import com.meldario.layerlist.config.LayerListSettings;
import com.meldario.layerlist.shaded.ui.Model.Option;

import fi.dy.masa.litematica.config.Configs;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GhostAlphaTest {
    @TempDir Path dir;

    @Test
    void ghostTabSliderReachesLitematicaOptionsAndIsSaved() throws Exception {
        TestClient.start(dir);
        new LayerListClient().onInitializeClient();
        Option slider = LayerListSettings.getInstance().tabs().stream()
            .filter(t -> t.key.equals("layerlist.gui.tab_ghost")).findFirst().orElseThrow()
            .allOptions().stream().filter(o -> o.key.equals("ghostTransparency")).findFirst().orElseThrow();

        // Worked: 30.4 is stored as the whole number 30, which sets the alpha to 0.70 and turns
        // translucent rendering on.
        slider.decimal.set(30.4);
        assertEquals(0.70, Configs.Visuals.GHOST_BLOCK_ALPHA.getDoubleValue(), 1e-9);
        assertTrue(Configs.Visuals.RENDER_BLOCKS_AS_TRANSLUCENT.getBooleanValue());
        assertEquals(30, slider.decimal.get());

        LayerListSettings.getInstance().save();
        String saved = Files.readString(dir.resolve("config/litematica.json"));
        // The pattern lets the match span lines and needs a comma or whitespace right after 0.7,
        // so a longer written value such as 0.71 fails.
        assertTrue(saved.matches("(?s).*\"ghostBlockAlpha\": ?0\\.7[,\\s].*"), saved);

        // zero only turns translucency off; the alpha stays for the next time
        slider.decimal.set(0);
        assertFalse(Configs.Visuals.RENDER_BLOCKS_AS_TRANSLUCENT.getBooleanValue());
        assertEquals(0.70, Configs.Visuals.GHOST_BLOCK_ALPHA.getDoubleValue(), 1e-9);
        assertEquals(0, slider.decimal.get());
    }
}
