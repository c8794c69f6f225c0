// Stand-in for MaLiLib's LayerRange: layer modes (all, single, above, below, range) along one axis.
package fi.dy.masa.malilib.util.position;

import fi.dy.masa.malilib.util.LayerMode;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

import org.jetbrains.annotations.Nullable;

public class LayerRange {
    private static final int WORLD_HORIZONTAL_SIZE_MAX = 30000000;
    private static final int WORLD_HORIZONTAL_SIZE_MIN = -30000000;
    private static final int WORLD_VERTICAL_SIZE_MAX = 319;
    private static final int WORLD_VERTICAL_SIZE_MIN = -64;

    private LayerMode layerMode = LayerMode.ALL;
    private Direction.Axis axis = Direction.Axis.Y;
    private int layerSingle = 0;
    private int layerAbove = 0;
    private int layerBelow = 0;
    private int layerRangeMin = 0;
    private int layerRangeMax = 0;

    public LayerMode getLayerMode() {
        return this.layerMode;
    }

    public Direction.Axis getAxis() {
        return this.axis;
    }

    public int getLayerSingle() {
        return this.layerSingle;
    }

    public int getLayerAbove() {
        return this.layerAbove;
    }

    public int getLayerBelow() {
        return this.layerBelow;
    }

    public int getLayerRangeMin() {
        return this.layerRangeMin;
    }

    public int getLayerRangeMax() {
        return this.layerRangeMax;
    }

    /**
     * Stores the mode as given; MaLiLib's own version also tells its change listener to re-render
     * the affected layers.
     */
    public void setLayerMode(LayerMode mode) {
        this.layerMode = mode;
    }

    /**
     * Stores the layer as given; MaLiLib's own version clamps it to the world limits and tells its
     * change listener which layers to re-render.
     */
    public void setLayerSingle(int layer) {
        this.layerSingle = layer;
    }

    private int getWorldLimitMin() {
        return this.axis == Direction.Axis.Y ? WORLD_VERTICAL_SIZE_MIN : WORLD_HORIZONTAL_SIZE_MIN;
    }

    private int getWorldLimitMax() {
        return this.axis == Direction.Axis.Y ? WORLD_VERTICAL_SIZE_MAX : WORLD_HORIZONTAL_SIZE_MAX;
    }

    public int getMinLayerBoundary() {
        return switch (this.layerMode) {
            case ALL, ALL_BELOW -> this.getWorldLimitMin();
            case SINGLE_LAYER -> this.layerSingle;
            case ALL_ABOVE -> this.layerAbove;
            case LAYER_RANGE -> Math.min(this.layerRangeMin, this.layerRangeMax);
        };
    }

    public int getMaxLayerBoundary() {
        return switch (this.layerMode) {
            case ALL, ALL_ABOVE -> this.getWorldLimitMax();
            case SINGLE_LAYER -> this.layerSingle;
            case ALL_BELOW -> this.layerBelow;
            case LAYER_RANGE -> Math.max(this.layerRangeMin, this.layerRangeMax);
        };
    }

    private int coordinate(int x, int y, int z) {
        return switch (this.axis) {
            case X -> x;
            case Y -> y;
            case Z -> z;
        };
    }

    public boolean isPositionWithinRange(int x, int y, int z) {
        if (this.layerMode == LayerMode.ALL) {
            return true;
        }
        int value = this.coordinate(x, y, z);
        return value >= this.getMinLayerBoundary() && value <= this.getMaxLayerBoundary();
    }

    /** True when pos is on the last layer inside the range on the side that side faces. */
    public boolean isPositionAtRenderEdgeOnSide(BlockPos pos, Direction side) {
        if (this.layerMode == LayerMode.ALL || side.getAxis() != this.axis) {
            return false;
        }
        int value = this.coordinate(pos.getX(), pos.getY(), pos.getZ());
        if (side.getStepX() + side.getStepY() + side.getStepZ() > 0) {
            return value == this.getMaxLayerBoundary();
        }
        return value == this.getMinLayerBoundary();
    }

    /** The part of box inside the range, or null when none of it is. */
    @Nullable
    public IntBoundingBox getClampedRenderBoundingBox(IntBoundingBox box) {
        if (this.layerMode == LayerMode.ALL) {
            return box;
        }
        int min = this.getMinLayerBoundary();
        int max = this.getMaxLayerBoundary();
        return switch (this.axis) {
            case X -> box.maxX() < min || box.minX() > max ? null : new IntBoundingBox(Math.max(box.minX(), min),
                    box.minY(), box.minZ(), Math.min(box.maxX(), max), box.maxY(), box.maxZ());
            case Y -> box.maxY() < min || box.minY() > max ? null : new IntBoundingBox(box.minX(),
                    Math.max(box.minY(), min), box.minZ(), box.maxX(), Math.min(box.maxY(), max), box.maxZ());
            case Z -> box.maxZ() < min || box.minZ() > max ? null : new IntBoundingBox(box.minX(), box.minY(),
                    Math.max(box.minZ(), min), box.maxX(), box.maxY(), Math.min(box.maxZ(), max));
        };
    }
}
