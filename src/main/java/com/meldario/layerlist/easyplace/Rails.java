/*
 * Works out the shape a schematic rail will take once placed, from the rails already around its
 * cell. settle overlays the wanted state on the world through View, wraps it in a Track and lets
 * resolve pick a shape from neighbour connections, the redstone signal and rails one block up.
 * Each neighbour is tested by building its own Track, pruning its connections to rails that point
 * back, and asking whether it still has a free end. mayImprove reports whether a missing schematic
 * rail nearby could still change the result, and onlyShapeDiffers compares two states while
 * ignoring the shape.
 */
package com.meldario.layerlist.easyplace;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseRailBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.block.state.properties.RailShape;

import org.jetbrains.annotations.Nullable;

/**
 * Works out the shape a rail takes against its neighbours.
 *
 * <p>Nothing here writes a block.
 */
@Environment(EnvType.CLIENT)
public final class Rails
{
    private Rails() {}

    /**
     * Is this state track at all?
     *
     * @param state the schematic state
     * @return {@code true} when the state's block is a rail of any kind
     */
    public static boolean is(BlockState state)
    {
        // Matches every block that extends BaseRailBlock, so plain, powered, detector and
        // activator rails all count.
        return state.getBlock() instanceof BaseRailBlock;
    }

    /**
     * Settles a rail state against the neighbours around {@code pos}.
     *
     * @param level the world currently being read
     * @param pos the cell the rail is going into
     * @param wanted the schematic track state
     * @return the track state with the settled shape, or the given state
     *        itself when the shape does not change or has no shape property
     */
    public static BlockState settle(BlockGetter level, BlockPos pos, BlockState wanted)
    {
        // Non-rail states come back unchanged; the pattern binding supplies the block whose shape
        // property is needed below.
        if (!(wanted.getBlock() instanceof BaseRailBlock rail))
        {
            return wanted;
        }

        // The shape property is asked of the block itself instead of assuming one property for
        // every rail kind.
        Property<RailShape> shapeProperty = rail.getShapeProperty();

        if (!wanted.hasProperty(shapeProperty))
        {
            return wanted;
        }

        RailShape wantedShape = wanted.getValue(shapeProperty);
        // View makes the cell at pos read as the wanted rail, so neighbour lookups that reach back
        // into this cell see the schematic rail and not whatever the world holds there.
        RailShape settled = new Track(new View(level, pos, wanted), pos, wanted)
                .resolve(signal(level, pos), wantedShape);

        // Returning the very same instance when nothing changed keeps identity comparisons of the
        // result working.
        return settled == wantedShape ? wanted : wanted.setValue(shapeProperty, settled);
    }

