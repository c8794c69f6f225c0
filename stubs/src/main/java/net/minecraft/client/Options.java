// Stand-in for Minecraft's Options: the vanilla key mappings.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

public class Options {
    public final KeyMapping keyAttack = new KeyMapping("key.attack", InputConstants.Type.MOUSE, InputConstants.MOUSE_BUTTON_LEFT);
    public final KeyMapping keyUse = new KeyMapping("key.use", InputConstants.Type.MOUSE, InputConstants.MOUSE_BUTTON_RIGHT);
    /**
     * These are fixed default bindings and nothing is read from options.txt, unlike Minecraft's
     * Options, which loads the saved keys when it is built.
     */
    public final KeyMapping[] keyMappings = {
        keyAttack,
        keyUse,
        new KeyMapping("key.pickItem", InputConstants.Type.MOUSE, InputConstants.MOUSE_BUTTON_MIDDLE),
        new KeyMapping("key.forward", InputConstants.Type.KEYSYM, InputConstants.KEY_W),
        new KeyMapping("key.left", InputConstants.Type.KEYSYM, InputConstants.KEY_A),
        new KeyMapping("key.back", InputConstants.Type.KEYSYM, InputConstants.KEY_S),
        new KeyMapping("key.right", InputConstants.Type.KEYSYM, InputConstants.KEY_D),
        new KeyMapping("key.jump", InputConstants.Type.KEYSYM, InputConstants.KEY_SPACE),
        new KeyMapping("key.sneak", InputConstants.Type.KEYSYM, InputConstants.KEY_LSHIFT),
        new KeyMapping("key.sprint", InputConstants.Type.KEYSYM, InputConstants.KEY_LCONTROL),
        new KeyMapping("key.inventory", InputConstants.Type.KEYSYM, InputConstants.KEY_E),
        new KeyMapping("key.drop", InputConstants.Type.KEYSYM, InputConstants.KEY_Q),
        new KeyMapping("key.chat", InputConstants.Type.KEYSYM, InputConstants.KEY_T),
        new KeyMapping("key.playerlist", InputConstants.Type.KEYSYM, InputConstants.KEY_TAB),
        new KeyMapping("key.command", InputConstants.Type.KEYSYM, 47),
        new KeyMapping("key.screenshot", InputConstants.Type.KEYSYM, InputConstants.KEY_F2),
        new KeyMapping("key.togglePerspective", InputConstants.Type.KEYSYM, InputConstants.KEY_F5),
        new KeyMapping("key.fullscreen", InputConstants.Type.KEYSYM, InputConstants.KEY_F11),
        new KeyMapping("key.swapOffhand", InputConstants.Type.KEYSYM, InputConstants.KEY_F),
        new KeyMapping("key.advancements", InputConstants.Type.KEYSYM, InputConstants.KEY_L)
    };
}
