package com.meldario.layerlist.shaded.ui;

import fi.dy.masa.litematica.gui.GuiConfigs;
import fi.dy.masa.malilib.gui.GuiBase;
import fi.dy.masa.malilib.gui.button.ButtonGeneric;
import fi.dy.masa.malilib.gui.interfaces.IConfigGuiAllTab;
import fi.dy.masa.malilib.render.GuiContext;
import fi.dy.masa.malilib.util.StringUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.Nullable;

/**
 * Layout of addon tab buttons on Litematica's config screen. Addon buttons are placed
 * after Litematica's native config tabs in a given mod order; when all slots do not fit
 * the row, icon-bearing slots collapse to compact icon-only buttons, and a slot that still
 * does not fit moves to a second row.
 */
@Environment(EnvType.CLIENT)
public final class LitematicaSlots {

    /** Y of Litematica's native config-tab row. */
    public static final int TAB_ROW_Y = 26;
    public static final int TAB_H = 20;
    public static final int TAB_GAP = 2;
    public static final int SCREEN_MARGIN = 10;
    /** Fallback slot width for an addon whose button label is not translated. */
    public static final int RESERVED_W = 78;

    /** Icon side length, the icon's left padding in a labeled button, and the extra room
     *  beside the label. */
    public static final int ICON_SIZE = 16;
    public static final int ICON_PAD = 3;
    /**
     * 2 * 8 = 16 px of extra room beside the label when a slot has an icon.
     */
    public static final int ICON_GAP = TAB_GAP * 8;

    /** Width of a compact, icon-only slot. */
    public static final int COMPACT_W = 20;

    private static final Set<String> ICONLESS = Set.of();

    private LitematicaSlots() {
    }

    /**
     * The auto-fit width of a {@link ButtonGeneric} showing {@code label}.
     */
    public static int autoWidth(String label) {
        // A width of -1 makes the button size itself to the label; the instance is only measured,
        // never shown.
        return new ButtonGeneric(0, 0, -1, TAB_H, label).getWidth();
    }

    /** Display names of Litematica's config tabs in row order, omitting {@code ALL} unless
     *  {@code allTab} is set. */
    public static List<String> configTabLabels(boolean allTab) {
        List<String> labels = new ArrayList<>();
        for (GuiConfigs.ConfigGuiTab tab : GuiConfigs.ConfigGuiTab.values()) {
            if (allTab || tab != GuiConfigs.ConfigGuiTab.ALL) {
                labels.add(tab.getDisplayName());
            }
        }
        return labels;
    }

    /** Whether the screen shows the {@code ALL} tab: through {@link IConfigGuiAllTab} when
     *  implemented, otherwise through a reflectively found {@code useAllTab} method. */
    public static boolean hasAllTab(Object screen) {
        // The interface is preferred; reflection is the fallback for screens that do not implement
        // it.
        if (screen instanceof IConfigGuiAllTab allTabGui) {
            return allTabGui.useAllTab();
        }
        Boolean shown = useAllTab(screen);
        return shown != null && shown;
    }

    /** Screen class the cached lookup belongs to. */
    private static @Nullable Class<?> cachedOwner;
    /** That class's {@code useAllTab}, or {@code null} when none was found. */
    private static @Nullable Method cachedMethod;

    private static @Nullable Boolean useAllTab(Object screen) {
        Class<?> owner = screen.getClass();
        // Single-entry cache: a missing method is cached as null too, and alternating screen
        // classes repeat the lookup on every switch.
        if (owner != cachedOwner) { /* look up again only when the screen class changes */
            cachedOwner = owner;
            cachedMethod = findUseAllTab(owner);
        }
        Method method = cachedMethod;
        if (method == null) {
            return null;
        }
        try {
            return method.invoke(screen) instanceof Boolean b ? b : null;
        } catch (ReflectiveOperationException | LinkageError | RuntimeException e) {
            return null;
        }
    }

    private static @Nullable Method findUseAllTab(Class<?> owner) {
        // Climbs superclasses but stops before Object. getDeclaredMethod can find non-public
        // methods, hence setAccessible below.
        for (Class<?> c = owner; c != null && c != Object.class; c = c.getSuperclass()) {
            try {
                Method m = c.getDeclaredMethod("useAllTab");
                if (m.getReturnType() != boolean.class && m.getReturnType() != Boolean.class) {
                    continue; /* not a boolean getter - keep climbing */
                }
                m.setAccessible(true);
                return m;
            } catch (NoSuchMethodException | LinkageError | RuntimeException ignored) {
            }
        }
        return null;
    }

    /**
     * Creates this module's tab button on Litematica's config screen. {@code order} lists
     * the addon mod ids in row order; {@code selfModId}'s slot is placed after the native
     * tabs and every loaded addon ordered before it. If all slots do not fit before the
     * screen's right margin, icon-bearing slots become compact; if this slot still does not
     * fit the native row, it goes to the row below.
     */
    public static ButtonGeneric addonTabButton(GuiBase gui, String label, boolean allTab, String[] order, String selfModId) {
        return addonTabButton(gui, label, null, allTab, order, selfModId);
    }

