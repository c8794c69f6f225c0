// Stand-in for Minecraft's ItemFrame: an entity hung on a block face, holding one stack.
package net.minecraft.world.entity.decoration;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class ItemFrame extends Entity {
    private final BlockPos pos;
    private final Direction direction;
    private ItemStack item = ItemStack.EMPTY;

    // pos is the frame's own (air) block; direction points away from the block it hangs on.
    public ItemFrame(Level level, BlockPos pos, Direction direction) {
        super(level);
        this.pos = pos.immutable();
        this.direction = direction;
        Vec3 center = Vec3.atCenterOf(pos);
        setPos(center.x - direction.getStepX() * 0.46875D, center.y - direction.getStepY() * 0.46875D,
                center.z - direction.getStepZ() * 0.46875D);
    }

    public BlockPos getPos() {
        return this.pos;
    }

    public Direction getDirection() {
        return this.direction;
    }

    public ItemStack getItem() {
        return this.item;
    }

    public void setItem(ItemStack stack) {
        // Only stores the one-item copy; Minecraft also plays a sound and updates neighbouring
        // blocks.
        this.item = stack.isEmpty() ? ItemStack.EMPTY : stack.copyWithCount(1);
    }
}
