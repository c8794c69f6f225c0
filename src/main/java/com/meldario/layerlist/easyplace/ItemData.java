/*
 * Builds and compares the item a block needs when its block entity holds item data: banner
 * patterns, decorated-pot decorations or a head's owner profile. matters picks out those blocks.
 * required reads the block entity at the position and copies its data onto a fresh item. same
 * compares two stacks by item and by exactly those three components, so a result of required can
 * be matched against an inventory stack.
 */
package com.meldario.layerlist.easyplace;

import java.util.Objects;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ResolvableProfile;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.AbstractBannerBlock;
import net.minecraft.world.level.block.AbstractSkullBlock;
import net.minecraft.world.level.block.DecoratedPotBlock;
import net.minecraft.world.level.block.entity.BannerBlockEntity;
import net.minecraft.world.level.block.entity.BannerPatternLayers;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.DecoratedPotBlockEntity;
import net.minecraft.world.level.block.entity.PotDecorations;
import net.minecraft.world.level.block.entity.SkullBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Blocks whose item must carry data from the block entity: banners with their patterns, decorated
 * pots with their sherds and heads with their profile. The same three components make up
 * {@code DataItems.Key}.
 */
@Environment(EnvType.CLIENT)
public final class ItemData {
    private ItemData() {
    }

    /** Whether the item that places this block can carry block-entity data. */
    public static boolean matters(BlockState state) {
        return state.getBlock() instanceof AbstractBannerBlock
            || state.getBlock() instanceof DecoratedPotBlock
            || state.getBlock() instanceof AbstractSkullBlock;
    }

    /** {@link #required} for blocks whose item data matters, {@code null} for all others. */
    @Nullable
    public static ItemStack requiredIfMatters(Level level, BlockPos pos, BlockState state) {
        // Lets callers skip the block-entity lookup for every ordinary block.
        return matters(state) ? required(level, pos, state) : null;
    }

    /**
     * The single item that places this block, with the patterns, sherds or profile its block
     * entity at {@code pos} holds. Without a block entity the plain item is returned; a block
     * without an item (fire, air) gives {@code null}.
     */
    @Nullable
    public static ItemStack required(Level level, BlockPos pos, BlockState state) {
        final Item item = state.getBlock().asItem();
        // A block with no item form reports air, which cannot be placed from an inventory.
        if (item == Items.AIR) {
            return null;
        }
        final ItemStack stack = new ItemStack(item);
        // The entity's type, not the state, decides which component is copied; with no entity at
        // pos the plain item is returned.
        final BlockEntity entity = level.getBlockEntity(pos);
        if (entity instanceof BannerBlockEntity banner) {
            // Empty layers are left off, so a plain banner equals the plain item.
            if (!banner.getPatterns().layers().isEmpty()) {
                stack.set(DataComponents.BANNER_PATTERNS, banner.getPatterns());
            }
        } else if (entity instanceof DecoratedPotBlockEntity pot) {
            // An undecorated pot stays a plain item, just as a banner without layers does.
            if (!pot.getDecorations().equals(PotDecorations.EMPTY)) {
                stack.set(DataComponents.POT_DECORATIONS, pot.getDecorations());
            }
        } else if (entity instanceof SkullBlockEntity skull) {
            final ResolvableProfile profile = skull.getOwnerProfile();
            // A head without an owner carries no profile, so it matches a plain head item.
            if (profile != null) {
                stack.set(DataComponents.PROFILE, profile);
            }
        }
        return stack;
    }

    /**
     * Same item with the same patterns, sherds and profile. Counts and other components (a custom
     * name, for example) are not compared. A {@code null} stack matches nothing.
     */
    public static boolean same(@Nullable ItemStack a, @Nullable ItemStack b) {
        // Different items never match, whatever their components.
        if (a == null || b == null || a.getItem() != b.getItem()) {
            return false;
        }
        // Missing components read as the empty values, so "no patterns" equals "empty patterns".
        return a.getOrDefault(DataComponents.BANNER_PATTERNS, BannerPatternLayers.EMPTY)
                .equals(b.getOrDefault(DataComponents.BANNER_PATTERNS, BannerPatternLayers.EMPTY))
            && a.getOrDefault(DataComponents.POT_DECORATIONS, PotDecorations.EMPTY)
                .equals(b.getOrDefault(DataComponents.POT_DECORATIONS, PotDecorations.EMPTY))
            && Objects.equals(a.get(DataComponents.PROFILE), b.get(DataComponents.PROFILE));
    }
}
