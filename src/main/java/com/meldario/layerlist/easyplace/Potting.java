package com.meldario.layerlist.easyplace;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.FlowerPotBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * The plant a schematic's potted block needs, read from the schematic's pot block
 * itself.
 */
@Environment(EnvType.CLIENT)
public final class Potting {

	private Potting() {
	}

	/**
	 * The plant this pot needs.
	 *
	 * @return the potted item, {@code null} when the cell is not a flower pot or
	 * its plant has no item ({@code AIR})
	 */
	@Nullable
	public static Item plant(BlockState schematic) {
		if (!(schematic.getBlock() instanceof FlowerPotBlock pot)) {
			return null;
		}
		final Item item = pot.getPotted().asItem();
		// A pot whose plant maps to AIR holds nothing, so there is no plant to supply.
		return item == Items.AIR ? null : item;
	}

	/**
	 * Whether the world holds an empty flower pot where the schematic has a pot
	 * with a plant.
	 */
	public static boolean needsPlant(BlockState schematic, BlockState world) {
		// Blocks.FLOWER_POT is the empty pot block, so a pot already holding any plant does not
		// qualify.
		return world.is(Blocks.FLOWER_POT) && plant(schematic) != null;
	}

}
