// Stand-in for Minecraft's BlockPredicate: only the matching_blocks form, encodable to its JSON shape.
package net.minecraft.world.level.levelgen.blockpredicates;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.Block;

public interface BlockPredicate {
    /** Encodes as {"type": "minecraft:matching_blocks", "blocks": [ids...]} (zero offset left out). */
    Codec<BlockPredicate> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, BlockPredicate input) {
            // Minecraft's codec dispatches on every predicate type; this stub encodes only
            // matching_blocks and gives an error for anything else.
            if (!(input instanceof MatchingBlocks matching)) {
                return DataResult.error(() -> "Unknown block predicate " + input);
            }
            List<T> ids = new ArrayList<>();
            for (Block block : matching.blocks()) {
                ids.add(ops.createString(String.valueOf(BuiltInRegistries.BLOCK.getKey(block))));
            }
            Map<String, T> map = new LinkedHashMap<>();
            map.put("type", ops.createString("minecraft:matching_blocks"));
            map.put("blocks", ops.createList(ids));
            return DataResult.success(ops.createMap(map));
        }
    };

    static BlockPredicate matchingBlocks(Block... blocks) {
        return new MatchingBlocks(List.of(blocks));
    }

    static BlockPredicate matchingBlocks(List<Block> blocks) {
        return new MatchingBlocks(blocks);
    }

    record MatchingBlocks(List<Block> blocks) implements BlockPredicate {
        public MatchingBlocks {
            blocks = List.copyOf(blocks);
        }
    }
}
