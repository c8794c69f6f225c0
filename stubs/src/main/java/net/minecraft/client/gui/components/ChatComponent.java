// Stand-in for Minecraft's ChatComponent: keeps the chat messages shown to the player.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.network.chat.Component;

public class ChatComponent {
    private final List<Component> messages = new ArrayList<>();

    public void addMessage(Component message) {
        // The list grows without limit, unlike Minecraft's chat, which drops the oldest lines past
        // its 100-message history.
        this.messages.add(message);
    }

    // Host side: every message added, oldest first.
    public List<Component> messages() {
        return Collections.unmodifiableList(this.messages);
    }
}
