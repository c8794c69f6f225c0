// Stand-in for Minecraft's BlockItem: the item that places a block.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Properties properties) {
        super(properties);
        this.block = block;
    }

    public Block getBlock() {
        return this.block;
    }

    @Override
    public String getDescriptionId() {
        Identifier id = BuiltInRegistries.BLOCK.getKey(this.block);
        return "block." + id.getNamespace() + "." + id.getPath().replace('/', '.');
    }
}
