// Stand-in for Minecraft's DecoratedPotBlockEntity: the pot's sherds.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class DecoratedPotBlockEntity extends BlockEntity {
    private PotDecorations decorations = PotDecorations.EMPTY;

    public DecoratedPotBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state);
    }

    /**
     * Always EMPTY here: this stub never sets decorations.
     */
    public PotDecorations getDecorations() {
        return this.decorations;
    }
}
