/*
 * Exposes the zones kept by ZoneManager through the CountScope interface: boxes, signature, footer
 * and the base label come straight from the manager, while activation, layer handling and
 * whole-scope search are governed by ZoneFocusOptions. It holds no state of its own, and the
 * single shared instance only forwards these calls.
 */
package com.meldario.layerlist.zonefocus.zone;

import com.meldario.layerlist.api.CountScope;
import com.meldario.layerlist.zonefocus.ZoneFocusModule;
import com.meldario.layerlist.zonefocus.ZoneFocusOptions;

import fi.dy.masa.litematica.data.DataManager;
import fi.dy.masa.litematica.selection.Box;
import fi.dy.masa.malilib.util.position.LayerRange;

import java.util.List;
import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;
import net.minecraft.core.Direction;

/**
 * Counting scope backed by the Zone Focus plugin: one or more zones derived from the schematic.
 *
 * <p>The layer range still refines the active zone unless layers are ignored in zones.
 */
@Environment(EnvType.CLIENT)
public class ZoneScope implements CountScope {
    private static final ZoneScope INSTANCE = new ZoneScope();

    public static ZoneScope getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean isActive() {
        // Requires the module to be active, zone counting to be enabled, a loaded client level and
        // at least one zone; any one failing turns the scope off.
        return ZoneFocusModule.isActive()
                && ZoneFocusOptions.COUNT_BY_ZONE.getBooleanValue()
                && Minecraft.getInstance().level != null
                && ZoneManager.getInstance().hasZones();
    }

    @Override
    public List<Box> getBoxes() {
        return ZoneManager.getInstance().getCountBoxes();
    }

    @Override
    public String getSignature() {
        return ZoneManager.getInstance().getSignature();
    }

    @Override
    public String getLabel() {
        String label = ZoneManager.getInstance().getLabel();

        // The layer description is appended only when layers refine the zone and the current mode
        // yields text, for example a range from 10 to 20 on Y adds "Y 10 .. 20".
        if (applyLayerRange()) {
            String layers = layerLabel();
            if (!layers.isEmpty()) {
                label = label + " · " + layers;
            }
        }

        return label;
    }

    /** Describes the active Litematica layer range shown on top of the zone. */
    private static String layerLabel() {
        LayerRange layerRange = DataManager.getRenderLayerRange();
        Direction.Axis axis = layerRange.getAxis();
        // Uppercasing with Locale.ROOT keeps the axis letter the same whatever the system locale
        // is.
        String axisName = axis.getName().toUpperCase(Locale.ROOT);

        return switch (layerRange.getLayerMode()) {
            case SINGLE_LAYER -> axisName + " = " + layerRange.getLayerSingle();
            case LAYER_RANGE -> axisName + " " + layerRange.getLayerRangeMin() + " .. "
                    + layerRange.getLayerRangeMax();
            case ALL_ABOVE -> axisName + " >= " + layerRange.getLayerAbove();
            case ALL_BELOW -> axisName + " <= " + layerRange.getLayerBelow();
            // Any other layer mode produces an empty string, which getLabel treats as no suffix.
            default -> "";
        };
    }

    @Override
    public List<String> getFooterLines() {
        return ZoneManager.getInstance().getFooterLines();
    }

    @Override
    public boolean applyLayerRange() {
        // Layers refine the zone unless the option to ignore them inside zones is set.
        return !ZoneFocusOptions.IGNORE_LAYERS_IN_ZONE.getBooleanValue();
    }

    @Override
    public boolean searchWholeScope() {
        return ZoneFocusOptions.SEARCH_WHOLE_ZONE.getBooleanValue();
    }
}
