// Stand-in for Litematica's MaterialListEntry: an item with its total, missing, mismatched and available counts.
package fi.dy.masa.litematica.materials;

import net.minecraft.world.item.ItemStack;

public class MaterialListEntry {
    private final ItemStack stack;
    private final int countTotal;
    private final int countMissing;
    private final int countMismatched;
    private final int countAvailable;

    public MaterialListEntry(ItemStack stack, int countTotal, int countMissing, int countMismatched, int countAvailable) {
        this.stack = stack;
        this.countTotal = countTotal;
        this.countMissing = countMissing;
        this.countMismatched = countMismatched;
        this.countAvailable = countAvailable;
    }

    public ItemStack getStack() {
        return this.stack;
    }

    public int getCountTotal() {
        return this.countTotal;
    }

    public int getCountMissing() {
        return this.countMissing;
    }

    public int getCountMismatched() {
        return this.countMismatched;
    }

    public int getCountAvailable() {
        return this.countAvailable;
    }
}
