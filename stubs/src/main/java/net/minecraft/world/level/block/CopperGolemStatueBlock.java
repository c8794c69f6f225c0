// Stand-in for Minecraft's CopperGolemStatueBlock: a statue with a pose.
package net.minecraft.world.level.block;

import java.util.Locale;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public class CopperGolemStatueBlock extends Block {
    public CopperGolemStatueBlock(BlockBehaviour.Properties properties) {
        super(properties, BlockStateProperties.HORIZONTAL_FACING, BlockStateProperties.COPPER_GOLEM_POSE,
                BlockStateProperties.WATERLOGGED);
    }

    public enum Pose {
        STANDING,
        SITTING,
        RUNNING,
        STAR;

        public String getSerializedName() {
            return this.name().toLowerCase(Locale.ROOT);
        }

        @Override
        public String toString() {
            return this.getSerializedName();
        }
    }
}
