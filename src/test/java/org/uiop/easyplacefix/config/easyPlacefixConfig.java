/*
 * Holds one malilib boolean option, named enableFix and true by default; the private constructor
 * keeps the class static-only.
 */
package org.uiop.easyplacefix.config;

import fi.dy.masa.malilib.config.options.ConfigBoolean;

/** Test fixture for the foreign mod easyplacefix: the toggle ForeignSuppressor looks up by reflection. */
public final class easyPlacefixConfig {
    public static final ConfigBoolean ENABLE_FIX = new ConfigBoolean("enableFix", true);

    private easyPlacefixConfig() {}
}
