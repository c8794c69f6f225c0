package com.meldario.layerlist.easyplace;

import com.meldario.layerlist.config.LayerListConfigs;

import java.util.function.Predicate;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.CandleBlock;
import net.minecraft.world.level.block.CandleCakeBlock;
import net.minecraft.world.level.block.CopperGolemStatueBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.EndPortalFrameBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.LeverBlock;
import net.minecraft.world.level.block.RespawnAnchorBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Plans the interaction that turns a placed block's state into the schematic's:
 * potting, stripping, conversions, lighting, waterlogging, opening, toggling,
 * posing, filling and cycling.
 */
@Environment(EnvType.CLIENT)
public final class StateFix {
    /** How a fix reaches the block. */
    public enum Path {
        /** A right-click with a held tool: the item, not the block, is the action. */
        TOOL,

        /** A plain click on the block itself. */
        BLOCK_ACTION,

        /** A right-click with an empty hand at the block. */
        EMPTY_HAND,

        /** A use of a water bucket or an empty bucket. */
        BUCKET
    }

    /**
     * @param tool          matches the item to hold, or {@code null} when no item is needed
     * @param avoidDownFace click the top face instead of the bottom one
     * @param upperHalf     always click the top face
     * @param yawFacing     the facing to look along, or {@code null}
     * @param point         the point to click, or {@code null}
     * @param clickFace     the face to click, or {@code null}
     */
    public record Fix(
            String id,
            Path path,
            @Nullable Predicate<ItemStack> tool,
            boolean avoidDownFace,
            boolean upperHalf,
            @Nullable Direction yawFacing,
            @Nullable Vec3 point,
            @Nullable Direction clickFace
    ) {
        /**
         * Fixes built this way have no click point and no forced click face.
         */
        public Fix(String id, Path path, @Nullable Predicate<ItemStack> tool, boolean avoidDownFace, boolean upperHalf, @Nullable Direction yawFacing) {
            this(id, path, tool, avoidDownFace, upperHalf, yawFacing, null, null);
        }
    }

    private static final Predicate<ItemStack> IGNITER =
            stack -> stack.is(Items.FLINT_AND_STEEL) || stack.is(Items.FIRE_CHARGE);

    private static final Predicate<ItemStack> SHOVEL = stack -> stack.is(ItemTags.SHOVELS);

    private static final Predicate<ItemStack> WATER = stack -> stack.is(Items.WATER_BUCKET);
    private static final Predicate<ItemStack> EMPTY_BUCKET = stack -> stack.is(Items.BUCKET);

    private static final Predicate<ItemStack> GLOWSTONE = stack -> stack.is(Items.GLOWSTONE);
    private static final Predicate<ItemStack> ENDER_EYE = stack -> stack.is(Items.ENDER_EYE);

    private StateFix() {
    }

    /**
     * Tool fixes never force the top face and look in no particular direction.
     */
    private static Fix tool(String id, Predicate<ItemStack> tool, boolean avoidDownFace) {
        return new Fix(id, Path.TOOL, tool, avoidDownFace, false, null);
    }

    /**
     * The fix for the block at {@code pos}. A fix that needs air above is held
     * back while the cell above is occupied; without a fix, shelves are asked.
     */
    @Nullable
    public static Fix plan(Level level, @Nullable Level schematicWorld, BlockPos pos, BlockState schematic, BlockState world) {
        // A fix that needs air above returns null while that cell is occupied; shelves are not
        // asked in that case.
        Fix base = plan(schematic, world);
        if (base != null) {
            return Conversions.needsAirAbove(base) && !level.getBlockState(pos.above()).isAir() ? null : base;
        }
        // Shelves are asked only when no state fix applies.
        return ShelfFill.plan(level, schematicWorld, pos, schematic, world);
    }

    @Nullable
    public static Fix plan(BlockState schematic, BlockState world) {
        // Potting, stripping and conversions run first because they change the block itself.
        Fix potted = potting(schematic, world);
        if (potted != null) {
            return potted;
        }
        Fix stripped = stripping(schematic, world);
        if (stripped != null) {
            return stripped;
        }
        Fix converted = Conversions.fix(schematic, world);
        if (converted != null) {
            return converted;
        }
        // Beyond this point the world block equals the schematic block, so only property fixes
        // remain. The first property that differs wins, and later ones are planned on later calls
        // once the world has changed.
        if (!world.is(schematic.getBlock())) {
            return null;
        }
        Fix light = light(schematic, world);
        if (light != null) {
            return light;
        }
        Fix water = water(schematic, world);
        if (water != null) {
            return water;
        }
        Fix opening = opening(schematic, world);
        if (opening != null) {
            return opening;
        }
        Fix toggle = toggling(schematic, world);
        if (toggle != null) {
            return toggle;
        }
        Fix pose = pose(schematic, world);
        if (pose != null) {
            return pose;
        }
        Fix fill = filling(schematic, world);
        if (fill != null) {
            return fill;
        }
        return cycling(schematic, world);
    }

