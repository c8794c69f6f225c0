// Stand-in for Litematica's MaterialListUtils: builds material list entries from block state counts.
package fi.dy.masa.litematica.materials;

import it.unimi.dsi.fastutil.objects.Object2IntOpenHashMap;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import org.jetbrains.annotations.Nullable;

public class MaterialListUtils {
    /**
     * One entry per required item: the counts of all states needing that item are summed, and the
     * available count is how many of the item the player's inventory holds. Returns a new mutable list.
     */
    public static List<MaterialListEntry> getMaterialList(Object2IntOpenHashMap<BlockState> countsTotal,
                                                          Object2IntOpenHashMap<BlockState> countsMissing,
                                                          Object2IntOpenHashMap<BlockState> countsMismatch,
                                                          @Nullable Player player) {
        Map<Item, int[]> byItem = new LinkedHashMap<>();
        Map<Item, ItemStack> stacks = new LinkedHashMap<>();
        MaterialCache cache = MaterialCache.getInstance();
        for (BlockState state : countsTotal.keySet()) {
            ItemStack stack = cache.getRequiredBuildItemForState(state);
            if (stack.isEmpty()) {
                continue;
            }
            Item item = stack.getItem();
            int per = stack.getCount();
            int[] counts = byItem.computeIfAbsent(item, k -> new int[3]);
            stacks.putIfAbsent(item, stack);
            counts[0] += countsTotal.getInt(state) * per;
            counts[1] += countsMissing.getInt(state) * per;
            counts[2] += countsMismatch.getInt(state) * per;
        }
        List<MaterialListEntry> list = new ArrayList<>();
        for (Map.Entry<Item, int[]> e : byItem.entrySet()) {
            int[] c = e.getValue();
            list.add(new MaterialListEntry(stacks.get(e.getKey()).copy(), c[0], c[1], c[2], countInInventory(player, e.getKey())));
        }
        return list;
    }

    private static int countInInventory(@Nullable Player player, Item item) {
        if (player == null) {
            return 0;
        }
        Inventory inventory = player.getInventory();
        int count = 0;
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            ItemStack stack = inventory.getItem(slot);
            if (stack.getItem() == item) {
                count += stack.getCount();
            }
        }
        return count;
    }
}
