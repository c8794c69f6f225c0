// Stand-in for Litematica's LitematicaBlockStateContainer: a plain 3D array of block states.
package fi.dy.masa.litematica.schematic.container;

import net.minecraft.core.Vec3i;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class LitematicaBlockStateContainer {
    private final int sizeX;
    private final int sizeY;
    private final int sizeZ;
    private final BlockState[] states;

    /** All cells start as air. */
    public LitematicaBlockStateContainer(int sizeX, int sizeY, int sizeZ) {
        this.sizeX = sizeX;
        this.sizeY = sizeY;
        this.sizeZ = sizeZ;
        this.states = new BlockState[sizeX * sizeY * sizeZ];
    }

    public Vec3i getSize() {
        return new Vec3i(this.sizeX, this.sizeY, this.sizeZ);
    }

    public BlockState get(int x, int y, int z) {
        BlockState state = this.states[(y * this.sizeZ + z) * this.sizeX + x];
        return state != null ? state : Blocks.AIR.defaultBlockState();
    }

    public void set(int x, int y, int z, BlockState state) {
        this.states[(y * this.sizeZ + z) * this.sizeX + x] = state;
    }
}
