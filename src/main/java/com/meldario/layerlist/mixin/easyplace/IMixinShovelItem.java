/*
 * Gives client-only code read access to the static map in ShovelItem from a block to the state it
 * flattens into.
 */
package com.meldario.layerlist.mixin.easyplace;

import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.world.item.ShovelItem;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * @mixin
 * <p>
 * IMixinShovelItem
 * 访问器，用以访问 {@link ShovelItem} 中定义的静态字段 {@link ShovelItem#FLATTENABLES}。
 */
@Mixin(ShovelItem.class)
@Environment(EnvType.CLIENT)
public interface IMixinShovelItem {
    @Accessor("FLATTENABLES")
    static Map<Block, BlockState> layerlist$flattenables() {
        // Mixin replaces this body with a read of the static field once the accessor is applied.
        throw new AssertionError();
    }
}
