package com.meldario.layerlist.shaded.ui;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.Nullable;

/**
 * A whole settings page. {@link #nameKey(String)} and {@link #tooltipKey(String)} derive the
 * malilib-style keys ("{modId}.config.{option}.name"/.tooltip), so every label is a mod lang key.
 */
@Environment(EnvType.CLIENT)
public interface SettingsModel {
    /** Display name of the mod. */
    String modName();

    /** This model's own mod id — the prefix of its lang keys ("{modId}.config.{option}.name"). */
    String modId();

    /** The mod name as known to malilib. */
    String maliModName();

    /**
     * Each option key in these tabs becomes a lang key through nameKey and tooltipKey. Example:
     * modId "foo" with key "scale" gives "foo.config.scale.name" and "foo.config.scale.tooltip".
     */
    List<Model.Tab> tabs();

    /** Header buttons; empty = none. */
    default List<Model.HeaderButton> headerButtons() { return List.of(); }

    /** Optional mod icon; null = none. */
    default @Nullable Identifier icon() { return null; }

    /**
     * The current status to show, or {@code null} for none. See {@link Model.Status}.
     */
    default @Nullable Model.Status status() { return null; }

    /** Saves the settings. */
    void save();

    /** Resets every option. */
    void resetAll();

    /** Resolves an option's name lang key ("{modId}.config.{option}.name"). */
    default String nameKey(String key) { return modId() + ".config." + key + ".name"; }

    /** Resolves an option's tooltip lang key ("{modId}.config.{option}.tooltip"). */
    default String tooltipKey(String key) { return modId() + ".config." + key + ".tooltip"; }
}
