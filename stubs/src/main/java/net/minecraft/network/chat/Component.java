// Stand-in for Minecraft's Component: only what layerlist calls.
package net.minecraft.network.chat;

import java.util.List;

public interface Component {
    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, new Object[0]);
    }

    static MutableComponent translatable(String key) {
        return new MutableComponent(null, key, new Object[0]);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, args);
    }

    static MutableComponent empty() {
        return literal("");
    }

    List<Component> getSiblings();

    // This component's own text, without its siblings.
    String getContentsString();

    default String getString() {
        StringBuilder sb = new StringBuilder(this.getContentsString());
        for (Component sibling : this.getSiblings()) {
            sb.append(sibling.getString());
        }
        return sb.toString();
    }
}
