/*
 * Wires the built-in ZoneFocus tool into the client at startup: a mouse handler, four hotkeys with
 * a keybind provider, the count scope, the tool button and key hints, a world render hook, a
 * client tick hook and three interaction callbacks. The render hook only does work while the
 * module is active. The tick hook and the interaction callbacks run on every event and leave their
 * decisions to ZoneManager and ZoneTool. All of this happens inside one static method with no
 * state of its own.
 */
package com.meldario.layerlist.zonefocus;

import com.meldario.layerlist.api.LayerListApi;
import com.meldario.layerlist.zonefocus.gui.GuiZoneList;
import com.meldario.layerlist.zonefocus.render.ZoneRenderer;
import com.meldario.layerlist.zonefocus.tool.ToolButton;
import com.meldario.layerlist.zonefocus.tool.ToolKeyHints;
import com.meldario.layerlist.zonefocus.tool.ZoneTool;
import com.meldario.layerlist.zonefocus.zone.ZoneManager;
import com.meldario.layerlist.zonefocus.zone.ZoneScope;

import fi.dy.masa.malilib.config.options.ConfigHotkey;
import fi.dy.masa.malilib.event.InputEventHandler;
import fi.dy.masa.malilib.gui.GuiBase;
import fi.dy.masa.malilib.hotkeys.IKeybindManager;
import fi.dy.masa.malilib.hotkeys.IKeybindProvider;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.client.Minecraft;
import net.minecraft.world.InteractionResult;

/**
 * Registers ZoneFocus Zone Tool runtime callbacks.
 * <p>
 * Nothing is registered when the standalone ZoneFocus mod is loaded.
 */
@Environment(EnvType.CLIENT)
public final class ZoneFocusInit
{
    private ZoneFocusInit() {}

    /**
     * Each call adds the mouse handler, keybind provider and event listeners again, so this
     * belongs in one-time client setup.
     */
    public static void register()
    {
        // Because this check comes before any registration, none of the hooks below exist when the
        // standalone mod is present.
        if (ZoneFocusModule.standalonePresent()) return;

        InputEventHandler.getInputManager().registerMouseInputHandler(ZoneTool.getInstance());

        // The four hotkeys get their actions and are handed to MaLiLib's keybind manager.
        ZoneFocusOptions.OPEN_ZONE_LIST.getKeybind().setCallback((action, key) -> { GuiBase.openGui(new GuiZoneList(null)); return true; });
        // Each callback returns true to report the key as handled. NEXT_ZONE and PREV_ZONE differ
        // only in the step, +1 or -1, that is passed to cycleZone.
        ZoneFocusOptions.NEXT_ZONE.getKeybind().setCallback((action, key) -> { ZoneManager.getInstance().cycleZone(+1); return true; });
        ZoneFocusOptions.PREV_ZONE.getKeybind().setCallback((action, key) -> { ZoneManager.getInstance().cycleZone(-1); return true; });
        ZoneFocusOptions.TOGGLE_TOOL.getKeybind().setCallback((action, key) -> { ZoneTool.getInstance().toggle(); return true; });
        InputEventHandler.getKeybindManager().registerKeybindProvider(new IKeybindProvider()
        {
            // addKeysToMap gives the manager each raw keybind for matching. addHotkeys lists the
            // same four hotkeys under a category and section name.
            @Override
            public void addKeysToMap(IKeybindManager manager)
            {
                for (ConfigHotkey hotkey : ZoneFocusOptions.HOTKEYS) manager.addKeybindToMap(hotkey.getKeybind());
            }

            @Override
            public void addHotkeys(IKeybindManager manager)
            {
                manager.addHotkeysForCategory("Litematica Material HUD", "Zone Focus", ZoneFocusOptions.HOTKEYS);
            }
        });
        // The scope is installed even when ZF_ENABLED is off, because only the standalone check
        // above gates it.
        LayerListApi.setCountScope(ZoneScope.getInstance());

        ToolButton.register();
        ToolKeyHints.register();

        // This fires during each level render. Nothing happens unless isActive is true; the tool
        // updates first, then the zones are drawn.
        LevelRenderEvents.BEFORE_GIZMOS.register(ctx -> {
            if (ZoneFocusModule.isActive())
            {
                ZoneTool.getInstance().onRenderTick(Minecraft.getInstance());
                ZoneRenderer.render();
            }
        });

        // Not gated by isActive, so ZoneManager.onClientTick runs at the end of every client tick
        // once registered.
        ClientTickEvents.END_CLIENT_TICK.register(client -> ZoneManager.getInstance().onClientTick(client));

        // All three interaction callbacks share one test. While the tool asks for suppression,
        // FAIL cancels the attack or use; otherwise PASS lets normal handling continue.
        AttackBlockCallback.EVENT.register((player, world, hand, pos, direction) ->
                ZoneTool.getInstance().shouldSuppressBlockInteraction() ?
                        InteractionResult.FAIL : InteractionResult.PASS);

        UseBlockCallback.EVENT.register((player, world, hand, hit) ->
                ZoneTool.getInstance().shouldSuppressBlockInteraction() ?
                        InteractionResult.FAIL : InteractionResult.PASS);

        // Entity attacks are blocked by the same block-interaction flag, so suppression also stops
        // hits on entities.
        AttackEntityCallback.EVENT.register((player, world, hand, entity, hit) ->
                ZoneTool.getInstance().shouldSuppressBlockInteraction() ?
                        InteractionResult.FAIL : InteractionResult.PASS);
    }
}
