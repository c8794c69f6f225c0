// Stand-in for Litematica's EasyPlaceProtocol.
package fi.dy.masa.litematica.util;

public enum EasyPlaceProtocol {
    AUTO,
    V3,
    V2,
    SLAB_ONLY,
    NONE
}
