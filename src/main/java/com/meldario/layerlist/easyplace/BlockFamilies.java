/*
 * Recognises blocks that grow in one cell through repeated clicks. It finds which property of a
 * fixed list of count properties a state carries, reads that count with 0 for states that lack it,
 * and tells multiface blocks apart.
 */
package com.meldario.layerlist.easyplace;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.world.level.block.MultifaceBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

import org.jetbrains.annotations.Nullable;

/**
 * Families of blocks that grow in the same cell by repeated clicks: counted blocks
 * (candles, sea pickles, turtle eggs, snow layers, flower and segment amounts) and
 * multiface blocks.
 */
@Environment(EnvType.CLIENT)
public final class BlockFamilies {

	/** The count properties a click with the same item raises. */
	private static final List<IntegerProperty> COUNTS = List.of(
			BlockStateProperties.CANDLES,
			BlockStateProperties.PICKLES,
			BlockStateProperties.EGGS,
			BlockStateProperties.LAYERS,
			BlockStateProperties.FLOWER_AMOUNT,
			BlockStateProperties.SEGMENT_AMOUNT);

	private BlockFamilies() {
	}

	/** The count property of the state, or {@code null} when it has none. */
	@Nullable
	public static IntegerProperty countProperty(BlockState state) {
		// The first listed property the state has is returned, so list order decides for a state
		// that has more than one.
		for (final IntegerProperty property : COUNTS) {
			if (state.hasProperty(property)) {
				return property;
			}
		}
		return null;
	}

	/** The state's count, 0 for a state without the property (another block, air). */
	public static int count(BlockState state, IntegerProperty property) {
		// Returning 0 lets a caller compare an empty or foreign cell with a schematic count; air
		// against 3 candles reads 0 of 3.
		return state.hasProperty(property) ? state.getValue(property) : 0;
	}

	/** Whether the block covers faces of its cell, each face a click of its own. */
	public static boolean isMultiface(BlockState state) {
		return state.getBlock() instanceof MultifaceBlock;
	}
}
