package com.meldario.layerlist.easyplace;

import com.meldario.layerlist.util.Chat;

import fi.dy.masa.malilib.config.IConfigBoolean;

import java.lang.reflect.Field;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;

/**
 * Пока модуль активен, выключает тумблер {@code ENABLE_FIX} мода easyplacefix; когда
 * модуль выключается — возвращает тумблер, если выключали его мы.
 */
@Environment(EnvType.CLIENT)
public final class ForeignSuppressor {
    private static final String MOD_ID = "easyplacefix";

    /** Проверка раз в столько тиков. */
    private static final int CHECK_EVERY_TICKS = 20;

    /** Тумблер {@code ENABLE_FIX} чужого мода. */
    private static final IConfigBoolean FOREIGN_TOGGLE = resolve();

    private static int ticks;
    /**
     * Remembers that this class turned the toggle off, so only that change is ever undone.
     */
    private static boolean suppressed;

    private ForeignSuppressor() {
    }

    private static IConfigBoolean resolve() {
        if (!FabricLoader.getInstance().isModLoaded(MOD_ID)) {
            return null;
        }
        try {
            final Field field = Class
                .forName("org.uiop.easyplacefix.config.easyPlacefixConfig")
                .getField("ENABLE_FIX");
            // Берём только если это булев тумблер malilib.
            return field.get(null) instanceof IConfigBoolean toggle ? toggle : null;
        } catch (final ReflectiveOperationException | LinkageError ignored) {
            return null;
        }
    }

    public static void onClientTick(final Minecraft mc) {
        // With no level loaded the counter pauses, so checks run every 20th tick call while a
        // level exists.
        if (FOREIGN_TOGGLE == null || mc.level == null) {
            return;
        }
        if (++ticks < CHECK_EVERY_TICKS) {
            return;
        }
        ticks = 0;
        // Модуль неактивен: возвращаем чужой тумблер, только если выключали его сами.
        if (!EasyPlaceModule.isActive()) {
            if (suppressed) {
                suppressed = false;
                // If the user already switched it back on, nothing is set and no message is sent,
                // but the flag is still cleared.
                if (!FOREIGN_TOGGLE.getBooleanValue()) {
                    FOREIGN_TOGGLE.setBooleanValue(true);
                    Chat.send(Chat.tr("layerlist.message.ep_foreign_restored", Chat.TEXT));
                }
            }
            return;
        }
        // If the user re-enables the toggle while the module is active, it is switched off again
        // at the next check, within 20 tick calls.
        if (FOREIGN_TOGGLE.getBooleanValue()) {
            FOREIGN_TOGGLE.setBooleanValue(false);
            suppressed = true;
            Chat.send(Chat.tr("layerlist.message.ep_foreign_suppressed", Chat.TEXT));
        }
    }
}
