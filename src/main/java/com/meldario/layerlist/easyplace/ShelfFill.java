/*
 * Plans one interaction that puts the next missing item onto a chiseled bookshelf or shelf so its
 * contents match the schematic. handles filters by block kind, and plan checks that the world
 * holds the same block facing the same way, then hands off to bookshelf or shelf. Each picks the
 * first slot still needing an item and returns a StateFix.Fix with an item filter, an aim point
 * from slotSpot and the facing; one slot is planned per call. Wanted contents come from the
 * schematic world's block entity, with missing or short item lists read as empty.
 */
package com.meldario.layerlist.easyplace;

import java.util.Collections;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.ChiseledBookShelfBlock;
import net.minecraft.world.level.block.ShelfBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChiseledBookShelfBlockEntity;
import net.minecraft.world.level.block.entity.ShelfBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Plans filling the slots of chiseled bookshelves and shelves with the
 * contents the schematic has for them.
 */
@Environment(EnvType.CLIENT)
public final class ShelfFill
{
    private ShelfFill() {}

    public static boolean handles(BlockState schematic)
    {
        // Matches exactly the two block kinds plan dispatches on.
        return schematic.getBlock() instanceof ChiseledBookShelfBlock
                || schematic.getBlock() instanceof ShelfBlock;
    }

    /**
     * @param schematicWorld the world holding the wanted contents - the
     *                       block entities come from here, not from
     *                       {@code world}
     * @return {@code null} when there is nothing to do
     */
    @Nullable
    public static StateFix.Fix plan(Level world, @Nullable Level schematicWorld, BlockPos pos,
                                    BlockState schematic, BlockState placed)
    {
        // Without a schematic world there are no wanted contents, and a different block in the
        // world is not a filling case.
        if (schematicWorld == null || !placed.is(schematic.getBlock()))
        {
            return null;
        }

        if (schematic.hasProperty(BlockStateProperties.HORIZONTAL_FACING)
            && placed.hasProperty(BlockStateProperties.HORIZONTAL_FACING)
            && schematic.getValue(BlockStateProperties.HORIZONTAL_FACING)
                != placed.getValue(BlockStateProperties.HORIZONTAL_FACING))
        {
            // A shelf facing another way than in the schematic is left alone.
            return null;
        }

        // Any runtime failure while reading properties or block entities is turned into a null
        // plan.
        try
        {
            if (schematic.getBlock() instanceof ChiseledBookShelfBlock)
            {
                return bookshelf(schematicWorld, pos, schematic, placed);
            }

            if (schematic.getBlock() instanceof ShelfBlock)
            {
                return shelf(world, schematicWorld, pos, placed);
            }

            return null;
        }
        catch (RuntimeException e)
        {
            return null;
        }
    }

    @Nullable
    private static StateFix.Fix bookshelf(Level schematicWorld, BlockPos pos, BlockState schematic, BlockState placed)
    {
        // Facing is read from the placed state, which matches the schematic after the check above.
        Direction facing = placed.getValue(ChiseledBookShelfBlock.FACING);
        List<ItemStack> stacks = items(schematicWorld.getBlockEntity(pos), 6);

        // The first slot the schematic fills and the world does not.
        for (int slot = 0; slot < 6; slot++)
        {
            BooleanProperty occupied = ChiseledBookShelfBlock.SLOT_OCCUPIED_PROPERTIES.get(slot);

            // Occupancy comes from the block state properties, not from the block entity, so only
            // slots the world state shows empty are planned.
            if (schematic.getValue(occupied) && !placed.getValue(occupied))
            {
                ItemStack stack = stacks.get(slot);
                // Without known contents a plain book is used.
                Item book = stack.isEmpty() ? Items.BOOK : stack.getItem();

                // Six slots map to three columns in two rows: slot 4 gives column 4 % 3 = 1 and
                // row 4 / 3 = 1, the lower middle spot.
                return new StateFix.Fix("book", StateFix.Path.TOOL,
                        candidate -> candidate.is(book), false, false, null,
                        slotSpot(pos, facing, slot % 3, slot / 3, 2), facing);
            }
        }

        return null;
    }

    @Nullable
    private static StateFix.Fix shelf(Level world, Level schematicWorld, BlockPos pos, BlockState placed)
    {
        // A powered shelf yields no plan.
        if (placed.getValue(ShelfBlock.POWERED))
        {
            return null;
        }

        Direction facing = placed.getValue(ShelfBlock.FACING);
        // Both lists are padded to three slots, so a missing entity on either side reads as empty.
        List<ItemStack> wanted = items(schematicWorld.getBlockEntity(pos), 3);
        List<ItemStack> contents = items(world.getBlockEntity(pos), 3);

        for (int slot = 0; slot < 3; slot++)
        {
            // A slot is skipped when the schematic leaves it empty or the world already holds the
            // same item; only the item is compared, not count or components.
            if (wanted.get(slot).isEmpty() || contents.get(slot).is(wanted.get(slot).getItem()))
            {
                continue;
            }

            Item item = wanted.get(slot).getItem();

            // A shelf has one row, so the slot index is the column directly.
            return new StateFix.Fix("shelf", StateFix.Path.TOOL,
                    stack -> stack.is(item), false, false, null,
                    slotSpot(pos, facing, slot, 0, 1), facing);
        }

        return null;
    }

    /** A shelf without a block entity, or with too few slots, counts as empty. */
    private static List<ItemStack> items(@Nullable BlockEntity entity, int size)
    {
        // Any other block entity type, and null, fall through to a null list.
        List<ItemStack> items = switch (entity)
        {
            case ChiseledBookShelfBlockEntity shelf -> shelf.getItems();
            case ShelfBlockEntity shelf -> shelf.getItems();
            case null, default -> null;
        };

        // The fallback is an unmodifiable list of empty stacks, which the planners only read.
        return items == null || items.size() < size ? Collections.nCopies(size, ItemStack.EMPTY) : items;
    }

    /**
     * Where on the shelf front to point for a slot.
     *
     * @param row 0 = upper, 1 = lower
     * @param rows the number of rows
     */
    private static Vec3 slotSpot(BlockPos pos, Direction facing, int column, int row, int rows)
    {
        // u is the column centre across the face: column 0 gives 1/6, column 1 gives 0.5, column 2
        // gives 5/6.
        double u = (column + 0.5) / 3.0;
        // One row aims at mid height; two rows aim at 0.75 for the upper row and 0.25 for the
        // lower.
        double v = rows == 1 ? 0.5 : row == 0 ? 0.75 : 0.25;
        double y = pos.getY() + v;

        // The point lies on the front face, with u running left to right as seen by someone facing
        // the front; for example SOUTH uses z + 1 with x rising, NORTH uses z with x falling.
        return switch (facing)
        {
            case SOUTH -> new Vec3(pos.getX() + u, y, pos.getZ() + 1.0);
            case WEST -> new Vec3(pos.getX(), y, pos.getZ() + u);
            case EAST -> new Vec3(pos.getX() + 1.0, y, pos.getZ() + 1.0 - u);
            default -> new Vec3(pos.getX() + 1.0 - u, y, pos.getZ());
        };
    }
}
