// Stand-in for Minecraft's Blocks: the vanilla blocks layerlist and its tests work with, each registered under its
// id in BuiltInRegistries.BLOCK; also fills the shovel, hoe and axe block transformers (BuiltInRegistries.BLOCK_TRANSFORMER).
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.component.BlockTransformer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.component.BlockTransformers;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.level.levelgen.blockpredicates.BlockPredicate;
import net.minecraft.world.level.levelgen.feature.stateproviders.BlockStateProvider;
import net.minecraft.world.level.levelgen.feature.stateproviders.CopyPropertiesProvider;
import net.minecraft.world.level.levelgen.feature.stateproviders.RuleBasedStateProvider;
import net.minecraft.world.level.material.MapColor;

public final class Blocks {
    public static final Block AIR = register("air", new Block(Properties.of().air().replaceable().noCollision()));
    public static final Block STONE = register("stone", new Block(Properties.of().mapColor(MapColor.STONE)));
    public static final Block GRASS_BLOCK = register("grass_block",
            new Block(Properties.of().mapColor(MapColor.GRASS), BlockStateProperties.SNOWY));
    public static final Block DIRT = register("dirt", new Block(Properties.of().mapColor(MapColor.DIRT)));
    public static final Block COARSE_DIRT = register("coarse_dirt", new Block(Properties.of().mapColor(MapColor.DIRT)));
    public static final Block PODZOL = register("podzol",
            new Block(Properties.of().mapColor(MapColor.PODZOL), BlockStateProperties.SNOWY));
    public static final Block COBBLESTONE = register("cobblestone", new Block(Properties.of().mapColor(MapColor.STONE)));
    public static final Block OAK_PLANKS = register("oak_planks", new Block(Properties.of().mapColor(MapColor.WOOD)));
    public static final Block SPRUCE_PLANKS = register("spruce_planks", new Block(Properties.of().mapColor(MapColor.PODZOL)));
    /**
     * No growth stage property here, unlike Minecraft's sapling.
     */
    public static final Block OAK_SAPLING = register("oak_sapling", new Block(Properties.of().mapColor(MapColor.PLANT).noCollision()));
    public static final Block BEDROCK = register("bedrock", new Block(Properties.of().mapColor(MapColor.STONE)));
    /**
     * No fluid level property here, unlike Minecraft's water and lava, whose states carry a level
     * from 0 to 15.
     */
    public static final Block WATER = register("water",
            new Block(Properties.of().mapColor(MapColor.WATER).replaceable().noCollision()));
    public static final Block LAVA = register("lava",
            new Block(Properties.of().mapColor(MapColor.FIRE).replaceable().noCollision()));
    public static final Block SAND = register("sand", new Block(Properties.of().mapColor(MapColor.SAND)));
    public static final Block GRAVEL = register("gravel", new Block(Properties.of().mapColor(MapColor.STONE)));
    public static final Block OAK_LOG = register("oak_log", new RotatedPillarBlock(Properties.of().mapColor(MapColor.WOOD)));
    public static final Block SPRUCE_LOG = register("spruce_log", new RotatedPillarBlock(Properties.of().mapColor(MapColor.PODZOL)));
    public static final Block BIRCH_LOG = register("birch_log", new RotatedPillarBlock(Properties.of().mapColor(MapColor.SAND)));
    public static final Block STRIPPED_SPRUCE_LOG = register("stripped_spruce_log",
            new RotatedPillarBlock(Properties.of().mapColor(MapColor.PODZOL)));
    public static final Block STRIPPED_BIRCH_LOG = register("stripped_birch_log",
            new RotatedPillarBlock(Properties.of().mapColor(MapColor.SAND)));
    public static final Block STRIPPED_OAK_LOG = register("stripped_oak_log",
            new RotatedPillarBlock(Properties.of().mapColor(MapColor.WOOD)));
    public static final Block OAK_WOOD = register("oak_wood", new RotatedPillarBlock(Properties.of().mapColor(MapColor.WOOD)));
    public static final Block SPRUCE_WOOD = register("spruce_wood", new RotatedPillarBlock(Properties.of().mapColor(MapColor.PODZOL)));
    public static final Block STRIPPED_OAK_WOOD = register("stripped_oak_wood",
            new RotatedPillarBlock(Properties.of().mapColor(MapColor.WOOD)));
    public static final Block STRIPPED_SPRUCE_WOOD = register("stripped_spruce_wood",
            new RotatedPillarBlock(Properties.of().mapColor(MapColor.PODZOL)));
    public static final Block GLASS = register("glass", new Block(Properties.of().noOcclusion()));
    /**
     * Lacks the instrument property that Minecraft's note block has alongside note and powered.
     */
    public static final Block NOTE_BLOCK = register("note_block",
            new Block(Properties.of().mapColor(MapColor.WOOD), BlockStateProperties.NOTE, BlockStateProperties.POWERED));
    public static final Block POWERED_RAIL = register("powered_rail", new PoweredRailBlock(Properties.of().noCollision()));
    /**
     * Uses PoweredRailBlock here, while Minecraft has a separate DetectorRailBlock.
     */
    public static final Block DETECTOR_RAIL = register("detector_rail", new PoweredRailBlock(Properties.of().noCollision()));
    public static final Block SHORT_GRASS = register("short_grass",
            new Block(Properties.of().mapColor(MapColor.PLANT).replaceable().noCollision()));
    public static final Block WHITE_WOOL = register("white_wool", new Block(Properties.of().mapColor(MapColor.SNOW)));
    public static final Block RED_WOOL = register("red_wool", new Block(Properties.of().mapColor(MapColor.COLOR_RED)));
    public static final Block DANDELION = register("dandelion", new Block(Properties.of().mapColor(MapColor.PLANT).noCollision()));
    public static final Block POPPY = register("poppy", new Block(Properties.of().mapColor(MapColor.PLANT).noCollision()));
    public static final Block BOOKSHELF = register("bookshelf", new Block(Properties.of().mapColor(MapColor.WOOD)));
    public static final Block CHISELED_BOOKSHELF = register("chiseled_bookshelf",
            new ChiseledBookShelfBlock(Properties.of().mapColor(MapColor.WOOD)));
    public static final Block OBSIDIAN = register("obsidian", new Block(Properties.of().mapColor(MapColor.COLOR_BLACK)));
    public static final Block CHEST = register("chest", new ChestBlock(Properties.of().mapColor(MapColor.WOOD).noOcclusion()));
    public static final Block FARMLAND = register("farmland",
            new Block(Properties.of().mapColor(MapColor.DIRT).noOcclusion(), BlockStateProperties.MOISTURE));
    public static final Block OAK_SIGN = register("oak_sign", new SignBlock(Properties.of().mapColor(MapColor.WOOD).noCollision(),
            BlockStateProperties.ROTATION_16, BlockStateProperties.WATERLOGGED));
    public static final Block OAK_DOOR = register("oak_door",
            new DoorBlock(BlockSetType.OAK, Properties.of().mapColor(MapColor.WOOD).noOcclusion()));
    public static final Block RAIL = register("rail", new RailBlock(Properties.of().noCollision()));
    public static final Block OAK_WALL_SIGN = register("oak_wall_sign", new SignBlock(Properties.of().mapColor(MapColor.WOOD).noCollision(),
            BlockStateProperties.HORIZONTAL_FACING, BlockStateProperties.WATERLOGGED));
    public static final Block LEVER = register("lever", new LeverBlock(Properties.of().noCollision()));
    public static final Block IRON_DOOR = register("iron_door",
            new DoorBlock(BlockSetType.IRON, Properties.of().mapColor(MapColor.METAL).noOcclusion()));
    /**
     * The default attach face comes from the constructor's general rule here, while Minecraft's
     * button sets its default face to wall.
     */
    public static final Block STONE_BUTTON = register("stone_button", new Block(Properties.of().noCollision(),
            BlockStateProperties.ATTACH_FACE, BlockStateProperties.HORIZONTAL_FACING, BlockStateProperties.POWERED));
    public static final Block GLOWSTONE = register("glowstone", new Block(Properties.of().mapColor(MapColor.SAND)));
    public static final Block REPEATER = register("repeater", new Block(Properties.of().noOcclusion(),
            BlockStateProperties.HORIZONTAL_FACING, BlockStateProperties.DELAY, BlockStateProperties.LOCKED, BlockStateProperties.POWERED));
    public static final Block OAK_TRAPDOOR = register("oak_trapdoor",
            new TrapDoorBlock(BlockSetType.OAK, Properties.of().mapColor(MapColor.WOOD).noOcclusion()));
    public static final Block IRON_TRAPDOOR = register("iron_trapdoor",
            new TrapDoorBlock(BlockSetType.IRON, Properties.of().mapColor(MapColor.METAL).noOcclusion()));
    public static final Block OAK_FENCE_GATE = register("oak_fence_gate",
            new FenceGateBlock(Properties.of().mapColor(MapColor.WOOD).noOcclusion()));
    public static final Block MYCELIUM = register("mycelium",
            new Block(Properties.of().mapColor(MapColor.COLOR_PURPLE), BlockStateProperties.SNOWY));
    public static final Block CAULDRON = register("cauldron", new Block(Properties.of().mapColor(MapColor.STONE).noOcclusion()));
    public static final Block WATER_CAULDRON = register("water_cauldron",
            new Block(Properties.of().mapColor(MapColor.STONE).noOcclusion(), BlockStateProperties.LEVEL_CAULDRON));
    public static final Block END_PORTAL_FRAME = register("end_portal_frame", new EndPortalFrameBlock(Properties.of()));
    public static final Block TRAPPED_CHEST = register("trapped_chest",
            new ChestBlock(Properties.of().mapColor(MapColor.WOOD).noOcclusion()));
    public static final Block FLOWER_POT = register("flower_pot", new FlowerPotBlock(AIR, Properties.of().noOcclusion()));
    public static final Block POTTED_OAK_SAPLING = register("potted_oak_sapling",
            new FlowerPotBlock(OAK_SAPLING, Properties.of().noOcclusion()));
    public static final Block POTTED_DANDELION = register("potted_dandelion", new FlowerPotBlock(DANDELION, Properties.of().noOcclusion()));
    public static final Block POTTED_POPPY = register("potted_poppy", new FlowerPotBlock(POPPY, Properties.of().noOcclusion()));
    public static final Block COMPARATOR = register("comparator", new Block(Properties.of().noOcclusion(),
            BlockStateProperties.HORIZONTAL_FACING, BlockStateProperties.MODE_COMPARATOR, BlockStateProperties.POWERED));
    public static final Block DAYLIGHT_DETECTOR = register("daylight_detector",
            new Block(Properties.of().mapColor(MapColor.WOOD).noOcclusion(), BlockStateProperties.POWER, BlockStateProperties.INVERTED));
    public static final Block REDSTONE_BLOCK = register("redstone_block", new Block(Properties.of().mapColor(MapColor.FIRE)));
    public static final Block ACTIVATOR_RAIL = register("activator_rail", new PoweredRailBlock(Properties.of().noCollision()));
    public static final Block STONE_SLAB = register("stone_slab", slab(MapColor.STONE));
    public static final Block OAK_SLAB = register("oak_slab", slab(MapColor.WOOD));
    public static final Block STRUCTURE_VOID = register("structure_void", new Block(Properties.of().replaceable().noCollision()));
    public static final Block SHULKER_BOX = register("shulker_box",
            new ShulkerBoxBlock(Properties.of().mapColor(MapColor.COLOR_PURPLE).noOcclusion()));
    public static final Block WHITE_SHULKER_BOX = register("white_shulker_box",
            new ShulkerBoxBlock(Properties.of().mapColor(MapColor.SNOW).noOcclusion()));
    public static final Block DIRT_PATH = register("dirt_path", new Block(Properties.of().mapColor(MapColor.DIRT).noOcclusion()));
    public static final Block VOID_AIR = register("void_air", new Block(Properties.of().air().replaceable().noCollision()));
    public static final Block CAVE_AIR = register("cave_air", new Block(Properties.of().air().replaceable().noCollision()));
    public static final Block CAMPFIRE = register("campfire", new CampfireBlock(Properties.of().mapColor(MapColor.PODZOL).noOcclusion()));
    public static final Block SOUL_CAMPFIRE = register("soul_campfire",
            new CampfireBlock(Properties.of().mapColor(MapColor.PODZOL).noOcclusion()));
    public static final Block RESPAWN_ANCHOR = register("respawn_anchor",
            new RespawnAnchorBlock(Properties.of().mapColor(MapColor.COLOR_BLACK)));
    public static final Block CANDLE = register("candle", new CandleBlock(Properties.of().mapColor(MapColor.SAND).noOcclusion()));
    public static final Block WHITE_CANDLE = register("white_candle", new CandleBlock(Properties.of().mapColor(MapColor.WOOL).noOcclusion()));
    public static final Block CANDLE_CAKE = register("candle_cake", new CandleCakeBlock(CANDLE, Properties.of().noOcclusion()));
    public static final Block WHITE_CANDLE_CAKE = register("white_candle_cake",
            new CandleCakeBlock(WHITE_CANDLE, Properties.of().noOcclusion()));
    public static final Block GLOW_LICHEN = register("glow_lichen",
            new MultifaceBlock(Properties.of().mapColor(MapColor.PLANT).replaceable().noCollision()));
    public static final Block ROOTED_DIRT = register("rooted_dirt", new Block(Properties.of().mapColor(MapColor.DIRT)));
    public static final Block COPPER_GOLEM_STATUE = register("copper_golem_statue",
            new CopperGolemStatueBlock(Properties.of().mapColor(MapColor.COLOR_ORANGE).noOcclusion()));
    public static final Block OAK_SHELF = register("oak_shelf", new ShelfBlock(Properties.of().mapColor(MapColor.WOOD).noOcclusion()));
    public static final Block DISPENSER = register("dispenser", new DispenserBlock(Properties.of().mapColor(MapColor.STONE)));
    /**
     * Minecraft's dropper is a DropperBlock, a subclass of DispenserBlock.
     */
    public static final Block DROPPER = register("dropper", new DispenserBlock(Properties.of().mapColor(MapColor.STONE)));
    public static final Block HOPPER = register("hopper", new HopperBlock(Properties.of().mapColor(MapColor.STONE).noOcclusion()));
    public static final Block BARREL = register("barrel", new BarrelBlock(Properties.of().mapColor(MapColor.WOOD)));
    public static final Block WHITE_BANNER = register("white_banner", new AbstractBannerBlock(
            Properties.of().mapColor(MapColor.WOOD).noCollision(), BlockStateProperties.ROTATION_16) { });
    public static final Block RED_BANNER = register("red_banner", new AbstractBannerBlock(
            Properties.of().mapColor(MapColor.WOOD).noCollision(), BlockStateProperties.ROTATION_16) { });
    public static final Block WHITE_WALL_BANNER = register("white_wall_banner", new AbstractBannerBlock(
            Properties.of().mapColor(MapColor.WOOD).noCollision(), BlockStateProperties.HORIZONTAL_FACING) { });
    public static final Block DECORATED_POT = register("decorated_pot",
            new DecoratedPotBlock(Properties.of().mapColor(MapColor.TERRACOTTA_RED).noOcclusion()));
    public static final Block SKELETON_SKULL = register("skeleton_skull", new AbstractSkullBlock(
            Properties.of().noOcclusion(), BlockStateProperties.ROTATION_16, BlockStateProperties.POWERED) { });
    public static final Block PLAYER_HEAD = register("player_head", new AbstractSkullBlock(
            Properties.of().noOcclusion(), BlockStateProperties.ROTATION_16, BlockStateProperties.POWERED) { });

