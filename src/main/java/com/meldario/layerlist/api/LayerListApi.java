package com.meldario.layerlist.api;

import com.meldario.layerlist.config.GuiConfigs;
import com.meldario.layerlist.core.LayerCountManager;
import com.meldario.layerlist.storage.StorageSearch;

import fi.dy.masa.litematica.materials.MaterialListEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.DoubleConsumer;
import java.util.function.DoubleSupplier;
import java.util.function.Supplier;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.gui.screens.Screen;

import org.jetbrains.annotations.Nullable;

/**
 * Public entry point for other mods to customize Litematica Layer List.
 *
 * <p>This entire API is <strong>CLIENT-ONLY</strong> (note the {@link Environment} on this class): addons must
 * reference it only from client-side code.</p>
 */
@Environment(EnvType.CLIENT)
public final class LayerListApi
{
    /** Public API revision. */
    public static final int API_VERSION = 4;

    /**
     * Registers a button that opens a configuration screen.
     *
     * @param labelKey  a language key for the button label
     * @param factory   creates the screen
     */
    public static void registerConfigButton(String labelKey, Supplier<Screen> factory)
    {
        ADDON_SCREENS.add(new AddonScreen(labelKey, factory));
    }

    public record AddonScreen(String labelKey, Supplier<Screen> factory) {}

    /**
     * Kept in registration order; duplicates are not filtered, so registering the same label twice
     * yields two buttons.
     */
    private static final List<AddonScreen> ADDON_SCREENS = new ArrayList<>();

    /** Returns an immutable snapshot of the registered configuration-screen buttons. */
    public static List<AddonScreen> getConfigButtons()
    {
        // List.copyOf returns an unmodifiable snapshot: callers can't change the registry, and
        // buttons registered later don't appear in a list already returned.
        return List.copyOf(ADDON_SCREENS);
    }

    /** Key of the zone-focus settings tab. */
    public static final String TAB_ZONE_FOCUS = "layerlist.gui.tab_zone_focus";

    // --- menu tabs ---

    /** An option rendered on an addon settings tab. */
    public sealed interface AddonOption permits AddonToggle, AddonSlider
    {
        String configKey();

        boolean child();

        @Nullable
        Supplier<String> gate();
    }

    /** A checkbox option. */
    public record AddonToggle(String configKey,
            BooleanSupplier getter, Consumer<Boolean> setter,
            boolean defaultValue, boolean child,
            @Nullable Supplier<String> gate) implements AddonOption {}

    /** A slider option. */
    public record AddonSlider(String configKey,
            DoubleSupplier getter, DoubleConsumer setter,
            double min, double max, double step,
            double defaultValue, String format, boolean child,
            @Nullable Supplier<String> gate) implements AddonOption {}

    /** A titled group of options. */
    public record AddonSection(String titleKey, List<AddonOption> options) {}

    /** A whole settings tab, with an optional icon and an optional save callback. */
    public record AddonTab(String labelKey, @Nullable String iconNamespace, @Nullable String iconPath,
            List<AddonSection> sections, @Nullable Runnable onSave) {}

    /**
     * Kept in registration order with no duplicate check, like the button list.
     */
    private static final List<AddonTab> ADDON_TABS = new ArrayList<>();

    /** Registers an addon tab. */
    public static void registerConfigTab(AddonTab tab)
    {
        ADDON_TABS.add(tab);
    }

    /** Returns an immutable snapshot of the registered addon tabs. */
    public static List<AddonTab> getConfigTabs()
    {
        return List.copyOf(ADDON_TABS);
    }

    /**
     * Swapping or clearing the scope always marks the counts dirty, so the next count uses the new
     * scope instead of entries from the old one. Passing null removes the custom scope.
     */
    public static void setCountScope(@Nullable CountScope newScope)
    {
        scope = newScope;
        LayerCountManager.getInstance().markDirty();
    }

    @Nullable
    public static CountScope getCountScope()
    {
        return scope;
    }

    public static boolean isScopeActive()
    {
        // A registered scope that reports itself inactive is treated the same as having no scope.
        return scope != null && scope.isActive();
    }

    /** Whether counting data is available. */
    public static boolean hasData()
    {
        return LayerCountManager.getInstance().hasData();
    }

    /** The currently counted entries. */
    public static List<MaterialListEntry> getEntries()
    {
        return LayerCountManager.getInstance().getEntries();
    }

    public static long getBlocksTotal()
    {
        return LayerCountManager.getInstance().getBlocksTotal();
    }

    public static long getBlocksMissing()
    {
        return LayerCountManager.getInstance().getBlocksMissing();
    }

    /** Requests a recount of the list. */
    public static void markDirty()
    {
        LayerCountManager.getInstance().markDirty();
    }

    /** Toggles Search for the given entries. */
    public static int toggleStorageSearch(List<MaterialListEntry> entries)
    {
        return StorageSearch.getInstance().togglePage(entries);
    }

    /** Discards an active Search. */
    public static void clearStorageSearch()
    {
        StorageSearch.getInstance().clear();
    }

    /** Whether a Search is currently active. */
    public static boolean isStorageSearchActive()
    {
        return StorageSearch.getInstance().isActive();
    }

    /** How many of the given entries Search would consider. */
    public static int countSearchable(List<MaterialListEntry> entries)
    {
        return StorageSearch.countSearchable(entries);
    }

    /** Creates the settings screen, optionally showing the given tab. */
    public static Screen createSettings(
            @Nullable Screen parent,
            @Nullable String backLabelKey,
            @Nullable String tabKey)
    {
        // The screen is only built here, never passed to Nav; the caller decides how to display
        // it.
        GuiConfigs screen = GuiConfigs.create(parent, backLabelKey);

        // With a null key showTab is never called and the screen keeps its own initial tab.
        if (tabKey != null)
        {
            screen.showTab(tabKey);
        }
        return screen;
    }

    /**
     * Shared by every caller; only setCountScope replaces it.
     */
    @Nullable private static CountScope scope;

    private LayerListApi() {}
}
