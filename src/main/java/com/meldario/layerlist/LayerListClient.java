package com.meldario.layerlist;

import com.meldario.layerlist.config.GuiConfigs;
import com.meldario.layerlist.config.LayerListConfigs;
import com.meldario.layerlist.core.LayerCountManager;
import com.meldario.layerlist.core.VerifyCache;
import com.meldario.layerlist.easyplace.AutoPlaceState;
import com.meldario.layerlist.easyplace.ContainerClick;
import com.meldario.layerlist.easyplace.DeferredPlace;
import com.meldario.layerlist.easyplace.FollowUp;
import com.meldario.layerlist.easyplace.ForeignSuppressor;
import com.meldario.layerlist.easyplace.PoseAhead;
import com.meldario.layerlist.easyplace.SoilDig;
import com.meldario.layerlist.ghost.LeanInnerSides;
import com.meldario.layerlist.hud.LayerHudRenderer;
import com.meldario.layerlist.input.InputHandler;
import com.meldario.layerlist.shaded.ui.ModSwitcher;
import com.meldario.layerlist.shelf.ShelfIndex;
import com.meldario.layerlist.shelf.ShelfRenderer;
import com.meldario.layerlist.storage.ContainerObserver;
import com.meldario.layerlist.storage.ItemColors;
import com.meldario.layerlist.storage.StorageHighlightRenderer;
import com.meldario.layerlist.storage.StorageIndex;
import com.meldario.layerlist.storage.StorageSearch;
import com.meldario.layerlist.verify.LayerVerifier;
import com.meldario.layerlist.verify.LayerVerifyRenderer;
import com.meldario.layerlist.zonefocus.ZoneFocusInit;

import fi.dy.masa.litematica.data.DataManager;
import fi.dy.masa.litematica.render.infohud.InfoHud;
import fi.dy.masa.malilib.config.ConfigManager;
import fi.dy.masa.malilib.event.InputEventHandler;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientChunkEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.minecraft.world.InteractionResult;

/**
 * Точка входа Fabric для клиента. Регистрирует конфиг, кейбинды, переключатель модов,
 * события взаимодействия с блоками и сущностями, рендер подсветок, обработку чанков,
 * сохранение при выходе, тиковые обработчики и сброс кэша цветов при перезагрузке ресурсов.
 */
@Environment(EnvType.CLIENT)
public class LayerListClient implements ClientModInitializer {
    /**
     * Tick counter for that suppression throttle; it is never reset outside the branch below.
     */
    private static int suppressCheckTicks;