    static {
        registerTransformers();
    }

    private Blocks() {
    }

    private static Block slab(MapColor color) {
        Block slab = new Block(Properties.of().mapColor(color), BlockStateProperties.SLAB_TYPE, BlockStateProperties.WATERLOGGED);
        slab.registerDefaultState(slab.defaultBlockState().setValue(BlockStateProperties.SLAB_TYPE, SlabType.BOTTOM));
        return slab;
    }

    private static Block register(String id, Block block) {
        return Registry.register(BuiltInRegistries.BLOCK, Identifier.withDefaultNamespace(id), block);
    }

    /**
     * The game's tool transformers for these blocks: the shovel makes paths, the hoe tills (coarse and
     * rooted dirt to dirt), the axe strips logs and wood, keeping their axis.
     */
    private static void registerTransformers() {
        Registry.register(BuiltInRegistries.BLOCK_TRANSFORMER, BlockTransformers.SHOVEL.identifier(), transformer(List.of(
                rule(BlockPredicate.matchingBlocks(GRASS_BLOCK, DIRT, PODZOL, COARSE_DIRT, MYCELIUM, ROOTED_DIRT),
                        BlockStateProvider.simple(DIRT_PATH)))));
        Registry.register(BuiltInRegistries.BLOCK_TRANSFORMER, BlockTransformers.HOE.identifier(), transformer(List.of(
                rule(BlockPredicate.matchingBlocks(GRASS_BLOCK, DIRT_PATH, DIRT), BlockStateProvider.simple(FARMLAND)),
                rule(BlockPredicate.matchingBlocks(COARSE_DIRT, ROOTED_DIRT), BlockStateProvider.simple(DIRT)))));
        List<RuleBasedStateProvider.Rule> strip = new ArrayList<>();
        Block[][] pairs = {
                {OAK_LOG, STRIPPED_OAK_LOG}, {SPRUCE_LOG, STRIPPED_SPRUCE_LOG}, {BIRCH_LOG, STRIPPED_BIRCH_LOG},
                {OAK_WOOD, STRIPPED_OAK_WOOD}, {SPRUCE_WOOD, STRIPPED_SPRUCE_WOOD}};
        for (Block[] pair : pairs) {
            strip.add(rule(BlockPredicate.matchingBlocks(pair[0]),
                    new CopyPropertiesProvider(Holder.direct(BlockStateProvider.simple(pair[1])))));
        }
        Registry.register(BuiltInRegistries.BLOCK_TRANSFORMER, BlockTransformers.AXE.identifier(), transformer(strip));
    }

    private static RuleBasedStateProvider.Rule rule(BlockPredicate ifTrue, BlockStateProvider then) {
        return new RuleBasedStateProvider.Rule(ifTrue, Holder.direct(then));
    }

    private static BlockTransformer transformer(List<RuleBasedStateProvider.Rule> rules) {
        return new BlockTransformer(List.of(new BlockTransformer.Transform(
                Holder.direct(new RuleBasedStateProvider(null, rules)))));
    }
}
