// Stand-in for Minecraft's SkullBlockEntity: a head's owner profile, if any.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.component.ResolvableProfile;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class SkullBlockEntity extends BlockEntity {
    @Nullable
    private ResolvableProfile owner;

    public SkullBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state);
    }

    /**
     * Always null here: this stub never sets an owner.
     */
    @Nullable
    public ResolvableProfile getOwnerProfile() {
        return this.owner;
    }
}