    /** An empty flower pot that should hold a plant: use the plant on it. */
    @Nullable
    private static Fix potting(BlockState schematic, BlockState world) {
        if (!world.is(Blocks.FLOWER_POT)) {
            return null;
        }
        Item plant = Potting.plant(schematic);
        // Null means the schematic wants no plant this planner knows. The held item must match the
        // plant exactly.
        return plant == null ? null : tool("pot", stack -> stack.is(plant), true);
    }

    /** A block that should be stripped: use an axe on it. */
    @Nullable
    private static Fix stripping(BlockState schematic, BlockState world) {
        return Stripping.needsStrip(schematic, world)
                ? tool("strip", Stripping.AXE, false)
                : null;
    }

    /** Whether a plain placement of this schematic state may still need a follow-up fix. */
    public static boolean mayFollowUp(BlockState schematic) {
        // Each clause mirrors a fix that plan can return. Opening, lever power and copper golem
        // pose ignore the config options; lit and waterlogged count only while their option is on.
        return wants(schematic, BlockStateProperties.OPEN, true)
                || wants(schematic, BlockStateProperties.LIT, LayerListConfigs.EP_FIX_LIT.getBooleanValue())
                || wants(schematic, BlockStateProperties.WATERLOGGED, LayerListConfigs.EP_FIX_WATERLOGGED.getBooleanValue())
                || ShelfFill.handles(schematic)
                || (schematic.getBlock() instanceof LeverBlock && wants(schematic, BlockStateProperties.POWERED, true))
                || Conversions.mayFollowUp(schematic)
                || cyclesFromDefault(schematic)
                || (schematic.getBlock() instanceof CopperGolemStatueBlock
                        && schematic.hasProperty(BlockStateProperties.COPPER_GOLEM_POSE)
                        && schematic.getValue(BlockStateProperties.COPPER_GOLEM_POSE) != CopperGolemStatueBlock.Pose.STANDING);
    }

    private static boolean wants(BlockState schematic, BooleanProperty property, boolean enabled) {
        // False when the property is missing or false.
        return enabled && schematic.hasProperty(property) && schematic.getValue(property);
    }

    /** Cycles are only owed from a non-default value, since a placement leaves the default. */
    private static boolean cyclesFromDefault(BlockState schematic) {
        BlockState fresh = schematic.getBlock().defaultBlockState();
        // For example, a repeater whose schematic delay is 3 differs from the default delay of 1.
        return differs(schematic, fresh, BlockStateProperties.DELAY)
                || differs(schematic, fresh, BlockStateProperties.MODE_COMPARATOR)
                || differs(schematic, fresh, BlockStateProperties.INVERTED)
                || differs(schematic, fresh, BlockStateProperties.NOTE);
    }

    @Nullable
    private static Fix light(BlockState schematic, BlockState world) {
        // differs is also false when either state lacks LIT, so reading LIT from the schematic
        // below cannot fail.
        if (!LayerListConfigs.EP_FIX_LIT.getBooleanValue() || !differs(schematic, world, BlockStateProperties.LIT)) {
            return null;
        }
        boolean wantLit = schematic.getValue(BlockStateProperties.LIT);
        if (wantLit) {
            // When none of the three blocks accepts lighting, no fix is planned.
            return CandleBlock.canLight(world) || CampfireBlock.canLight(world) || CandleCakeBlock.canLight(world)
                    ? tool("light", IGNITER, false)
                    : null;
        }
        // A lit campfire is put out with a shovel.
        if (world.getBlock() instanceof CampfireBlock) {
            // This fix clicks the top face instead of the bottom one.
            return tool("dowse", SHOVEL, true);
        }
        // Candles are snuffed by hand; on a cake the click goes to the top.
        return world.getBlock() instanceof CandleCakeBlock ? new Fix("snuff_cake", Path.EMPTY_HAND, null, false, true, null)
                : world.getBlock() instanceof CandleBlock ? new Fix("snuff", Path.EMPTY_HAND, null, false, false, null) : null;
    }

    @Nullable
    private static Fix water(BlockState schematic, BlockState world) {
        if (!LayerListConfigs.EP_FIX_WATERLOGGED.getBooleanValue() || !differs(schematic, world, BlockStateProperties.WATERLOGGED)) {
            return null;
        }
        // A water bucket puts water in, an empty bucket takes it out.
        return schematic.getValue(BlockStateProperties.WATERLOGGED)
                ? new Fix("waterlog", Path.BUCKET, WATER, false, false, null)
                : new Fix("drain", Path.BUCKET, EMPTY_BUCKET, false, false, null);
    }

