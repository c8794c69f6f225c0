package com.meldario.layerlist.easyplace;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.JsonOps;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.HolderSet;
import net.minecraft.core.component.BlockTransformer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.component.BlockTransformers;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.blockpredicates.BlockPredicate;
import net.minecraft.world.level.levelgen.feature.stateproviders.BlockStateProvider;
import net.minecraft.world.level.levelgen.feature.stateproviders.CopyPropertiesProvider;
import net.minecraft.world.level.levelgen.feature.stateproviders.RuleBasedStateProvider;
import net.minecraft.world.level.levelgen.feature.stateproviders.SimpleStateProvider;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * What each tool turns a clicked block into, read from the game's own
 * block-transformer registry: which blocks the shovel flattens, the hoe tills,
 * and the axe strips.
 *
 * <p>Only predicates testing the clicked position itself are read; anything
 * else in a rule is skipped.
 *
 * <p>The tables are rebuilt once per joined level and otherwise served from a
 * cache.
 */
@Environment(EnvType.CLIENT)
public final class ToolTables
{
	private ToolTables() {}

	private static final Logger LOGGER = LoggerFactory.getLogger("layerlist/tool-tables");

	/** Blocks the shovel flattens (block → resulting state). */
	private static Map<Block, BlockState> flattenables = Map.of();
	/** Blocks the hoe tills (block → resulting block). */
	private static Map<Block, Block> tillables = Map.of();
	/** Blocks the axe strips (block → stripped block). */
	private static Map<Block, Block> strippables = Map.of();
	/** The level the tables were built from (null = never refreshed). */
	@Nullable
	private static ClientLevel levelOf;

	/** Blocks the shovel flattens (block → resulting state). */
	public static Map<Block, BlockState> flattenables()
	{
		refresh();
		return flattenables;
	}

	/** Whether the hoe tills the block. */
	public static boolean tillable(final Block block)
	{
		refresh();
		return tillables.containsKey(block);
	}

	/** Blocks the axe strips (block → stripped block). */
	public static Map<Block, Block> strippables()
	{
		refresh();
		return strippables;
	}

	/**
	 * Rebuilds the tables from the current level's block-transformer registry,
	 * once per joined level. Failures leave the tables empty instead of
	 * propagating.
	 */
	private static void refresh()
	{
		final ClientLevel level = Minecraft.getInstance().level;
		// Compared by identity, so the tables are rebuilt only when a different level object
		// appears. With no level loaded, whatever was built last is kept.
		if (level == null || level == levelOf)
		{
			return;
		}
		// Recorded before the build, so a failed build is not retried for the same level. The
		// tables stay empty until another level is joined.
		levelOf = level;

		try
		{
			final var transformers = level.registryAccess().lookupOrThrow(Registries.BLOCK_TRANSFORMER);
			final HolderLookup.RegistryLookup<Block> blocks = level.registryAccess().lookupOrThrow(Registries.BLOCK);
			// Registry-aware ops let the block sets inside a predicate encode as block ids or
			// "#tag" strings, which are the forms collect and addBlock read.
			final DynamicOps<JsonElement> ops = RegistryOps.create(JsonOps.INSTANCE, level.registryAccess());

			final Map<Block, BlockState> flat = new HashMap<>();
			// Because of putIfAbsent, the first rule read wins when several rules name the same
			// block.
			for (final Rule r : rules(transformers, blocks, ops, BlockTransformers.SHOVEL))
			{ for (final Block b : r.inputs()) { flat.putIfAbsent(b, r.result()); } }
			final Map<Block, Block> till = new HashMap<>();
			for (final Rule r : rules(transformers, blocks, ops, BlockTransformers.HOE))
			{ for (final Block b : r.inputs()) { till.putIfAbsent(b, r.result().getBlock()); } }
			final Map<Block, Block> strip = new HashMap<>();
			for (final Rule r : rules(transformers, blocks, ops, BlockTransformers.AXE))
			{
				// only rules whose result is a stripped_ block count as stripping
				if (!BuiltInRegistries.BLOCK.getKey(r.result().getBlock()).getPath().startsWith("stripped_")) { continue; }
				for (final Block b : r.inputs()) { strip.putIfAbsent(b, r.result().getBlock()); }
			}
			flattenables = Map.copyOf(flat);
			tillables = Map.copyOf(till);
			strippables = Map.copyOf(strip);
			LOGGER.info("tool tables from block_transformer registry: shovel {}, hoe {}, axe {}",
					flat.size(), till.size(), strip.size());
		}
		catch (final RuntimeException | LinkageError e)
		{
			flattenables = Map.of();
			tillables = Map.of();
			strippables = Map.of();
			LOGGER.warn("tool tables unavailable: {}", e.toString());
		}
	}

	/** One transformer rule reduced to its concrete shape. */
	private record Rule(List<Block> inputs, BlockState result)
	{}

