// Stand-in for Minecraft's ChiseledBookShelfBlockEntity: six book slots; filling a slot updates its occupied flag.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.ChiseledBookShelfBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

public class ChiseledBookShelfBlockEntity extends BlockEntity {
    private final NonNullList<ItemStack> items = NonNullList.withSize(6, ItemStack.EMPTY);

    public ChiseledBookShelfBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state);
    }

    public NonNullList<ItemStack> getItems() {
        return this.items;
    }

    public void setItem(int slot, ItemStack stack) {
        // Any stack is stored here; Minecraft's entity keeps only stacks tagged as bookshelf
        // books, and an empty stack removes the slot's book.
        this.items.set(slot, stack);
        BooleanProperty occupied = ChiseledBookShelfBlock.SLOT_OCCUPIED_PROPERTIES.get(slot);
        BlockState state = this.getBlockState();
        if (state.hasProperty(occupied)) {
            BlockState updated = state.setValue(occupied, !stack.isEmpty());
            if (this.level != null) {
                this.level.setBlock(this.worldPosition, updated, Block.UPDATE_ALL);
            } else {
                this.setBlockState(updated);
            }
        }
    }
}
