/*
 * Chooses a tool click that would turn the block in the world into the schematic's block, using
 * the shovel-flattening and hoe-tilling tables from ToolTables. fix returns a StateFix.Fix with
 * the tool path and an item predicate. needsAirAbove tells which of those fixes need a clear block
 * above. mayFollowUp tells whether placing the schematic block may need such a tool click
 * afterwards. Nothing is proposed while EP_FINISH_TOOLS is off.
 */
package com.meldario.layerlist.easyplace;

import com.meldario.layerlist.config.LayerListConfigs;

import java.util.function.Predicate;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Tool conversions that turn a placed block into the schematic's block, as the
 * game's tool tables ({@link ToolTables}) allow: the shovel flattens into a path,
 * the hoe tills toward farmland. Gated by {@link LayerListConfigs#EP_FINISH_TOOLS}.
 */
@Environment(EnvType.CLIENT)
public final class Conversions {

	/** Fix id of a shovel flattening. */
	private static final String FLATTEN = "flatten";

	/** Fix id of a hoe tilling. */
	private static final String TILL = "till";

	/**
	 * Tag predicates, so any tier of shovel or hoe matches.
	 */
	private static final Predicate<ItemStack> SHOVEL = stack -> stack.is(ItemTags.SHOVELS);
	private static final Predicate<ItemStack> HOE = stack -> stack.is(ItemTags.HOES);

	private Conversions() {
	}

	/**
	 * The tool click that turns {@code world} into {@code schematic}'s block, or
	 * {@code null}. Only another block is converted; property fixes are not made here.
	 */
	@Nullable
	public static StateFix.Fix fix(BlockState schematic, BlockState world) {
		// A world block that is already the schematic's block is never converted, even when its
		// properties differ.
		if (!LayerListConfigs.EP_FINISH_TOOLS.getBooleanValue() || world.is(schematic.getBlock())) {
			return null;
		}
		// Looks up what a shovel makes of the world block; dirt in the world against a dirt path
		// in the schematic yields a flatten fix.
		final BlockState flattened = ToolTables.flattenables().get(world.getBlock());
		if (flattened != null && flattened.is(schematic.getBlock())) {
			// The game ignores a shovel on the bottom face.
			return new StateFix.Fix(FLATTEN, StateFix.Path.TOOL, SHOVEL, true, false, null);
		}
		// The hoe table names no results here; every tilling step leads toward farmland (coarse
		// dirt first becomes dirt), so farmland is the one target.
		if (schematic.is(Blocks.FARMLAND) && ToolTables.tillable(world.getBlock())) {
			return new StateFix.Fix(TILL, StateFix.Path.TOOL, HOE, true, false, null);
		}
		return null;
	}

	/** Whether the fix works only with air above the block (flattening and tilling do). */
	public static boolean needsAirAbove(StateFix.Fix fix) {
		// Matched by id string, so only fixes built by this class qualify.
		return FLATTEN.equals(fix.id()) || TILL.equals(fix.id());
	}

	/** Whether the schematic block is a conversion's result, so a plain placement may need one. */
	public static boolean mayFollowUp(BlockState schematic) {
		if (!LayerListConfigs.EP_FINISH_TOOLS.getBooleanValue()) {
			return false;
		}
		final Block block = schematic.getBlock();
		if (block == Blocks.FARMLAND) {
			return true;
		}
		// Scans every flattening result; a schematic dirt path therefore reports true.
		for (final BlockState result : ToolTables.flattenables().values()) {
			if (result.is(block)) {
				return true;
			}
		}
		return false;
	}
}
