package com.meldario.layerlist.shaded.ui;

import fi.dy.masa.malilib.MaLiLibConfigs;
import fi.dy.masa.malilib.gui.GuiBase;
import fi.dy.masa.malilib.gui.widgets.WidgetDropDownList;
import fi.dy.masa.malilib.registry.Registry;
import fi.dy.masa.malilib.render.GuiContext;
import fi.dy.masa.malilib.util.data.ModInfo;

import java.util.List;
import java.util.function.Supplier;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Inline mod switcher rendered beside a category strip: a {@link Switcher} drop-down listing every
 * mod that registered a config screen with malilib. Picking an entry opens that mod's config screen.
 *
 * <p>It sits right of the panel, {@link #WIDTH} wide; when there is no room beside the panel the
 * switcher hides rather than overlap it.
 *
 * <p>Registration goes through {@link #register}, which swallows errors from a missing or
 * incompatible registry, so the switcher simply never appears in that case.
 */
@Environment(EnvType.CLIENT)
public final class ModSwitcher {
    /** Switcher width. */
    public static final int WIDTH = 130;
    /** Switcher height. */
    public static final int HEIGHT = 18;
    /** Switcher y. */
    public static final int TOP = 6;
    /** Gap between the switcher and the screen's right edge. */
    public static final int RIGHT_MARGIN = 25;
    /**
     * Passed to the drop-down constructor alongside WIDTH and HEIGHT; together they bound how tall
     * the open list may grow and how many entries it shows at once.
     */
    public static final int MAX_LIST_HEIGHT = 200;
    public static final int MAX_VISIBLE = 10;

    private final String modId;
    private @Nullable WidgetDropDownList<ModInfo> widget;
    /**
     * True only after a successful layout; isVisible also requires a widget, so both are cleared
     * together.
     */
    private boolean available;

    public ModSwitcher(String modId) {
        this.modId = modId;
    }

    /**
     * Registers a config screen with malilib's {@link Registry}. A missing or incompatible registry
     * is ignored and leaves the switcher unavailable.
     */
    public static void register(String modId, String modName, Supplier<GuiBase> factory) {
        try {
            Registry.CONFIG_SCREEN.registerConfigScreenFactory(new ModInfo(modId, modName, factory));
        } catch (RuntimeException | LinkageError ignored) {
        }
    }

    /**
     * Recreates the widget for {@code screenWidth}, placed beside the panel whose right edge is
     * {@code panelRight}, or at the right-margin slot when that is further right. Hides when it would
     * not fit, when the switcher is disabled, or when fewer than two mods have config screens.
     */
    public void layout(int screenWidth, int panelRight) {
        // Cleared first so every early return below leaves the switcher hidden and drops the
        // widget from an earlier layout.
        available = false;
        widget = null;
        if (!enabled()) return;
        List<ModInfo> mods;
        try {
            mods = Registry.CONFIG_SCREEN.getAllModsWithConfigScreens();
        } catch (RuntimeException | LinkageError ignored) {
            return;
        }
        // A null list counts as empty. A single mod has nothing to switch to, so at least two
        // entries are required.
        if (mods == null || mods.size() < 2) return;
        // Example: screenWidth 480, panelRight 300 gives max(304, 325) = 325, and 325 + 130 = 455
        // fits within 476. With panelRight 350, x = 354 and 484 > 476, so the switcher hides.
        int x = Math.max(panelRight + 4, screenWidth - WIDTH - RIGHT_MARGIN);
        if (x + WIDTH > screenWidth - 4) return; // no room on screen
        // selected may return null when this mod never registered; the list then opens with no
        // preselected entry.
        widget = new Switcher(x, TOP, mods, selected(mods));
        available = true;
    }

    public boolean isVisible() {
        return available && widget != null;
    }

    /** Draws the widget. Call after the panel and rows so the open list floats on top. */
    public void render(GuiContext ctx, int mouseX, int mouseY) {
        if (isVisible()) widget.render(ctx, mouseX, mouseY, false);
    }

    /** Routes a click over the widget; returns whether the widget handled it. */
    public boolean click(MouseButtonEvent click, boolean doubleClick) {
        // A click outside the widget's bounds is reported as unhandled and is never passed to the
        // widget.
        return isVisible() && widget.isMouseOver((int) click.x(), (int) click.y())
                && widget.onMouseClicked(click, doubleClick);
    }

    /** Routes a scroll to the widget. */
    public boolean scroll(double mouseX, double mouseY, double horizontal, double vertical) {
        return isVisible() && widget.onMouseScrolled(mouseX, mouseY, horizontal, vertical);
    }

    /** Routes a key press to the widget. */
    public boolean key(KeyEvent input) {
        return isVisible() && widget.onKeyTyped(input);
    }

    /**
     * Matches on mod id, not display name; the first match wins.
     */
    private @Nullable ModInfo selected(List<ModInfo> mods) {
        for (ModInfo mod : mods) if (modId.equals(mod.modId())) return mod;
        return null;
    }

    private static boolean enabled() {
        try {
            return MaLiLibConfigs.Generic.ENABLE_CONFIG_SWITCHER.getBooleanValue();
        } catch (RuntimeException | LinkageError ignored) {
            // If the malilib setting cannot be read, the switcher defaults to on.
            return true;
        }
    }

    /**
     * Dropdown over every config-screen mod; selecting one opens that mod's registered config
     * screen.
     */
    private static final class Switcher extends WidgetDropDownList<ModInfo> {
        private Switcher(int x, int y, List<ModInfo> mods, @Nullable ModInfo current) {
            super(x, y, WIDTH, HEIGHT, MAX_LIST_HEIGHT, MAX_VISIBLE, mods);
            if (current != null) setSelectedEntry(current);
        }

        @Override
        protected void setSelectedEntry(int index) {
            // Runs whenever an entry is picked. An entry without a supplier, or a supplier that
            // returns null, stays selected but opens nothing.
            super.setSelectedEntry(index);
            ModInfo entry = getSelectedEntry();
            if (entry == null || entry.configScreenSupplier() == null) return;
            Screen screen = entry.configScreenSupplier().get();
            if (screen != null) {
                // The old chain belongs to the previous mod's screens, so it is dropped before the
                // new screen opens.
                Nav.clear(); // switching mods starts a fresh navigation chain
                GuiBase.openGui(screen);
            }
        }

        @Override
        protected String getDisplayString(ModInfo entry) {
            return entry.modName();
        }
    }

}
