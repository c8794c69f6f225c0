// Stand-in for Minecraft's EntityHitResult: only what layerlist calls.
package net.minecraft.world.phys;

import net.minecraft.world.entity.Entity;

public class EntityHitResult extends HitResult {
    public EntityHitResult(Entity entity, Vec3 location) {
        // The entity argument is dropped here; the game's class keeps it for getEntity.
        super(location);
    }

    @Override
    public Type getType() {
        return Type.ENTITY;
    }
}
