// Stand-in for Litematica's SchematicWorldHandler: owns the one schematic world.
package fi.dy.masa.litematica.world;

import org.jetbrains.annotations.Nullable;

public class SchematicWorldHandler {
    /**
     * Created at class load and never cleared in this stub; Litematica creates the schematic world
     * when a client world loads and drops it on unload.
     */
    @Nullable private static WorldSchematic world = new WorldSchematic();

    @Nullable
    public static WorldSchematic getSchematicWorld() {
        return world;
    }
}
