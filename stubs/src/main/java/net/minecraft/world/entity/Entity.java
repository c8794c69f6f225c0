// Stand-in for Minecraft's Entity: position, rotation, level and the look ray; only what layerlist and the host call.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private Level level;
    private Vec3 position = Vec3.ZERO;
    private float yRot;
    private float xRot;
    public float yRotO;
    public float xRotO;
    private boolean onGround;
    public boolean horizontalCollision;
    public int tickCount;

    protected Entity(Level level) {
        this.level = level;
    }

    public Vec3 position() {
        return this.position;
    }

    public double getX() {
        return this.position.x;
    }

    public double getY() {
        return this.position.y;
    }

    public double getZ() {
        return this.position.z;
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(this.position.x, this.position.y, this.position.z);
    }

    public void setPos(double x, double y, double z) {
        this.position = new Vec3(x, y, z);
    }

    public void setPos(Vec3 pos) {
        this.position = pos;
    }

    public float getYRot() {
        return this.yRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public float getXRot() {
        return this.xRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    public boolean onGround() {
        return this.onGround;
    }

    public void setOnGround(boolean onGround) {
        this.onGround = onGround;
    }

    public float getEyeHeight() {
        // Always 0 here; Minecraft's comes from the entity's pose and size.
        return 0.0F;
    }

    public Vec3 getEyePosition(float partialTick) {
        // partialTick is ignored here; Minecraft lerps between the old and current position.
        return this.position.add(0.0D, getEyeHeight(), 0.0D);
    }

    public Vec3 getViewVector(float partialTick) {
        // Uses the current rotation only; Minecraft interpolates it by partialTick.
        return Vec3.directionFromRotation(this.xRot, this.yRot);
    }

    public AABB getBoundingBox() {
        // A fixed 0.6-wide box here, where Minecraft sizes it from the entity's dimensions.
        return new AABB(this.position.x - 0.3D, this.position.y, this.position.z - 0.3D,
                this.position.x + 0.3D, this.position.y + Math.max(getEyeHeight(), 0.5F), this.position.z + 0.3D);
    }

    // The look ray against the level's blocks, as far as range.
    public HitResult pick(double range, float partialTick, boolean includeFluids) {
        Vec3 from = getEyePosition(partialTick);
        Vec3 to = from.add(getViewVector(partialTick).scale(range));
        return this.level.clip(new ClipContext(from, to, ClipContext.Block.OUTLINE,
                includeFluids ? ClipContext.Fluid.ANY : ClipContext.Fluid.NONE, this));
    }

    public void sendSystemMessage(Component message) {
    }
}