    @Override
    public void onInitializeClient() {
        // Dev-only скриншот-харнесс по LL_SHOTS=1 — открывает нужные экраны сам и пишет
        // скриншоты. В обычном запуске не делает ничего.
        DevScreenshots.register();
        registerCoverageHarness();
        // The config is loaded before it is registered and before the callbacks below that read
        // its options.
        LayerListConfigs configs = new LayerListConfigs();
        configs.load();
        ConfigManager.getInstance().registerConfigHandler("layerlist", configs);

        // Переключение GHOST_LEAN_INNER_SIDES сразу обновляет рендереры призраков.
        LayerListConfigs.GHOST_LEAN_INNER_SIDES.setValueChangeCallback(opt -> LeanInnerSides.refreshRenderers());
        InputEventHandler.getKeybindManager().registerKeybindProvider(InputHandler.getInstance());
        InputHandler.getInstance().registerKeyCallbacks();
        ZoneFocusInit.register();
        ModSwitcher.register("layerlist", "Litematica Material HUD", () -> GuiConfigs.create(null, null));

        StorageIndex.getInstance().load();

        // Сброс кэша цветов предметов при перезагрузке ресурсов.
        registerColorCacheReset();

        // Клик по блоку помечает счётчик слоёв устаревшим и сообщает наблюдателю контейнеров,
        // может ли клик открыть контейнер (без приседания или с пустыми руками).
        UseBlockCallback.EVENT.register((player, world, hand, blockHit) -> {
            if (world.isClientSide()) {
                LayerCountManager.getInstance().markDirty();
                // The flag is true when the player is not sneaking, or when both hands are empty.
                ContainerObserver.onBlockInteracted(blockHit.getBlockPos(),
                        !player.isSecondaryUseActive() || (player.getMainHandItem().isEmpty() && player.getOffhandItem().isEmpty()));
            }
            // PASS in every case, so these handlers only observe and never cancel or consume the
            // interaction.
            return InteractionResult.PASS;
        });

        UseEntityCallback.EVENT.register((player, world, hand, entity, hit) -> {
            if (world.isClientSide()) {
                ContainerObserver.onNonBlockInteraction();
            }

            return InteractionResult.PASS;
        });

        AttackBlockCallback.EVENT.register((player, world, hand, pos, dir) -> {
            if (world.isClientSide()) {
                LayerCountManager.getInstance().markDirty();
            }

            return InteractionResult.PASS;
        });
        // Все оверлеи рисуются одним обработчиком BEFORE_GIZMOS.
        LevelRenderEvents.BEFORE_GIZMOS.register(context -> {
            StorageHighlightRenderer.render();
            LayerVerifyRenderer.render();
            ShelfRenderer.render();
        });
        ClientChunkEvents.CHUNK_LOAD.register((world, chunk) ->
                LayerVerifier.getInstance().onChunkLoaded(chunk.getPos().x(), chunk.getPos().z()));
        ClientLifecycleEvents.CLIENT_STOPPING.register(client -> {
            ContainerObserver.saveAndClearActive(client);
            // Container state is saved and cleared first, then the verify cache is saved with
            // true.
            VerifyCache.getInstance().save(true);
        });
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Handlers run in this fixed order on every tick.
            LayerCountManager.getInstance().onClientTick(client);
            ContainerObserver.onClientTick(client);
            StorageSearch.getInstance().onClientTick(client);
            LayerVerifier.getInstance().onClientTick(client);
            ShelfIndex.getInstance().onClientTick(client);
            ForeignSuppressor.onClientTick(client);
            AutoPlaceState.onClientTick(client);
            PoseAhead.onClientTick(client);
            ContainerClick.onClientTick(client);
            DeferredPlace.onClientTick(client);
            FollowUp.onClientTick(client);
            SoilDig.onClientTick(client);

            // HUD добавляется в InfoHud, только когда есть мир и HUD включён.
            if (client.level != null && LayerCountManager.getInstance().isHudEnabled()) {
                InfoHud.getInstance().addInfoHudRenderer(LayerHudRenderer.getInstance(), false);

                // При REPLACE_LITEMATICA_HUD раз в 10 тиков прячем HUD материалов Litematica
                // (общий список и списки всех размещений схем).
                if (LayerListConfigs.REPLACE_LITEMATICA_HUD.getBooleanValue() && ++suppressCheckTicks >= 10) {
                    suppressCheckTicks = 0;
                    suppressLitematicaMaterialHud(DataManager.getMaterialList());
                    // Each schematic placement has its own material list with its own HUD
                    // renderer, so each is hidden separately from the global list.
                    for (var placement : DataManager.getSchematicPlacementManager().getAllSchematicsPlacements()) {
                        suppressLitematicaMaterialHud(placement.getMaterialList());
                    }
                }
            }
        });
    }

    /**
     * Только для разработки: при заданной {@code LL_COVERAGE} вызывает {@code register()} харнесса
     * покрытия, если его класс есть на classpath; иначе пишет об этом в stdout.
     */
    private static void registerCoverageHarness() {
        // Any value enables the harness, including an empty one; only absence disables it.
        if (System.getenv("LL_COVERAGE") == null) return;
        try {
            // Looked up by name, so this class has no compile-time dependency on the harness. The
            // static register is invoked with a null receiver. LinkageError also covers a class
            // that exists but fails to link.
            Class.forName("com.meldario.layerlist.dev.Coverage").getMethod("register").invoke(null);
        } catch (ReflectiveOperationException | LinkageError e) {
            System.out.println("[COVERAGE] харнесс не найден на пути запуска: " + e);
        }
    }
    /** Регистрирует слушатель перезагрузки клиентских ресурсов, очищающий кэш цветов предметов. */
    private static void registerColorCacheReset() {
        net.fabricmc.fabric.api.resource.v1.ResourceLoader.get(net.minecraft.server.packs.PackType.CLIENT_RESOURCES)
                .registerReloadListener(
                        net.minecraft.resources.Identifier.fromNamespaceAndPath("layerlist", "item_colors"),
                        new net.fabricmc.fabric.api.resource.v1.reloader.SimpleReloadListener<Void>() {
                            // Nothing needs preparing; the cache is cleared only in the apply
                            // phase of each reload.
                            @Override protected Void prepare(net.minecraft.server.packs.resources.PreparableReloadListener.SharedState sm) { return null; }
                            @Override protected void apply(Void data, net.minecraft.server.packs.resources.PreparableReloadListener.SharedState sm) { ItemColors.clearCache(); }
                        });
    }

    /**
     * Выключает HUD материалов Litematica для данного списка, если он показывается,
     * и убирает его рендерер из InfoHud.
     */
    private static void suppressLitematicaMaterialHud(fi.dy.masa.litematica.materials.MaterialListBase ml) {
        // A null list is skipped.
        if (ml == null) return;
        fi.dy.masa.litematica.materials.MaterialListHudRenderer renderer = ml.getHudRenderer();
        // Toggle only while the list is currently rendering, because toggling an already hidden
        // HUD would turn it back on.
        if (renderer.getShouldRenderCustom()) {
            renderer.toggleShouldRender();
            InfoHud.getInstance().removeInfoHudRenderer(renderer, false);
        }
    }
}
