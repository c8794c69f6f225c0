// Stand-in for Litematica's MaterialCache: the build item of a block state is its block's item.
package fi.dy.masa.litematica.materials;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class MaterialCache {
    private static final MaterialCache INSTANCE = new MaterialCache();

    public static MaterialCache getInstance() {
        return INSTANCE;
    }

    /** The item needed to place {@code state}; empty for blocks without an item (air and the like). */
    public ItemStack getRequiredBuildItemForState(BlockState state) {
        // Always one block item here; Litematica special-cases states like double slabs, which
        // need two.
        Item item = state.getBlock().asItem();
        return item == Items.AIR ? ItemStack.EMPTY : new ItemStack(item);
    }

    public ItemStack getRequiredBuildItemForState(BlockState state, Level world, BlockPos pos) {
        return this.getRequiredBuildItemForState(state);
    }
}
