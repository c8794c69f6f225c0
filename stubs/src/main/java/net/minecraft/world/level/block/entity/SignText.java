// Stand-in for Minecraft's SignText: the four lines of one sign side (immutable).
package net.minecraft.world.level.block.entity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public final class SignText {
    private final List<Component> messages;

    public SignText() {
        this(List.of(Component.empty(), Component.empty(), Component.empty(), Component.empty()));
    }

    public SignText(List<Component> messages) {
        this.messages = List.copyOf(messages);
    }

    /**
     * The filtered flag is ignored here; Minecraft's SignText then returns its separate filtered
     * lines.
     */
    public List<Component> getMessages(boolean filtered) {
        return this.messages;
    }

    public Component getMessage(int line, boolean filtered) {
        return this.messages.get(line);
    }

    public SignText setMessage(int line, Component message) {
        List<Component> next = new ArrayList<>(this.messages);
        next.set(line, message);
        return new SignText(next);
    }
}
