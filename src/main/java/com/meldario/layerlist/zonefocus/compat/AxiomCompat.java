/*
 * Reports on the "axiom" mod only when it is loaded. It recognises two of its creative screens by
 * comparing class names, and asks whether its builder tool slot is active by calling a static
 * method found through reflection. The Method is looked up on first use and then cached. Any
 * failure, in lookup or in the call, sets broken and returns false.
 */
package com.meldario.layerlist.zonefocus.compat;

import java.lang.reflect.Method;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.gui.screens.Screen;

/**
 * Axiom-Kompatibilität per Reflection; ohne geladenes Axiom bleibt alles inaktiv.
 */
@Environment(EnvType.CLIENT)
public final class AxiomCompat {
    private static final boolean LOADED = FabricLoader.getInstance().isModLoaded("axiom");

    private static final String COLOUR_SCREEN =
            "com.moulberry.axiom.screen.CreativeColourScreen";
    private static final String GRADIENT_SCREEN =
            "com.moulberry.axiom.screen.CreativeGradientScreen";

    private static Method isToolSlotActive;
    /**
     * Once set, this is never cleared, so no further lookup is tried for the rest of the session.
     */
    private static boolean broken;

    private AxiomCompat() {}

    public static boolean isLoaded() {
        return LOADED;
    }

    public static boolean isCreativeInventoryScreen(Screen screen) {
        if (!LOADED) return false;
        String cn = screen.getClass().getName();
        return COLOUR_SCREEN.equals(cn) || GRADIENT_SCREEN.equals(cn);
    }

    public static boolean isAxiomToolActive() {
        Method m = isToolSlotActive();
        if (m == null) return false;
        try {
            // The receiver is null because the target method is static; the result is unboxed to
            // boolean.
            return (boolean) m.invoke(null);
        } catch (Throwable t) {
            broken = true;
            isToolSlotActive = null;
            return false;
        }
    }

    private static Method isToolSlotActive() {
        if (isToolSlotActive == null && LOADED && !broken) {
            try {
                isToolSlotActive = Class.forName("com.moulberry.axiom.buildertools.BuilderToolManager")
                        .getMethod("isToolSlotActive");
            } catch (Throwable t) {
                broken = true;
            }
        }
        return isToolSlotActive;
    }
}
