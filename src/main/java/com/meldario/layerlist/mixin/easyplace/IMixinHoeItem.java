/*
 * Gives client-only code read access to the static map in HoeItem from a block to a pair of a test
 * and an action, both on the use context.
 */
package com.meldario.layerlist.mixin.easyplace;

import com.mojang.datafixers.util.Pair;

import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.world.item.HoeItem;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Block;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * @mixin
 * <p>
 * 访问器，用以访问 {@link HoeItem} 中定义的静态字段 {@link HoeItem#TILLABLES}。
 */
@Mixin(HoeItem.class)
@Environment(EnvType.CLIENT)
public interface IMixinHoeItem {
    /**
     * The field is named here because the method name, with its layerlist$ prefix, does not match
     * it.
     */
    @Accessor("TILLABLES")
    static Map<Block, Pair<Predicate<UseOnContext>, Consumer<UseOnContext>>> layerlist$tillables() {
        throw new AssertionError();
    }
}