    @Nullable
    private static Fix opening(BlockState schematic, BlockState world) {
        if (!differs(schematic, world, BlockStateProperties.OPEN)) {
            return null;
        }
        // Only doors and trapdoors that open by hand; iron ones ignore the click.
        if (world.getBlock() instanceof DoorBlock door) {
            return door.type().canOpenByHand() ? new Fix("open", Path.BLOCK_ACTION, null, false, false, null) : null;
        }
        if (world.getBlock() instanceof TrapDoorBlock) {
            return world.is(Blocks.IRON_TRAPDOOR) ? null : new Fix("open", Path.BLOCK_ACTION, null, false, false, null);
        }
        if (world.getBlock() instanceof FenceGateBlock) {
            // Opening a gate while looking against its facing turns it toward the player. Looking
            // along the schematic facing keeps that facing.
            Direction facing = schematic.hasProperty(BlockStateProperties.HORIZONTAL_FACING)
                    ? schematic.getValue(BlockStateProperties.HORIZONTAL_FACING) : null;
            return new Fix("open", Path.BLOCK_ACTION, null, false, false, facing);
        }
        return null;
    }

    @Nullable
    private static Fix toggling(BlockState schematic, BlockState world) {
        // A click toggles a lever's powered state.
        return world.getBlock() instanceof LeverBlock && differs(schematic, world, BlockStateProperties.POWERED)
                ? new Fix("toggle", Path.BLOCK_ACTION, null, false, false, null) : null;
    }

    @Nullable
    private static Fix pose(BlockState schematic, BlockState world) {
        return world.getBlock() instanceof CopperGolemStatueBlock
                && differs(schematic, world, BlockStateProperties.COPPER_GOLEM_POSE)
                ? new Fix("pose", Path.EMPTY_HAND, null, false, false, null) : null;
    }

    @Nullable
    private static Fix filling(BlockState schematic, BlockState world) {
        if (!LayerListConfigs.EP_FIX_FILLING.getBooleanValue()) {
            return null;
        }
        if ((world.getBlock() instanceof RespawnAnchorBlock)
                && differs(schematic, world, BlockStateProperties.RESPAWN_ANCHOR_CHARGES)) {
            int wanted = schematic.getValue(BlockStateProperties.RESPAWN_ANCHOR_CHARGES);
            int have = world.getValue(BlockStateProperties.RESPAWN_ANCHOR_CHARGES);
            // Glowstone only adds charges, so a wish for fewer charges falls through to the other
            // checks.
            if (wanted > have) {
                return tool("charge", GLOWSTONE, false);
            }
        }
        // Only inserting an eye is planned; removing one is not.
        if ((world.getBlock() instanceof EndPortalFrameBlock)
                && differs(schematic, world, BlockStateProperties.EYE)
                && schematic.getValue(BlockStateProperties.EYE)) {
            return tool("eye", ENDER_EYE, false);
        }
        // Both states must carry the level. A water bucket fills a cauldron to the top with water,
        // so it is planned only where the schematic holds a full water cauldron.
        if (differs(schematic, world, BlockStateProperties.LEVEL_CAULDRON)
                && schematic.is(Blocks.WATER_CAULDRON)
                && schematic.getValue(BlockStateProperties.LEVEL_CAULDRON) == 3) {
            return tool("cauldron", WATER, false);
        }
        return null;
    }

    /** Properties that a plain click on the block advances. */
    @Nullable
    private static Fix cycling(BlockState schematic, BlockState world) {
        // differs is false where a block lacks the property, so no block list is needed.
        if (differs(schematic, world, BlockStateProperties.DELAY)
                || differs(schematic, world, BlockStateProperties.MODE_COMPARATOR)
                || differs(schematic, world, BlockStateProperties.INVERTED)
                || differs(schematic, world, BlockStateProperties.NOTE)) {
            return new Fix("cycle", Path.BLOCK_ACTION, null, false, false, null);
        }
        return null;
    }

    /**
     * True only when both states have the property, so callers may read it from either state
     * afterwards.
     */
    private static <T extends Comparable<T>> boolean differs(BlockState schematic, BlockState world, Property<T> property) {
        return schematic.hasProperty(property) && world.hasProperty(property)
                && !schematic.getValue(property).equals(world.getValue(property));
    }

    /**
     * The face to click: the top for upper-half fixes, and the top instead of the
     * bottom where the fix avoids the down face.
     */
    public static Direction face(Fix fix, Direction preferred) {
        // upperHalf takes precedence over avoidDownFace. With avoidDownFace, DOWN becomes UP,
        // while NORTH stays NORTH.
        if (fix.upperHalf()) {
            return Direction.UP;
        }
        if (!fix.avoidDownFace() || preferred != Direction.DOWN) {
            return preferred;
        }
        return Direction.UP;
    }
}
