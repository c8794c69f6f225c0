package com.meldario.layerlist.easyplace;

import com.meldario.layerlist.config.LayerListConfigs;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;

import org.jetbrains.annotations.Nullable;

/**
 * Stripped logs for Easy Place. With {@link LayerListConfigs#EP_STRIP_LOGS} on, a stripped block in
 * the schematic may be made by placing its plain block and then stripping it with an axe.
 */
@Environment(EnvType.CLIENT)
public final class Stripping {

    /** Any item in the {@code ItemTags.AXES} tag. */
    public static final Predicate<ItemStack> AXE = stack -> stack.is(ItemTags.AXES);

    /**
     * Filled on first use and null until then. A failed build is cached as an empty map, so it is
     * not retried.
     */
    @Nullable
    private static Map<Block, Block> plainByStripped;

    private Stripping() {
    }

    public static boolean enabled() {
        return LayerListConfigs.EP_STRIP_LOGS.getBooleanValue();
    }

    /** The plain block a stripped variant is stripped from, or null. */
    @Nullable
    public static Block plainFor(BlockState stripped) {
        return plainByStripped().get(stripped.getBlock());
    }

    /**
     * Is {@code world} the plain block of {@code schematic}'s stripped variant, waiting to be stripped?
     * Axis must match when both have one.
     */
    public static boolean needsStrip(BlockState schematic, BlockState world) {
        if (!enabled()) {
            return false;
        }
        Block plain = plainFor(schematic);
        // A plain block on the wrong axis does not count as waiting to be stripped.
        return plain != null && world.is(plain) && sameAxis(schematic, world);
    }

    /**
     * The plain block to place instead, when the stripped one isn't in the inventory but the plain one
     * and an axe are. Null otherwise.
     */
    @Nullable
    public static ItemStack substitute(Player player, BlockState schematic) {
        if (!enabled()) {
            return null;
        }
        Block plain = plainFor(schematic);
        if (plain == null) {
            return null;
        }
        Item strippedItem = schematic.getBlock().asItem();
        Item plainItem = plain.asItem();
        // There is no substitute when the plain block has no item. There is also none when the
        // stripped item is held; a stripped block with no item of its own never counts as held.
        if (plainItem == Items.AIR || (strippedItem != Items.AIR && Hands.has(player, stack -> stack.is(strippedItem)))) {
            return null;
        }
        // Both the plain block and an axe must be in the inventory. Either one alone gives null.
        return Hands.has(player, stack -> stack.is(plainItem)) && Hands.has(player, AXE) ? new ItemStack(plainItem) : null;
    }

    /**
     * The state to place for {@code stack}: the plain block with the schematic's properties when
     * {@code stack} is the plain block, otherwise the schematic state.
     */
    public static BlockState placeInstead(BlockState schematic, ItemStack stack) {
        if (!enabled()) {
            return schematic;
        }
        Block plain = plainFor(schematic);
        // The plain block takes over the schematic's shared properties, such as its axis, so
        // stripping it later keeps that orientation.
        return plain != null && stack.getItem() == plain.asItem() ? plain.withPropertiesOf(schematic) : schematic;
    }

    private static boolean sameAxis(BlockState schematic, BlockState world) {
        if (schematic.hasProperty(BlockStateProperties.AXIS) && world.hasProperty(BlockStateProperties.AXIS)) {
            return schematic.getValue(BlockStateProperties.AXIS) == world.getValue(BlockStateProperties.AXIS);
        }
        // When either state lacks an axis, the axis is not compared and the check passes.
        return true;
    }

    /** Stripped variant → plain block, built once from {@link ToolTables#strippables()}. */
    private static Map<Block, Block> plainByStripped() {
        Map<Block, Block> cached = plainByStripped;
        if (cached != null) {
            return cached;
        }
        Map<Block, Block> result = new HashMap<>();
        try {
            for (Map.Entry<Block, Block> e : ToolTables.strippables().entrySet()) {
                // strippables map plain → stripped; invert, keeping the first plain for each stripped.
                result.putIfAbsent(e.getValue(), e.getKey());
            }
        } catch (RuntimeException | LinkageError e) {
            // A failure partway through empties the map rather than keeping a partial inversion.
            result.clear();
        }
        return (plainByStripped = result);
    }
}
