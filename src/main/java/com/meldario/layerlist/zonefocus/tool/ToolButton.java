package com.meldario.layerlist.zonefocus.tool;

import com.meldario.layerlist.mixin.zonefocus.IMixinAbstractContainerScreen;
import com.meldario.layerlist.ui.Draw;
import com.meldario.layerlist.ui.Theme;
import com.meldario.layerlist.zonefocus.ZoneFocusModule;
import com.meldario.layerlist.zonefocus.ZoneFocusOptions;
import com.meldario.layerlist.zonefocus.compat.AxiomCompat;
import com.meldario.layerlist.zonefocus.zone.ZoneManager;

import fi.dy.masa.malilib.render.GuiContext;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.Screens;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * On/off toggle for the zone tool, placed next to the inventory.
 *
 * <p>Registered via Fabric's {@code AFTER_INIT} screen callback and only placed on
 * {@link InventoryScreen} / {@link CreativeModeInventoryScreen} / Axiom's creative
 * inventory replacement.
 */
@Environment(EnvType.CLIENT)
public final class ToolButton extends AbstractWidget {

    private static final int SIZE = 18;
    private static final int GAP = 4;
    private static final int COLOR_SLOT_DISABLED = 0xA0505058;

    /**
     * Adds the button to the inventory screen right after it is initialised.
     */
    public static void register() {
        // Runs after each init of a matching screen, so the position is recomputed from the
        // current layout every time.
        ScreenEvents.AFTER_INIT.register((client, screen, w, h) -> {
            if (!isInventory(screen)) return;
            if (!shouldShow()) return;
            IMixinAbstractContainerScreen s = (IMixinAbstractContainerScreen) screen;
            // Places the button GAP pixels to the right of the container image.
            int x = s.layerlist_zf_getLeftPos() + s.layerlist_zf_getImageWidth() + GAP;
            Screens.getWidgets(screen).add(new ToolButton(
                    Math.min(x, w - SIZE - 1), s.layerlist_zf_getTopPos() + GAP));
        });
    }

    /**
     * Checks whether the screen is an inventory: the vanilla inventory classes first, then
     * Axiom's replacement.
     */
    private static boolean isInventory(Screen screen) {
        return screen instanceof InventoryScreen
                || screen instanceof CreativeModeInventoryScreen
                || AxiomCompat.isCreativeInventoryScreen(screen);
    }

    /** The module, the tool and its inventory-button option must all be on. */
    private static boolean shouldShow() {
        return ZoneFocusModule.isActive()
                && ZoneFocusOptions.TOOL_ENABLED.getBooleanValue()
                && ZoneFocusOptions.TOOL_INVENTORY_BUTTON.getBooleanValue();
    }

    /**
     * A tool session is only meaningful once there is a placement to draw to. With no enabled
     * placement the button renders locked and refuses activation.
     */
    private static boolean hasPlacement() {
        return !ZoneManager.enabledPlacements().isEmpty();
    }

    private static Component label() {
        return Component.translatable(ZoneTool.getInstance().isActive()
                ? "layerlist.zf.gui.tool_off" : "layerlist.zf.gui.tool_on");
    }


    /** The tooltip is rebuilt only when {@link #hasPlacement} changes, to avoid per-frame churn. */
    private boolean hadPlacement = true;

    /**
     * Also records the state, so the render pass only rebuilds the tooltip when it changes.
     */
    private void refreshTooltip(boolean placementPresent) {
        hadPlacement = placementPresent;
        setTooltip(Tooltip.create(Component.translatable(placementPresent
                ? "layerlist.zf.gui.tool_button.tooltip"
                : "layerlist.zf.gui.tool_button.no_placement")));
    }

    private ToolButton(int x, int y) {
        super(x, y, SIZE, SIZE, label());
        refreshTooltip(hasPlacement());
    }

    @Override
    public void onClick(MouseButtonEvent click, boolean doubled) {
        if (!hasPlacement()) return; // nothing to draw to; the button is locked
        ZoneTool t = ZoneTool.getInstance();
        t.toggle();
        // The label is re-read after toggling, so it names the next action (off while active, on
        // while inactive).
        setMessage(label());
        if (t.isActive()) {
            Minecraft.getInstance().setScreen(null); // close so the cursor selects the world
        }
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor gfx, int mx, int my, float td) {
        int x = getX();
        int y = getY();
        // Picks the icon: the select glyph while the tool is on, the padlock while it is off. This
        // is separate from the placement lock below.
        boolean on = ZoneTool.getInstance().isActive();
        // Keep the lock visual and activation in sync with the live placement state.
        boolean placementPresent = hasPlacement();
        // Placements can appear or vanish while the screen is open, so this is checked every
        // frame. The tooltip is only rebuilt on a change.
        if (placementPresent != hadPlacement) refreshTooltip(placementPresent);
        GuiContext ctx = GuiContext.fromGuiGraphics(gfx);
        Draw.card(ctx, x, y, SIZE, SIZE, 4,
                on ? Theme.GREEN_FILL : Theme.PANEL_DEEP,
                on ? Theme.GREEN_EDGE : Theme.EDGE);
        // Centres the 14-pixel icon in the 18-pixel button with a 2-pixel inset on each side.
        int ix = x + 2;
        int iy = y + 2;
        if (on) {
            ToolIcon.drawSelect(gfx, ix, iy);
        } else {
            ToolIcon.drawLock(gfx, ix, iy);
        }
        // The hover highlight only shows when the button can be activated.
        if (!placementPresent) {
            // Greyed out: no placement to draw to, so this button is blocked.
            Draw.round(ctx, x + 1, y + 1, SIZE - 2, SIZE - 2, 3, COLOR_SLOT_DISABLED);
        } else if (isHovered()) {
            Draw.round(ctx, x + 1, y + 1, SIZE - 2, SIZE - 2, 3, Theme.ROW_HOVER);
            Draw.roundEdge(ctx, x, y, SIZE, SIZE, 4, Theme.GREEN_EDGE);
        }
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput out) {
        // Narration reads the same on/off label shown on the button.
        out.add(NarratedElementType.TITLE, getMessage());
    }
}
