// Stand-in for Minecraft's Player: inventory-backed hands, sneaking and reach.
package net.minecraft.world.entity.player;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final Inventory inventory = new Inventory(this);
    private boolean shiftKeyDown;

    protected Player(Level level) {
        super(level);
    }

    public Inventory getInventory() {
        return this.inventory;
    }

    @Override
    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? this.inventory.getSelectedItem()
                : this.inventory.getItem(Inventory.SLOT_OFFHAND);
    }

    @Override
    public float getEyeHeight() {
        // Eye height follows only the shift flag here; Minecraft takes it from the pose, which
        // also lowers it for swimming, gliding and sleeping.
        return this.shiftKeyDown ? 1.27F : 1.62F;
    }

    public boolean isShiftKeyDown() {
        return this.shiftKeyDown;
    }

    public void setShiftKeyDown(boolean shiftKeyDown) {
        this.shiftKeyDown = shiftKeyDown;
    }

    public boolean isSecondaryUseActive() {
        return this.shiftKeyDown;
    }

    // The block interaction range attribute at its base value; the host has no game modes or modifiers.
    public double blockInteractionRange() {
        return 4.5D;
    }
}
