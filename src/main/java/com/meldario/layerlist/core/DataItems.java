/*
 * Builds item identities and short labels that tell stacks apart by banner pattern layers, pot
 * decorations and head profile, and turns per-identity counts into Litematica material list
 * entries. Key captures an item plus those three components and a one-count sample stack, so it
 * can serve as a hash map key. entries walks the keys of the total map, reads the missing and
 * mismatch counts for each key, and calls available to sum the matching stacks in the player's
 * inventory. hasData and label read the same three components straight from a stack.
 */
package com.meldario.layerlist.core;

import com.meldario.layerlist.easyplace.ItemData;

import fi.dy.masa.litematica.materials.MaterialListEntry;

import it.unimi.dsi.fastutil.objects.Object2IntOpenHashMap;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ResolvableProfile;
import net.minecraft.world.level.block.entity.BannerPatternLayers;
import net.minecraft.world.level.block.entity.PotDecorations;

import org.jetbrains.annotations.Nullable;

/** Item identities and labels that take banner patterns, pot sherds and head profiles into account. */
@Environment(EnvType.CLIENT)
public final class DataItems {

    private DataItems() {
    }

    /** Hashable identity of an item plus its readable data components. */
    public static final class Key {
        private final Item item;
        private final BannerPatternLayers patterns;
        private final PotDecorations decorations;
        @Nullable private final ResolvableProfile profile;
        /**
         * A one-count copy of the stack the key was built from; entries and available use it as
         * the representative stack for every stack that maps to this key.
         */
        private final ItemStack sample;

        public Key(ItemStack stack) {
            this.item = stack.getItem();
            // Absent components fall back to the EMPTY constants, so equals and hashCode never
            // meet null here; only profile can be null.
            this.patterns = stack.getOrDefault(DataComponents.BANNER_PATTERNS,
                    BannerPatternLayers.EMPTY);
            this.decorations = stack.getOrDefault(DataComponents.POT_DECORATIONS,
                    PotDecorations.EMPTY);
            this.profile = stack.get(DataComponents.PROFILE);
            this.sample = stack.copyWithCount(1);
        }

        public ItemStack sample() {
            return this.sample;
        }

        @Override
        public boolean equals(Object object) {
            // Only the item and the three components are compared, so stacks that differ just in
            // count, the sample or other components give equal keys; the item is compared by
            // reference.
            return object instanceof Key other
                    && other.item == this.item
                    && other.patterns.equals(this.patterns)
                    && other.decorations.equals(this.decorations)
                    && Objects.equals(other.profile, this.profile);
        }

        @Override
        public int hashCode() {
            // Hashes exactly the four fields that equals compares, which keeps equal keys in the
            // same bucket.
            return Objects.hash(this.item, this.patterns, this.decorations, this.profile);
        }
    }

    /**
     * True when the stack has at least one banner layer, pot decorations other than EMPTY, or any
     * profile at all.
     */
    public static boolean hasData(ItemStack stack) {
        return !stack.getOrDefault(DataComponents.BANNER_PATTERNS, BannerPatternLayers.EMPTY)
                .layers().isEmpty()
                || !stack.getOrDefault(DataComponents.POT_DECORATIONS, PotDecorations.EMPTY)
                .equals(PotDecorations.EMPTY)
                || stack.get(DataComponents.PROFILE) != null;
    }

    /**
     * Appends up to two details after the hover name: first one translated name per banner layer
     * (pattern key plus "." plus colour), then the sherd names. For example, three layers and one
     * sherd give four details, so the label shows the first two layers followed by " +2".
     */
    public static String label(ItemStack stack) {
        String name = stack.getHoverName().getString();
        List<String> details = new ArrayList<>();
        BannerPatternLayers layers = stack.getOrDefault(DataComponents.BANNER_PATTERNS,
                BannerPatternLayers.EMPTY);
        for (BannerPatternLayers.Layer layer : layers.layers()) {
            details.add(Component.translatable(layer.pattern().value().translationKey()
                    + "." + layer.color().getName()).getString());
        }
        PotDecorations decorations = stack.getOrDefault(DataComponents.POT_DECORATIONS,
                PotDecorations.EMPTY);
        // The LinkedHashSet keeps one name per sherd type in back, left, right, front order, and
        // brick sides are left out, so a pot with the same sherd on two sides lists it once.
        Set<String> sherds = new LinkedHashSet<>();
        for (Optional<ItemStackTemplate> side : List.of(decorations.back(), decorations.left(),
                decorations.right(), decorations.front())) {
            side.ifPresent(template -> {
                Item sherd = template.item().value();
                if (sherd != Items.BRICK) {
                    sherds.add(sherd.getDefaultInstance().getHoverName().getString());
                }
            });
        }
        details.addAll(sherds);
        if (details.isEmpty()) {
            return name;
        }
        String shown = String.join(", ", details.subList(0, Math.min(2, details.size())));
        if (details.size() > 2) {
            shown += " +" + (details.size() - 2);
        }
        return name + " \u00b7 " + shown;
    }

    /**
     * Adds the counts of every inventory slot that ItemData.same accepts against the required
     * stack; with no player the result is 0.
     */
    public static int available(@Nullable LocalPlayer player, ItemStack required) {
        if (player == null) {
            return 0;
        }
        Inventory inventory = player.getInventory();
        int count = 0;
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            ItemStack stack = inventory.getItem(slot);
            if (ItemData.same(stack, required)) {
                count += stack.getCount();
            }
        }
        return count;
    }

    public static List<MaterialListEntry> entries(Object2IntOpenHashMap<Key> total,
                                                   Object2IntOpenHashMap<Key> missing,
                                                   Object2IntOpenHashMap<Key> mismatch,
                                                   @Nullable LocalPlayer player) {
        List<MaterialListEntry> out = new ArrayList<>();
        // Builds one entry per key of total. A key missing from the missing or mismatch map reads
        // as that map's default return value, and available rescans the whole inventory for each
        // key.
        for (Key key : total.keySet()) {
            out.add(new MaterialListEntry(key.sample().copy(),
                    total.getInt(key),
                    missing.getInt(key),
                    mismatch.getInt(key),
                    available(player, key.sample())));
        }
        return out;
    }
}
