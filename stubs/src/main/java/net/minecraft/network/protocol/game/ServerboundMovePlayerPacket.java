// Stand-in for Minecraft's ServerboundMovePlayerPacket: only the rotation form layerlist sends.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public abstract class ServerboundMovePlayerPacket implements Packet<Void> {
    protected final float yRot;
    protected final float xRot;
    protected final boolean onGround;
    protected final boolean horizontalCollision;

    protected ServerboundMovePlayerPacket(float yRot, float xRot, boolean onGround, boolean horizontalCollision) {
        this.yRot = yRot;
        this.xRot = xRot;
        this.onGround = onGround;
        this.horizontalCollision = horizontalCollision;
    }

    public float getYRot(float fallback) {
        // The fallback is ignored here; Minecraft returns it only when the packet carries no
        // rotation, which Rot always does.
        return this.yRot;
    }

    public float getXRot(float fallback) {
        return this.xRot;
    }

    public static class Rot extends ServerboundMovePlayerPacket {
        public Rot(float yRot, float xRot, boolean onGround, boolean horizontalCollision) {
            super(yRot, xRot, onGround, horizontalCollision);
        }

        @Override
        public String toString() {
            return "ServerboundMovePlayerPacket.Rot[yRot=" + this.yRot + ", xRot=" + this.xRot
                    + ", onGround=" + this.onGround + ", horizontalCollision=" + this.horizontalCollision + "]";
        }
    }
}
