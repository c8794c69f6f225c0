/*
 * Gives client-only code read access to the static map in AxeItem from each block to its stripped
 * block.
 */
package com.meldario.layerlist.mixin.easyplace;

import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.level.block.Block;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * @mixin
 * <p>
 * 访问器，用以访问 {@link AxeItem} 中定义的静态字段 {@link AxeItem#STRIPPABLES}。
 */
@Mixin(AxeItem.class)
@Environment(EnvType.CLIENT)
public interface IMixinAxeItem {
    @Accessor("STRIPPABLES")
    static Map<Block, Block> layerlist$strippables() {
        // Mixin swaps in the real getter when it applies the accessor, so this throw runs only if
        // that never happened.
        throw new AssertionError();
    }
}
