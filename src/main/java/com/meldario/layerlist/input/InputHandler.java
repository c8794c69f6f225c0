/*
 * Routes this mod's malilib hotkeys to the layer HUD, the storage search, the verifier and the
 * config screens. One shared instance sets itself as the callback of every keybind in
 * LayerListConfigs.HOTKEYS, adds them to malilib's key map and lists them under a hotkey category.
 * malilib then calls onKeyAction with the pressed keybind, which is matched by identity against
 * each configured hotkey. Returning true consumes the key. Scroll and search keys return false
 * when the current screen rules them out, so the key passes on to the game.
 */
package com.meldario.layerlist.input;

import com.meldario.layerlist.config.GuiConfigs;
import com.meldario.layerlist.config.LayerListConfigs;
import com.meldario.layerlist.core.LayerCountManager;
import com.meldario.layerlist.gui.GuiHudPosition;
import com.meldario.layerlist.hud.LayerHudRenderer;
import com.meldario.layerlist.storage.StorageSearch;
import com.meldario.layerlist.util.Chat;
import com.meldario.layerlist.verify.LayerVerifier;

import fi.dy.masa.litematica.materials.MaterialListEntry;
import fi.dy.masa.litematica.render.infohud.InfoHud;
import fi.dy.masa.malilib.config.options.ConfigHotkey;
import fi.dy.masa.malilib.hotkeys.IHotkeyCallback;
import fi.dy.masa.malilib.hotkeys.IKeybind;
import fi.dy.masa.malilib.hotkeys.IKeybindManager;
import fi.dy.masa.malilib.hotkeys.IKeybindProvider;
import fi.dy.masa.malilib.hotkeys.KeyAction;
import fi.dy.masa.malilib.util.GuiUtils;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

@Environment(EnvType.CLIENT)
public class InputHandler implements IKeybindProvider, IHotkeyCallback {
    /**
     * The single handler that is set as the callback of every hotkey, so every press of those keys
     * arrives at this object's onKeyAction.
     */
    private static final InputHandler INSTANCE = new InputHandler();

    public static InputHandler getInstance() {
        return INSTANCE;
    }

    @Override
    public void registerKeyCallbacks() {
        // Without this callback, malilib still detects the key but never calls onKeyAction for it.
        for (ConfigHotkey hotkey : LayerListConfigs.HOTKEYS) {
            hotkey.getKeybind().setCallback(this);
        }
    }

    @Override
    public void addKeysToMap(IKeybindManager manager) {
        // Putting the keybinds in the manager's map is what lets malilib detect their presses;
        // setting callbacks alone does not.
        for (ConfigHotkey hotkey : LayerListConfigs.HOTKEYS) {
            manager.addKeybindToMap(hotkey.getKeybind());
        }
    }

    @Override
    public void addHotkeys(IKeybindManager manager) {
        // The first string is the mod name malilib knows the hotkeys by (the settings panel's
        // conflict check skips this name as its own), the second the category id.
        manager.addHotkeysForCategory("Litematica Material HUD", "layerlist", LayerListConfigs.HOTKEYS);
    }

