// Stand-in for Minecraft's SignBlock: standing and wall signs, each with a sign block entity.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * Unlike Minecraft's abstract class, this stub is concrete, with no wood type.
 */
public class SignBlock extends Block implements EntityBlock {
    public SignBlock(BlockBehaviour.Properties properties, Property<?>... stateProperties) {
        super(properties, stateProperties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new SignBlockEntity(pos, state);
    }
}
