// Stand-in for Minecraft's LivingEntity: held items and the arm swing.
package net.minecraft.world.entity;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.SwingAnimation;
import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
    public boolean swinging;
    public InteractionHand swingingArm;

    protected LivingEntity(Level level) {
        super(level);
    }

    public abstract ItemStack getItemInHand(InteractionHand hand);

    public ItemStack getMainHandItem() {
        return getItemInHand(InteractionHand.MAIN_HAND);
    }

    public ItemStack getOffhandItem() {
        return getItemInHand(InteractionHand.OFF_HAND);
    }

    public void swing(InteractionHand hand) {
        // Just sets flags; Minecraft also resets the swing timer and won't restart a swing in its
        // first half.
        this.swinging = true;
        this.swingingArm = hand;
    }

    public void swing(InteractionHand hand, SwingAnimation animation, boolean updateSelf) {
        swing(hand);
    }
}
