// Stand-in for Minecraft's MutableComponent: a literal or translatable text with a style and siblings.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

public class MutableComponent implements Component {
    private final String literal;
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(String literal, String key, Object[] args) {
        this.literal = literal;
        this.key = key;
        this.args = args;
    }

    public MutableComponent append(Component sibling) {
        this.siblings.add(sibling);
        return this;
    }

    public MutableComponent withStyle(UnaryOperator<Style> op) {
        this.style = op.apply(this.style);
        return this;
    }

    public MutableComponent withStyle(ChatFormatting formatting) {
        this.style = this.style.applyFormat(formatting);
        return this;
    }

    @Override
    public List<Component> getSiblings() {
        return this.siblings;
    }

    @Override
    public String getContentsString() {
        if (this.key == null) {
            return this.literal;
        }
        Language language = Language.getInstance();
        if (!language.has(this.key)) {
            return this.key;
        }
        return Language.format(language.getOrDefault(this.key), this.args);
    }

    @Override
    public String toString() {
        // Gives the rendered text here; Minecraft's toString spells out contents, style and
        // siblings instead.
        return this.getString();
    }
}
