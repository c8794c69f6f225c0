// Stand-in for Litematica's selection Box: only what layerlist calls.
package fi.dy.masa.litematica.selection;

import net.minecraft.core.BlockPos;
import org.jetbrains.annotations.Nullable;

public class Box {
    @Nullable private BlockPos pos1;
    @Nullable private BlockPos pos2;
    private String name;

    public Box(@Nullable BlockPos pos1, @Nullable BlockPos pos2, String name) {
        this.pos1 = pos1;
        this.pos2 = pos2;
        this.name = name;
    }

    @Nullable
    public BlockPos getPos1() {
        return this.pos1;
    }

    @Nullable
    public BlockPos getPos2() {
        return this.pos2;
    }

    public String getName() {
        return this.name;
    }
}
