// Stand-in for Minecraft's BaseRailBlock: rails, each with its own shape property.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.block.state.properties.RailShape;

public abstract class BaseRailBlock extends Block {
    private final boolean isStraight;

    protected BaseRailBlock(boolean isStraight, BlockBehaviour.Properties properties, Property<?>... stateProperties) {
        super(properties, stateProperties);
        this.isStraight = isStraight;
    }

    public static boolean isRail(BlockState state) {
        // Checks only the class here; Minecraft also requires the rails block tag.
        return state.getBlock() instanceof BaseRailBlock;
    }

    public boolean isStraight() {
        return this.isStraight;
    }

    public abstract Property<RailShape> getShapeProperty();
}
