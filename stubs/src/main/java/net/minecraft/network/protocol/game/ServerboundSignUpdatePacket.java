// Stand-in for Minecraft's ServerboundSignUpdatePacket (position, four lines, sign side).
package net.minecraft.network.protocol.game;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.block.entity.SignTextSlot;

public class ServerboundSignUpdatePacket implements Packet<Void> {
    private final BlockPos pos;
    private final List<String> lines;
    private final SignTextSlot side;

    public ServerboundSignUpdatePacket(BlockPos pos, List<String> lines, SignTextSlot side) {
        this.pos = pos;
        this.lines = List.copyOf(lines);
        this.side = side;
    }

    public BlockPos getPos() {
        return this.pos;
    }

    public List<String> getLines() {
        return this.lines;
    }

    @Override
    public String toString() {
        return "ServerboundSignUpdatePacket[pos=" + this.pos + ", lines=" + this.lines + ", side=" + this.side + "]";
    }
}
