package com.meldario.layerlist.easyplace;

import com.meldario.layerlist.config.LayerListConfigs;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;

/**
 * Модуль easy place. Работает только когда отдельный мод
 * (easyplacefixplus / easyplaceplus) не загружен.
 */
@Environment(EnvType.CLIENT)
public final class EasyPlaceModule {
    /** Отдельный мод. Пока он загружен — этот модуль молчит. */
    public static final String STANDALONE_MOD_ID = "easyplacefixplus";

    /** Старый id отдельного мода. */
    private static final String LEGACY_STANDALONE_MOD_ID = "easyplaceplus";

    private EasyPlaceModule() {
    }

    /** Загружен ли отдельный мод под любым из двух id. */
    public static boolean standalonePresent() {
        final FabricLoader loader = FabricLoader.getInstance();
        // Either id silences the module, so installs under the older id are covered too.
        return loader.isModLoaded(STANDALONE_MOD_ID) || loader.isModLoaded(LEGACY_STANDALONE_MOD_ID);
    }

    /**
     * Модуль работает: включён тумблер {@link LayerListConfigs#EP_ENABLED} и отдельный
     * мод не загружен.
     */
    public static boolean isActive() {
        // The mod presence check runs before the config toggle is read.
        return !standalonePresent() && LayerListConfigs.EP_ENABLED.getBooleanValue();
    }
}
