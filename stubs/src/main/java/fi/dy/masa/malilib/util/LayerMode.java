// Stand-in for MaLiLib's LayerMode.
package fi.dy.masa.malilib.util;

public enum LayerMode {
    ALL,
    SINGLE_LAYER,
    ALL_ABOVE,
    ALL_BELOW,
    LAYER_RANGE
}
