// Stand-in for Litematica's info HUD RenderPhase.
package fi.dy.masa.litematica.render.infohud;

public enum RenderPhase {
    PRE,
    POST
}
