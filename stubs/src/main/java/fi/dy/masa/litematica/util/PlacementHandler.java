// Stand-in for Litematica's PlacementHandler: only what layerlist calls. No server here, so no
// placement protocol is in effect unless one is set.
package fi.dy.masa.litematica.util;

public class PlacementHandler {
    private static EasyPlaceProtocol effectiveProtocol = EasyPlaceProtocol.NONE;

    public static EasyPlaceProtocol getEffectiveProtocolVersion() {
        return effectiveProtocol;
    }

    public static void setEffectiveProtocolVersion(EasyPlaceProtocol protocol) {
        effectiveProtocol = protocol;
    }
}