	/**
	 * The rules of one transformer; each rule's predicate is read from its
	 * encoded JSON form.
	 */
	private static List<Rule> rules(
			final HolderLookup.RegistryLookup<BlockTransformer> transformers,
			final HolderLookup.RegistryLookup<Block> blocks,
			final DynamicOps<JsonElement> ops,
			final ResourceKey<BlockTransformer> key)
	{
		final List<Rule> out = new ArrayList<>();
		final Optional<Holder.Reference<BlockTransformer>> holder = transformers.get(key);
		if (holder.isEmpty())
		{
			// An absent transformer yields no rules, leaving that tool's table empty.
			return out;
		}
		for (final var data : holder.get().value().transforms())
		{
			// Only rule-based providers are read; any other provider of a transform is skipped.
			if (!(data.blockStateProvider().value() instanceof RuleBasedStateProvider ruled))
			{
				continue;
			}
			for (final RuleBasedStateProvider.Rule rule : ruled.rules())
			{
				final BlockState result = resultOf(rule.then().value(), 0);
				if (result == null)
				{
					continue;
				}
				final List<Block> inputs = new ArrayList<>();
				BlockPredicate.CODEC.encodeStart(ops, rule.ifTrue()).result()
						.ifPresent(json -> collect(json, blocks, inputs));
				// A rule whose predicate failed to encode, or names no known block, is dropped.
				if (!inputs.isEmpty())
				{
					// The inputs may hold duplicates when a block is listed both directly and
					// through a tag; the maps absorb them.
					out.add(new Rule(List.copyOf(inputs), result));
				}
			}
		}
		return out;
	}

	/** The state one provider of a rule's outcome produces (through wrappers). */
	@Nullable
	private static BlockState resultOf(final BlockStateProvider provider, final int depth)
	{
		// Gives up past four nested copy wrappers and returns null, so the rule is skipped.
		if (depth > 4)
		{
			return null;
		}
		if (provider instanceof SimpleStateProvider simple)
		{
			return simple.state();
		}
		if (provider instanceof CopyPropertiesProvider copy)
		{
			// Only the source's own state is taken; properties copied from the clicked block are
			// not applied here.
			return resultOf(copy.source().value(), depth + 1);
		}
		return null;
	}

	/**
	 * Collects the blocks a predicate matches, walking the predicate JSON:
	 * all_of/any_of are walked into, block lists and tags are added, and
	 * predicates with a non-zero offset are skipped.
	 */
	private static void collect(final JsonElement json, final HolderLookup.RegistryLookup<Block> blocks, final List<Block> into)
	{
		if (!json.isJsonObject())
		{
			return;
		}
		final JsonObject o = json.getAsJsonObject();
		// A missing type matches no branch below, so only the offset check runs. endsWith accepts
		// the type with or without a namespace.
		final String type = o.has("type") ? o.get("type").getAsString() : "";
		if (o.has("offset"))
		{
			// Any non-zero component disqualifies the predicate. A non-numeric entry or a
			// non-array offset throws, which refresh turns into empty tables for every tool.
			for (final JsonElement n : o.getAsJsonArray("offset"))
			{
				if (n.getAsInt() != 0)
				{
					return; // tests another position than the clicked block
				}
			}
		}
		// Both combinators are taken as a union: for all_of, blocks from every branch are added
		// even though a real match needs all of them.
		if (type.endsWith("all_of") || type.endsWith("any_of"))
		{
			if (o.has("predicates"))
			{
				for (final JsonElement p : o.getAsJsonArray("predicates"))
				{
					collect(p, blocks, into);
				}
			}
		}
		else if (type.endsWith("matching_blocks") && o.has("blocks"))
		{
			final JsonElement b = o.get("blocks");
			if (b.isJsonArray())
			{
				for (final JsonElement id : b.getAsJsonArray())
				{
					addBlock(id.getAsString(), blocks, into);
				}
			}
			else
			{
				addBlock(b.getAsString(), blocks, into);
			}
		}
		else if (type.endsWith("matching_block_tag") && o.has("tag"))
		{
			addTag(o.get("tag").getAsString(), blocks, into);
		}
	}

	/** Adds a block by id (tags resolve through {@link #addTag}). */
	private static void addBlock(final String id, final HolderLookup.RegistryLookup<Block> blocks, final List<Block> into)
	{
		// A leading # marks a tag reference inside a block list.
		if (id.startsWith("#"))
		{
			addTag(id.substring(1), blocks, into);
			return;
		}
		final Identifier location = Identifier.tryParse(id);
		if (location != null)
		{
			blocks.get(ResourceKey.create(Registries.BLOCK, location))
					.ifPresent(h -> into.add(h.value()));
		}
	}

	/** Adds every member of a block tag. */
	private static void addTag(final String id, final HolderLookup.RegistryLookup<Block> blocks, final List<Block> into)
	{
		final Identifier location = Identifier.tryParse(id);
		if (location == null)
		{
			return;
		}
		final Optional<HolderSet.Named<Block>> set = blocks.get(TagKey.create(Registries.BLOCK, location));
		set.ifPresent(named -> named.forEach(h -> into.add(h.value())));
	}
}