    @Override
    public boolean onKeyAction(KeyAction action, IKeybind key) {
        LayerCountManager manager = LayerCountManager.getInstance();
        // Keybinds are compared by reference with each config's keybind object, in this order; a
        // key matching none of them falls through to return false at the end.
        if (key == LayerListConfigs.TOGGLE_HUD.getKeybind()) {
            boolean enabled = manager.toggleHud();
            // The renderer is handed to Litematica's InfoHud only when the HUD is switched on;
            // switching off only sends the chat message.
            if (enabled) {
                InfoHud.getInstance().addInfoHudRenderer(LayerHudRenderer.getInstance(), true);
            }
            Chat.send(enabled
                    ? Chat.tr("layerlist.message.hud_on", Chat.OK)
                    : Chat.tr("layerlist.message.hud_off", Chat.DIM));
            return true;
        }
        // Up scrolls by -1 page and down by +1. The key is left unconsumed when the current screen
        // does not allow scrolling.
        if (key == LayerListConfigs.SCROLL_UP.getKeybind() || key == LayerListConfigs.SCROLL_DOWN.getKeybind()) {
            if (!isScrollAllowedHere()) {
                return false;
            }
            manager.scrollPage(key == LayerListConfigs.SCROLL_UP.getKeybind() ? -1 : 1);
            return true;
        }
        if (key == LayerListConfigs.CLEAR_SEARCH.getKeybind()) {
            // The key is consumed only when a search is running and the screen allows it;
            // otherwise it passes on unchanged.
            if (!isSearchKeyAllowedHere() || !StorageSearch.getInstance().isActive()) {
                return false;
            }
            StorageSearch.getInstance().clear();
            Chat.send(Chat.tr("layerlist.message.storage_search_cleared", Chat.DIM));
            return true;
        }
        if (key == LayerListConfigs.VERIFY_KEY.getKeybind()) {
            Chat.send(LayerVerifier.getInstance().toggle());
            return true;
        }
        if (key == LayerListConfigs.OPEN_CONFIG.getKeybind()) {
            // Opens the config with no parent screen and no parent label, unlike the Litematica
            // tab buttons, which pass their own screen and a label key.
            GuiConfigs.open(null, null);
            return true;
        }
        if (key == LayerListConfigs.OPEN_HUD_POSITION.getKeybind()) {
            GuiHudPosition.openFromKeybind();
            return true;
        }
        if (key == LayerListConfigs.SEARCH_STORAGE.getKeybind()) {
            if (!isSearchKeyAllowedHere()) {
                return false;
            }
            // The search always works on the HUD's current page. An empty page gives a warning but
            // still consumes the key.
            List<MaterialListEntry> pageEntries = manager.getPageEntries();
            if (pageEntries.isEmpty()) {
                Chat.send(Chat.tr("layerlist.message.storage_search_empty", Chat.WARN));
                return true;
            }
            // A positive count lists each marked item in its own colour. With a count of 3 and
            // items A and B, the line reads as the "on" message with 3, then " — A, B". A count of
            // zero or less reports "armed" while the search stays active, otherwise "off".
            int searching = StorageSearch.getInstance().togglePage(pageEntries);
            if (searching > 0) {
                List<StorageSearch.Marked> marked = StorageSearch.getInstance().markedItems();
                List<MutableComponent> names = new ArrayList<>();
                for (StorageSearch.Marked item : marked) {
                    names.add(Chat.text(item.name(), item.color()));
                }
                MutableComponent line = Chat.tr("layerlist.message.storage_search_on", Chat.TEXT,
                        Chat.text(String.valueOf(searching), Chat.MARK));
                // The dash separator is added only when there are names to list, so no bare dash
                // follows the count.
                if (!names.isEmpty()) {
                    line.append(Chat.text(" \u2014 ", Chat.DIM)).append(Chat.joined(", ", Chat.DIM, names));
                }
                Chat.send(line);
            } else {
                if (StorageSearch.getInstance().isActive()) {
                    Chat.send(Chat.tr("layerlist.message.storage_search_armed", Chat.WARN));
                } else {
                    Chat.send(Chat.tr("layerlist.message.storage_search_off", Chat.DIM));
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Scrolling is allowed with no screen open, or in a container screen whose focused widget is
     * not an EditBox, so typing in a text field never scrolls the list.
     */
    private static boolean isScrollAllowedHere() {
        Screen screen = GuiUtils.getCurrentScreen();
        if (screen == null) {
            return true;
        }
        return isContainerScrollActive(screen) && !(screen.getFocused() instanceof EditBox);
    }

    /**
     * Applies the same rule as scrolling, but tests for AbstractContainerScreen directly.
     */
    private static boolean isSearchKeyAllowedHere() {
        Screen screen = GuiUtils.getCurrentScreen();
        if (screen == null) {
            return true;
        }
        return screen instanceof AbstractContainerScreen && !(screen.getFocused() instanceof EditBox);
    }

    /**
     * Unlike isScrollAllowedHere, this returns false when no screen is open, because a null screen
     * fails the instanceof test.
     */
    public static boolean isContainerScrollActive() {
        return isContainerScrollActive(GuiUtils.getCurrentScreen());
    }

    private static boolean isContainerScrollActive(Screen screen) {
        if (!(screen instanceof AbstractContainerScreen)) {
            return false;
        }
        return true;
    }

    /**
     * Sends the text as a literal system message to the local player. It sends nothing when there
     * is no player or when the CHAT_MESSAGES option is off.
     */
    private static void sendMessage(String text) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || !LayerListConfigs.CHAT_MESSAGES.getBooleanValue()) {
            return;
        }
        mc.player.sendSystemMessage(Component.literal(text));
    }
}
