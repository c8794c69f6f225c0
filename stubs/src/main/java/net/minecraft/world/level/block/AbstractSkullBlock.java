// Stand-in for Minecraft's AbstractSkullBlock: heads and skulls, each with a skull block entity.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.SkullBlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public abstract class AbstractSkullBlock extends Block implements EntityBlock {
    /**
     * Takes no skull type, unlike Minecraft's constructor, so the block cannot report its skull
     * type.
     */
    protected AbstractSkullBlock(BlockBehaviour.Properties properties, Property<?>... stateProperties) {
        super(properties, stateProperties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new SkullBlockEntity(pos, state);
    }
}