    public static ButtonGeneric addonTabButton(GuiBase gui, String label, @Nullable Identifier icon, boolean allTab, String[] order, String selfModId) {
        // End of the native row, including the gap after the last tab.
        int rowRight = tabRowEnd(configTabLabels(allTab));
        List<String> present = presentAddons(order, selfModId);
        // presentAddons always contains selfModId, so this is its index in the filtered order.
        int position = Math.max(0, present.indexOf(selfModId));

        int rightBound = gui.width - SCREEN_MARGIN;
        // Compaction is decided from the full-width span of every present slot, not only this one.
        boolean icons = rowRight + slotSpan(present, 0, present.size(), false) > rightBound;
        // For example, a 60 px label with an icon is 60 + 16 + 16 = 92 px wide, or 20 when
        // compact. An iconless slot keeps its label width even when compact.
        int w = icons && icon != null ? COMPACT_W : autoWidth(label) + (icon == null ? 0 : ICON_SIZE + ICON_GAP);
        int before = slotSpan(present, 0, position, icons);
        int after = slotSpan(present, position + 1, present.size(), icons);

        // The top row must hold the native tabs plus every addon slot before and after this one.
        boolean top = rowRight + before + w + after <= rightBound;
        // Clamped so this slot and the later ones end by rightBound, but never left of
        // SCREEN_MARGIN. With a width of 400, rightBound 390, rowRight 300 and w 92: 392 > 390, so
        // top is false and x = max(10, min(10, 298)) = 10.
        int x = Math.max(SCREEN_MARGIN, Math.min((top ? rowRight : SCREEN_MARGIN) + before, rightBound - w - after));
        // round(26 * 1.85) = round(48.1) = 48.
        int y = top ? TAB_ROW_Y : (int) Math.round(TAB_ROW_Y * 1.85); /* native row, or the row below it */

        if (icon == null) {
            return new ButtonGeneric(x, y, w, TAB_H, label);
        }
        // Compact slots show only the icon, with the label as hover text.
        return icons ? new IconButton(x, y, w, TAB_H, "", icon, label)
                : new IconButton(x, y, w, TAB_H, label, icon);
    }

    /** A button that draws an icon over itself: left-aligned next to the label, or
     *  centered when the button is icon-only. */
    private static final class IconButton extends ButtonGeneric {
        private final Identifier icon;
        private final boolean centered;

        private IconButton(int x, int y, int w, int h, String label, Identifier icon) {
            super(x, y, w, h, label);
            this.icon = icon;
            this.centered = false;
        }

        /** The icon-only form: {@code display} becomes the hover text. */
        private IconButton(int x, int y, int w, int h, String label, Identifier icon, String display) {
            // The label passed to super is empty here; display is the hover text.
            super(x, y, w, h, label, display);
            this.icon = icon;
            this.centered = true;
        }

        @Override
        public void render(GuiContext ctx, int mouseX, int mouseY, boolean selected) {
            super.render(ctx, mouseX, mouseY, selected);
            // Centered: with width 20, iconX = x + 2. Labeled: the icon sits ICON_PAD px in from
            // the left.
            int iconX = centered ? x + (width - ICON_SIZE) / 2 : x + ICON_PAD;
            Paint.texture(ctx, icon, iconX, y + (height - ICON_SIZE) / 2, ICON_SIZE);
        }
    }

    /** Where the native row ends: {@link #SCREEN_MARGIN} plus each label's {@link #autoWidth} and {@link #TAB_GAP}. */
    public static int tabRowEnd(List<String> labels) {
        int x = SCREEN_MARGIN;
        for (String label : labels) {
            // Every tab adds its trailing gap, so the result already leaves TAB_GAP before the
            // next slot.
            x += autoWidth(label) + TAB_GAP;
        }
        return x;
    }

    /** A module slot's width: {@link #COMPACT_W} when compact and icon-bearing, else the
     *  measured width of its translated {@code <id>.gui.litematica_button} label plus icon
     *  room; an untranslated key falls back to {@link #RESERVED_W}. */
    public static int slotWidth(String modId, boolean compact) {
        boolean iconless = ICONLESS.contains(modId);
        // ICONLESS is empty, so every id counts as icon-bearing here.
        if (compact && !iconless) {
            return COMPACT_W;
        }
        // A null fallback makes an untranslated key come back as null.
        String label = StringUtils.getTranslatedOrFallback(modId + ".gui.litematica_button", null);
        if (label == null) {
            return RESERVED_W; /* no translated label = no measurement */
        }
        return autoWidth(label) + (iconless ? 0 : ICON_SIZE + ICON_GAP);
    }

    /** {@code order} filtered to loaded addons, always keeping {@code selfModId}; it is
     *  appended at the end when missing from {@code order}. */
    public static List<String> presentAddons(String[] order, String selfModId) {
        List<String> present = new ArrayList<>();
        for (String modId : order) {
            // selfModId is kept even when not reported as loaded, so its own slot always exists.
            if (modId.equals(selfModId) || FabricLoader.getInstance().isModLoaded(modId)) {
                present.add(modId);
            }
        }
        if (!present.contains(selfModId)) {
            // Appended last, so a self id missing from order sits after every listed addon.
            present.add(selfModId);
        }
        return present;
    }

    /** Summed slot width plus {@link #TAB_GAP} of {@code present[from, to)}. */
    public static int slotSpan(List<String> present, int from, int to, boolean compact) {
        int span = 0;
        for (int i = from; i < to; i++) {
            // Every slot adds its trailing gap; an empty range (from >= to) spans 0.
            span += slotWidth(present.get(i), compact) + TAB_GAP;
        }
        return span;
    }
}
