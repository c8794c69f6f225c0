package com.meldario.layerlist.api;

import fi.dy.masa.litematica.selection.Box;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * A custom counting scope supplied by an addon. When registered via {@link LayerListApi#setCountScope(CountScope)}
 * and {@linkplain #isActive() active}, the materials of its {@linkplain #getBoxes() boxes} are counted.
 */
@Environment(EnvType.CLIENT)
public interface CountScope
{
    /** Whether the scope is usable/enabled. */
    boolean isActive();

    /** The areas to count. */
    List<Box> getBoxes();

    /** A signature identifying the current definition of this scope. */
    String getSignature();

    /** Header label shown above the list (for example, the tool name). */
    String getLabel();

    /** Optional footer lines. Empty by default. */
    default List<String> getFooterLines()
    {
        // An immutable empty list, so callers can't add lines through the default.
        return List.of();
    }

    /** Whether the layer range applies to this scope. Default: do not apply. */
    default boolean applyLayerRange()
    {
        // By default the counted boxes are used whole, without the configured layer range.
        return false;
    }

    /** Whether Search should consider the whole scope. Default: no. */
    default boolean searchWholeScope()
    {
        return false;
    }
}
