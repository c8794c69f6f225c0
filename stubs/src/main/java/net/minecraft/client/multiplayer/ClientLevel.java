// Stand-in for Minecraft's ClientLevel: the Level's block map plus the client's entities and block-prediction
// sequence; the method names are the ones layerlist's mixins target.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.multiplayer.prediction.BlockStatePredictionHandler;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public class ClientLevel extends Level {
    private final BlockStatePredictionHandler blockStatePredictionHandler = new BlockStatePredictionHandler();
    private final List<Entity> entities = new ArrayList<>();

    // An overworld client level.
    public ClientLevel() {
        super();
    }

    public ClientLevel(ResourceKey<Level> dimension) {
        super(dimension, true);
    }

    // The server's word on a block (no server here: the state is set as given).
    public void setServerVerifiedBlockState(BlockPos pos, BlockState state, int flags) {
        // The real level keeps a pending client prediction at pos and only records the server's
        // state for it, but here the state is always set at once.
        setBlock(pos, state, flags);
    }

    // The server acknowledged the predictions up to this sequence.
    public void handleBlockChangedAck(int sequence) {
    }

    // Called after a block changed; no renderer to mark dirty.
    @Override
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    public BlockStatePredictionHandler getBlockStatePredictionHandler() {
        return this.blockStatePredictionHandler;
    }

    public void addEntity(Entity entity) {
        this.entities.add(entity);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area) {
        List<T> out = new ArrayList<>();
        for (Entity e : this.entities) {
            if (type.isInstance(e) && area.intersects(e.getBoundingBox())) {
                out.add(type.cast(e));
            }
        }
        return out;
    }
}