    /**
     * Is there a rail in the schematic next to this cell (one block up or
     * down included) that the world does not have yet?  When there is, a
     * rail here may still settle into a different shape.
     *
     * @param level the world currently being read
     * @param schematic the schematic being built against
     * @param pos the cell in question
     * @return {@code true} when a neighbouring schematic rail is still missing
     */
    public static boolean mayImprove(BlockGetter level, @Nullable BlockGetter schematic, BlockPos pos)
    {
        // Without a schematic no neighbouring rail can be missing.
        if (schematic == null)
        {
            return false;
        }

        for (Direction side : Direction.Plane.HORIZONTAL)
        {
            BlockPos neighbour = pos.relative(side);

            // dy runs from -1 to 1 so a neighbour sitting on a slope one block lower or higher is
            // found, the same three heights Track.railAt searches.
            for (int dy = -1; dy <= 1; dy++)
            {
                BlockPos cell = neighbour.above(dy);

                // Only a rail that the schematic has and the world lacks counts; the first one
                // found ends the search.
                if (BaseRailBlock.isRail(schematic.getBlockState(cell)) && !BaseRailBlock.isRail(level.getBlockState(cell)))
                {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Do the two states differ <em>only</em> in their rail shape?
     *
     * @param expected the schematic state
     * @param placed the state found in the world
     * @return {@code true} when they match in everything but the shape
     */
    public static boolean onlyShapeDiffers(BlockState expected, BlockState placed)
    {
        // A different block, even another rail kind, never counts as a shape-only difference.
        if (!(expected.getBlock() instanceof BaseRailBlock rail) || !placed.is(expected.getBlock()))
        {
            return false;
        }

        Property<RailShape> shapeProperty = rail.getShapeProperty();

        if (!expected.hasProperty(shapeProperty) || !placed.hasProperty(shapeProperty))
        {
            return false;
        }

        // Both states share the same block here, so walking the expected block's properties covers
        // the placed state's as well.
        for (Property<?> property : expected.getBlock().getStateDefinition().getProperties())
        {
            if (!property.equals(shapeProperty) && !same(expected, placed, property))
            {
                return false;
            }
        }

        // The shape must actually differ, so two identical states return false.
        return !same(expected, placed, shapeProperty);
    }

    /**
     * Compares one property; a property missing from either state counts as equal.
     */
    private static <T extends Comparable<T>> boolean same(BlockState a, BlockState b, Property<T> property)
    {
        // A property either state lacks is treated as matching, so it never blocks a shape-only
        // result.
        return !a.hasProperty(property) || !b.hasProperty(property)
                || a.getValue(property).equals(b.getValue(property));
    }

    /**
     * Whether the cell receives a redstone signal; {@code false} when the
     * getter is not a level or the lookup fails.
     */
    private static boolean signal(BlockGetter level, BlockPos pos)
    {
        try
        {
            // Only a Level can report a redstone signal; a schematic view or any other getter
            // answers false.
            return level instanceof Level world && world.hasNeighborSignal(pos);
        }
        catch (RuntimeException | LinkageError e)
        {
            // A failed lookup counts as unpowered, which makes resolve use its unpowered corner
            // order.
            return false;
        }
    }

    /**
     * The world as it will look with the rail in place.
     */
    private record View(BlockGetter level, BlockPos pos, BlockState state)
    {
        BlockState at(BlockPos where)
        {
            // The overlaid cell returns the wanted state; every other cell reads straight from the
            // level.
            return where.equals(this.pos) ? this.state : this.level.getBlockState(where);
        }

        boolean rail(BlockPos where)
        {
            return BaseRailBlock.isRail(this.at(where));
        }
    }

    /**
     * One rail and the cells it connects to, used to work out the shape.
     */
    private static final class Track
    {
        private final View view;
        private final BlockPos pos;
        /**
         * True for rails that cannot curve; corner shapes are then never chosen.
         */
        private final boolean straight;
        /**
         * The at most two cells this rail's shape points at, possibly one block up for an
         * ascending end; pruned in place by removeSoftConnections.
         */
        private final List<BlockPos> connections = new ArrayList<>();

        Track(View view, BlockPos pos, BlockState state)
        {
            BaseRailBlock block = (BaseRailBlock) state.getBlock();
            this.view = view;
            this.pos = pos.immutable();
            this.straight = block.isStraight();
            // Connections start from the state's current shape, which for the rail being settled
            // is the wanted schematic shape.
            this.updateConnections(state.getValue(block.getShapeProperty()));
        }

        RailShape resolve(boolean hasNeighborSignal, RailShape shape)
        {
            BlockPos north = this.pos.north();
            BlockPos south = this.pos.south();
            BlockPos west = this.pos.west();
            BlockPos east = this.pos.east();
            // Each check also requires the neighbour to accept a link from here, so a neighbour
            // whose both ends are already joined elsewhere is not counted.
            boolean hasNorth = this.hasNeighbourRail(north);
            boolean hasSouth = this.hasNeighbourRail(south);
            boolean hasWest = this.hasNeighbourRail(west);
            boolean hasEast = this.hasNeighbourRail(east);
            boolean nsFound = hasNorth || hasSouth;
            boolean ewFound = hasWest || hasEast;
            RailShape result = null;

            // A single axis with neighbours gives the straight shape along it.
            if (nsFound && !ewFound)
            {
                result = RailShape.NORTH_SOUTH;
            }

            if (ewFound && !nsFound)
            {
                result = RailShape.EAST_WEST;
            }

            boolean southEast = hasSouth && hasEast;
            boolean southWest = hasSouth && hasWest;
            boolean northEast = hasNorth && hasEast;
            boolean northWest = hasNorth && hasWest;

            if (!this.straight)
            {
                // A corner is taken here only when exactly two perpendicular sides have rails, for
                // example north and east alone give NORTH_EAST.
                if (southEast && !hasNorth && !hasWest)
                {
                    result = RailShape.SOUTH_EAST;
                }

                if (southWest && !hasNorth && !hasEast)
                {
                    result = RailShape.SOUTH_WEST;
                }

                if (northWest && !hasSouth && !hasEast)
                {
                    result = RailShape.NORTH_WEST;
                }

                if (northEast && !hasSouth && !hasWest)
                {
                    result = RailShape.NORTH_EAST;
                }
            }

            // Reached with three or four neighbours, or with none at all.
            if (result == null)
            {
                if (nsFound && ewFound)
                {
                    // Both axes are busy with no clean corner, so the wanted shape is kept; for
                    // curvable rails the corner checks below override it.
                    result = shape;
                }
                else if (nsFound)
                {
                    result = RailShape.NORTH_SOUTH;
                }
                else if (ewFound)
                {
                    result = RailShape.EAST_WEST;
                }

                if (!this.straight)
                {
                    // The order decides the winner because later assignments overwrite earlier
                    // ones; with all four neighbours a powered rail ends NORTH_WEST, while the
                    // unpowered order below ends SOUTH_EAST.
                    if (hasNeighborSignal)
                    {
                        if (southEast)
                        {
                            result = RailShape.SOUTH_EAST;
                        }

                        if (southWest)
                        {
                            result = RailShape.SOUTH_WEST;
                        }

                        if (northEast)
                        {
                            result = RailShape.NORTH_EAST;
                        }

                        if (northWest)
                        {
                            result = RailShape.NORTH_WEST;
                        }
                    }
                    else
                    {
                        if (northWest)
                        {
                            result = RailShape.NORTH_WEST;
                        }

                        if (northEast)
                        {
                            result = RailShape.NORTH_EAST;
                        }

                        if (southWest)
                        {
                            result = RailShape.SOUTH_WEST;
                        }

                        if (southEast)
                        {
                            result = RailShape.SOUTH_EAST;
                        }
                    }
                }
            }

            // Only a straight result can tilt: a rail one block above an end raises that end, and
            // when both ends qualify the later check (south here, west below) wins.
            if (result == RailShape.NORTH_SOUTH)
            {
                if (this.view.rail(north.above()))
                {
                    result = RailShape.ASCENDING_NORTH;
                }

                if (this.view.rail(south.above()))
                {
                    result = RailShape.ASCENDING_SOUTH;
                }
            }

            if (result == RailShape.EAST_WEST)
            {
                if (this.view.rail(east.above()))
                {
                    result = RailShape.ASCENDING_EAST;
                }

                if (this.view.rail(west.above()))
                {
                    result = RailShape.ASCENDING_WEST;
                }
            }

            // With no neighbouring rail at all the given shape is returned unchanged.
            return result == null ? shape : result;
        }

        private void updateConnections(RailShape shape)
        {
            // Cleared first so a second call never appends to stale entries.
            this.connections.clear();

            // Each listed shape yields two cells; for ascending shapes the higher end is one block
            // up.
            switch (shape)
            {
                case NORTH_SOUTH:
                    this.connections.add(this.pos.north());
                    this.connections.add(this.pos.south());
                    break;
                case EAST_WEST:
                    this.connections.add(this.pos.west());
                    this.connections.add(this.pos.east());
                    break;
                case ASCENDING_EAST:
                    this.connections.add(this.pos.west());
                    this.connections.add(this.pos.east().above());
                    break;
                case ASCENDING_WEST:
                    this.connections.add(this.pos.west().above());
                    this.connections.add(this.pos.east());
                    break;
                case ASCENDING_NORTH:
                    this.connections.add(this.pos.north().above());
                    this.connections.add(this.pos.south());
                    break;
                case ASCENDING_SOUTH:
                    this.connections.add(this.pos.north());
                    this.connections.add(this.pos.south().above());
                    break;
                case SOUTH_EAST:
                    this.connections.add(this.pos.east());
                    this.connections.add(this.pos.south());
                    break;
                case SOUTH_WEST:
                    this.connections.add(this.pos.west());
                    this.connections.add(this.pos.south());
                    break;
                case NORTH_WEST:
                    this.connections.add(this.pos.west());
                    this.connections.add(this.pos.north());
                    break;
                case NORTH_EAST:
                    this.connections.add(this.pos.east());
                    this.connections.add(this.pos.north());
            }
        }

        /**
         * Builds a Track for the neighbour, drops its links to rails that do not point back, then
         * asks whether it can take this rail.
         */
        private boolean hasNeighbourRail(BlockPos pos)
        {
            Track neighbour = this.railAt(pos);

            if (neighbour == null)
            {
                return false;
            }

            neighbour.removeSoftConnections();
            return neighbour.canConnectTo(this);
        }

        @Nullable
        private Track railAt(BlockPos pos)
        {
            // Same height is searched first, then one up, then one down; the first rail found is
            // used.
            BlockState state = this.view.at(pos);

            if (BaseRailBlock.isRail(state))
            {
                return new Track(this.view, pos, state);
            }

            BlockPos up = pos.above();
            state = this.view.at(up);

            if (BaseRailBlock.isRail(state))
            {
                return new Track(this.view, up, state);
            }

            BlockPos down = pos.below();
            state = this.view.at(down);
            return BaseRailBlock.isRail(state) ? new Track(this.view, down, state) : null;
        }

        private void removeSoftConnections()
        {
            // Each connection is kept only when a rail there links back to this one, and is
            // replaced with that rail's real position, which may be a block up or down.
            for (int i = 0; i < this.connections.size(); i++)
            {
                // connectsTo reads the found rail's unpruned connections, so this lookup does not
                // recurse further.
                Track rail = this.railAt(this.connections.get(i));

                if (rail != null && rail.connectsTo(this))
                {
                    this.connections.set(i, rail.pos);
                }
                else
                {
                    // The index steps back after a removal so the element shifted into slot i is
                    // not skipped.
                    this.connections.remove(i--);
                }
            }
        }

        private boolean connectsTo(Track rail)
        {
            return this.hasConnection(rail.pos);
        }

        private boolean hasConnection(BlockPos pos)
        {
            for (BlockPos connection : this.connections)
            {
                // Only X and Z are compared, so a link to the cell one block above or below still
                // matches.
                if (connection.getX() == pos.getX() && connection.getZ() == pos.getZ())
                {
                    return true;
                }
            }

            return false;
        }

        private boolean canConnectTo(Track rail)
        {
            // A neighbour accepts when it already points here or when fewer than two links
            // survived pruning; a straight rail joined at both ends to other rails refuses.
            return this.connectsTo(rail) || this.connections.size() != 2;
        }
    }
}
