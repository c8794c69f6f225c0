// Stand-in for Minecraft's BlockState: one interned instance per block and property values, so == compares states.
package net.minecraft.world.level.block.state;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.level.block.state.properties.DoorHingeSide;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.block.state.properties.RailShape;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class BlockState {
    private final Block owner;
    private final Map<Property<?>, Comparable<?>> values;

    public BlockState(Block owner, Map<Property<?>, Comparable<?>> values) {
        this.owner = owner;
        this.values = values;
    }

    public Block getBlock() {
        return this.owner;
    }

    public boolean is(Block block) {
        return this.owner == block;
    }

    public boolean is(TagKey<Block> tag) {
        return tag.contains(BuiltInRegistries.BLOCK.getKey(this.owner));
    }

    public boolean isAir() {
        return this.owner.properties().isAir();
    }

    public boolean canBeReplaced() {
        return this.owner.properties().isReplaceable();
    }

    public MapColor getMapColor(BlockGetter level, BlockPos pos) {
        // Minecraft can pick a map color per state, such as a log's top and side; here every state
        // of a block shares the single color from its Properties.
        return this.owner.properties().mapColor();
    }

    /** A full cube, or an empty shape for air and blocks without collision. */
    public VoxelShape getShape(BlockGetter level, BlockPos pos) {
        // Minecraft returns each block's own outline shape, so a slab is partial and a flower
        // without collision still has an outline; this stub knows only a full cube or nothing.
        return this.owner.properties().hasCollision() ? Shapes.block() : Shapes.empty();
    }

    public MenuProvider getMenuProvider(Level level, BlockPos pos) {
        return this.owner.getMenuProvider(this, level, pos);
    }

    public boolean hasProperty(Property<?> property) {
        return this.values.containsKey(property);
    }

    public Collection<Property<?>> getProperties() {
        return this.values.keySet();
    }

    public Map<Property<?>, Comparable<?>> getValues() {
        return this.values;
    }

    public <T extends Comparable<T>> T getValue(Property<T> property) {
        Comparable<?> value = this.values.get(property);
        if (value == null) {
            throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + this.owner);
        }
        return property.getValueClass().cast(value);
    }

    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> property, V value) {
        Comparable<?> current = this.values.get(property);
        if (current == null) {
            throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + this.owner);
        }
        if (current.equals(value)) {
            return this;
        }
        if (!property.getPossibleValues().contains(value)) {
            throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + this.owner
                    + ", it is not an allowed value");
        }
        Map<Property<?>, Comparable<?>> next = new LinkedHashMap<>(this.values);
        next.put(property, value);
        return this.owner.getStateDefinition().getState(next);
    }

    /**
     * Minecraft passes rotation to each block class, whose default leaves the state unchanged;
     * here every state turns generically: each Direction, Axis, rail shape and 16-step rotation
     * value, plus the four horizontal face flags when all of them are present.
     */
    public BlockState rotate(Rotation rotation) {
        if (rotation == Rotation.NONE) {
            return this;
        }
        BlockState state = this;
        for (Property<?> property : this.values.keySet()) {
            state = state.rotateValue(property, rotation);
        }
        // Face flags such as north/east/... on multiface blocks move with the rotation.
        if (this.hasAll(BlockStateProperties.NORTH, BlockStateProperties.EAST, BlockStateProperties.SOUTH, BlockStateProperties.WEST)) {
            BlockState turned = state;
            for (Direction dir : Direction.Plane.HORIZONTAL) {
                turned = turned.setValue(faceFlag(rotation.rotate(dir)), this.getValue(faceFlag(dir)));
            }
            state = turned;
        }
        return state;
    }

    /**
     * As with rotate, Minecraft leaves mirroring to each block class; here every state mirrors
     * generically, and chest type and door hinge swap sides under any mirror other than NONE, even
     * when the facing stays the same.
     */
    public BlockState mirror(Mirror mirror) {
        if (mirror == Mirror.NONE) {
            return this;
        }
        BlockState state = this;
        for (Property<?> property : this.values.keySet()) {
            state = state.mirrorValue(property, mirror);
        }
        if (this.hasAll(BlockStateProperties.NORTH, BlockStateProperties.EAST, BlockStateProperties.SOUTH, BlockStateProperties.WEST)) {
            BlockState turned = state;
            for (Direction dir : Direction.Plane.HORIZONTAL) {
                turned = turned.setValue(faceFlag(mirror.mirror(dir)), this.getValue(faceFlag(dir)));
            }
            state = turned;
        }
        return state;
    }

    private boolean hasAll(Property<?>... properties) {
        for (Property<?> property : properties) {
            if (!this.hasProperty(property)) {
                return false;
            }
        }
        return true;
    }

    private static BooleanProperty faceFlag(Direction dir) {
        return switch (dir) {
            case NORTH -> BlockStateProperties.NORTH;
            case EAST -> BlockStateProperties.EAST;
            case SOUTH -> BlockStateProperties.SOUTH;
            case WEST -> BlockStateProperties.WEST;
            case UP -> BlockStateProperties.UP;
            case DOWN -> BlockStateProperties.DOWN;
        };
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private BlockState rotateValue(Property<?> property, Rotation rotation) {
        Object value = this.values.get(property);
        Object turned = value;
        if (value instanceof Direction dir) {
            turned = rotation.rotate(dir);
        } else if (value instanceof Direction.Axis axis) {
            boolean quarter = rotation == Rotation.CLOCKWISE_90 || rotation == Rotation.COUNTERCLOCKWISE_90;
            turned = !quarter || axis == Direction.Axis.Y ? axis : axis == Direction.Axis.X ? Direction.Axis.Z : Direction.Axis.X;
        } else if (value instanceof RailShape shape) {
            turned = Rails.rotate(shape, rotation);
        } else if (property == BlockStateProperties.ROTATION_16 || property.equals(BlockStateProperties.ROTATION_16)) {
            turned = rotation.rotate((Integer) value, 16);
        }
        if (turned == value || !property.getPossibleValues().contains(turned)) {
            return this;
        }
        return this.setValue((Property) property, (Comparable) turned);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private BlockState mirrorValue(Property<?> property, Mirror mirror) {
        Object value = this.values.get(property);
        Object turned = value;
        if (value instanceof Direction dir) {
            turned = mirror.mirror(dir);
        } else if (value instanceof RailShape shape) {
            turned = Rails.mirror(shape, mirror);
        } else if (value instanceof ChestType type) {
            turned = type.getOpposite();
        } else if (value instanceof DoorHingeSide hinge) {
            turned = hinge == DoorHingeSide.LEFT ? DoorHingeSide.RIGHT : DoorHingeSide.LEFT;
        } else if (property.equals(BlockStateProperties.ROTATION_16)) {
            turned = mirror.mirror((Integer) value, 16);
        }
        if (turned == value || !property.getPossibleValues().contains(turned)) {
            return this;
        }
        return this.setValue((Property) property, (Comparable) turned);
    }

    @Override
    public String toString() {
        String base = this.owner.toString();
        if (this.values.isEmpty()) {
            return base;
        }
        return base + this.values.entrySet().stream()
                .map(e -> e.getKey().getName() + "=" + nameOf(e.getKey(), e.getValue()))
                .collect(Collectors.joining(",", "[", "]"));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static String nameOf(Property property, Comparable value) {
        return property.getName(value);
    }

    /** Rail shapes as their two ends, so rotation and mirroring can move them. */
    private static final class Rails {
        static RailShape rotate(RailShape shape, Rotation rotation) {
            return build(ends(shape, rotation::rotate), shape.isSlope());
        }

        static RailShape mirror(RailShape shape, Mirror mirror) {
            return build(ends(shape, mirror::mirror), shape.isSlope());
        }

        private static Direction[] ends(RailShape shape, java.util.function.UnaryOperator<Direction> f) {
            Direction[] ends = switch (shape) {
                case NORTH_SOUTH -> new Direction[] {Direction.NORTH, Direction.SOUTH};
                case EAST_WEST -> new Direction[] {Direction.EAST, Direction.WEST};
                case ASCENDING_EAST -> new Direction[] {Direction.EAST, Direction.WEST};
                case ASCENDING_WEST -> new Direction[] {Direction.WEST, Direction.EAST};
                case ASCENDING_NORTH -> new Direction[] {Direction.NORTH, Direction.SOUTH};
                case ASCENDING_SOUTH -> new Direction[] {Direction.SOUTH, Direction.NORTH};
                case SOUTH_EAST -> new Direction[] {Direction.SOUTH, Direction.EAST};
                case SOUTH_WEST -> new Direction[] {Direction.SOUTH, Direction.WEST};
                case NORTH_WEST -> new Direction[] {Direction.NORTH, Direction.WEST};
                case NORTH_EAST -> new Direction[] {Direction.NORTH, Direction.EAST};
            };
            return new Direction[] {f.apply(ends[0]), f.apply(ends[1])};
        }

        /** For a slope the first end is the raised one. */
        private static RailShape build(Direction[] ends, boolean slope) {
            if (slope) {
                return switch (ends[0]) {
                    case EAST -> RailShape.ASCENDING_EAST;
                    case WEST -> RailShape.ASCENDING_WEST;
                    case NORTH -> RailShape.ASCENDING_NORTH;
                    default -> RailShape.ASCENDING_SOUTH;
                };
            }
            boolean n = has(ends, Direction.NORTH);
            boolean s = has(ends, Direction.SOUTH);
            boolean e = has(ends, Direction.EAST);
            boolean w = has(ends, Direction.WEST);
            if (n && s) {
                return RailShape.NORTH_SOUTH;
            }
            if (e && w) {
                return RailShape.EAST_WEST;
            }
            if (s) {
                return e ? RailShape.SOUTH_EAST : RailShape.SOUTH_WEST;
            }
            return e ? RailShape.NORTH_EAST : RailShape.NORTH_WEST;
        }

        private static boolean has(Direction[] ends, Direction d) {
            return ends[0] == d || ends[1] == d;
        }
    }
}
