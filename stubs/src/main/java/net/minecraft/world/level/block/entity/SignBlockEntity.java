// Stand-in for Minecraft's SignBlockEntity: the text of both sides.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class SignBlockEntity extends BlockEntity {
    private SignText frontText = new SignText();
    private SignText backText = new SignText();

    public SignBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state);
    }

    public SignText getText(SignTextSlot slot) {
        return slot == SignTextSlot.FRONT ? this.frontText : this.backText;
    }

    public void setText(SignTextSlot slot, SignText text) {
        if (slot == SignTextSlot.FRONT) {
            this.frontText = text;
        } else {
            this.backText = text;
        }
    }
}
