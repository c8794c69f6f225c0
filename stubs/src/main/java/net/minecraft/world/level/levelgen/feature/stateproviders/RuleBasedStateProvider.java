// Stand-in for Minecraft's RuleBasedStateProvider: the first rule whose predicate matches gives the state.
package net.minecraft.world.level.levelgen.feature.stateproviders;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.world.level.levelgen.blockpredicates.BlockPredicate;

import org.jetbrains.annotations.Nullable;

public class RuleBasedStateProvider extends BlockStateProvider {
    /**
     * Never read here; in Minecraft it is used when no rule matches.
     */
    @Nullable
    private final BlockStateProvider fallback;
    private final List<Rule> rules;

    public RuleBasedStateProvider(@Nullable BlockStateProvider fallback, List<Rule> rules) {
        this.fallback = fallback;
        this.rules = List.copyOf(rules);
    }

    public List<Rule> rules() {
        return this.rules;
    }

    public record Rule(BlockPredicate ifTrue, Holder<BlockStateProvider> then) {
    }
}
