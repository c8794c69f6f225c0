// Stand-in for Minecraft's Block: its state definition, default state and item; blocks are registered in Blocks.
package net.minecraft.world.level.block;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.Property;

public class Block extends BlockBehaviour {
    public static final int UPDATE_NEIGHBORS = 1;
    public static final int UPDATE_CLIENTS = 2;
    public static final int UPDATE_ALL = 3;

    private final StateDefinition<Block, BlockState> stateDefinition;
    private BlockState defaultBlockState;
    private Item item;

    /**
     * Stand-in constructor: the state properties are given here instead of through an overridden
     * createBlockStateDefinition. The default state takes false, the lowest number and the first
     * enum value, except facings (north) and axes (y); subclasses adjust it with registerDefaultState.
     */
    public Block(BlockBehaviour.Properties properties, Property<?>... stateProperties) {
        super(properties);
        StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
        builder.add(stateProperties);
        this.stateDefinition = builder.create(BlockState::new);
        Map<Property<?>, Comparable<?>> defaults = new LinkedHashMap<>();
        for (Property<?> property : stateProperties) {
            defaults.put(property, naturalDefault(property));
        }
        BlockState state = this.stateDefinition.any();
        for (BlockState candidate : this.stateDefinition.getPossibleStates()) {
            if (candidate.getValues().equals(defaults)) {
                state = candidate;
                break;
            }
        }
        this.defaultBlockState = state;
    }

    private static Comparable<?> naturalDefault(Property<?> property) {
        var values = property.getPossibleValues();
        if (values.contains(Boolean.FALSE)) {
            return Boolean.FALSE;
        }
        if (values.contains(Direction.NORTH)) {
            return Direction.NORTH;
        }
        if (values.contains(Direction.Axis.Y)) {
            return Direction.Axis.Y;
        }
        return values.getFirst();
    }

    /** The menu a plain use opens: containers only, named by their id. */
    public MenuProvider getMenuProvider(BlockState state, Level level, BlockPos pos) {
        // Minecraft takes the menu from the block entity rather than from a fixed list of block
        // classes, and its names are translated, not literal ids.
        boolean container = this instanceof ChestBlock || this instanceof BarrelBlock || this instanceof ShulkerBoxBlock
                || this instanceof HopperBlock || this instanceof DispenserBlock;
        return container ? () -> Component.literal(BuiltInRegistries.BLOCK.getKey(this).getPath()) : null;
    }

    protected final void registerDefaultState(BlockState state) {
        this.defaultBlockState = state;
    }

    public final BlockState defaultBlockState() {
        return this.defaultBlockState;
    }

    public StateDefinition<Block, BlockState> getStateDefinition() {
        return this.stateDefinition;
    }

    /** This block's default state with every property it shares with {@code source} copied over. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public final BlockState withPropertiesOf(BlockState source) {
        BlockState state = this.defaultBlockState;
        for (Property<?> property : source.getBlock().getStateDefinition().getProperties()) {
            if (state.hasProperty(property)) {
                state = state.setValue((Property) property, (Comparable) source.getValue(property));
            }
        }
        return state;
    }

    /** The item a BlockItem declared through setItem, else Item.byBlock (air when the block has none). */
    public Item asItem() {
        Item known = this.item;
        return known != null ? known : Item.byBlock(this);
    }

    /** Stand-in hook: Items declares each block's item here. */
    public void setItem(Item item) {
        this.item = item;
    }

    /** Whether {@code state}'s face toward {@code neighbor} is drawn: hidden behind full opaque cubes and same see-through blocks. */
    public static boolean shouldRenderFace(BlockState state, BlockState neighbor, Direction face) {
        // Minecraft compares the occlusion shapes of the two faces and asks the block whether to
        // skip rendering; this stub decides only from air, collision, the occlusion flag and block
        // identity.
        Properties other = neighbor.getBlock().properties();
        if (neighbor.isAir() || !other.hasCollision()) {
            return true;
        }
        if (other.canOcclude()) {
            return false;
        }
        return neighbor.getBlock() != state.getBlock();
    }

    @Override
    public String toString() {
        Identifier id = BuiltInRegistries.BLOCK.getResourceKey(this).map(k -> k.identifier()).orElse(null);
        return "Block{" + (id != null ? id : "unregistered") + "}";
    }
}
