// Stand-in for Minecraft's MenuProvider: what a block hands out when using it opens a menu.
package net.minecraft.world;

import net.minecraft.network.chat.Component;

/**
 * Minecraft's also builds the menu itself.
 */
public interface MenuProvider {
    Component getDisplayName();
}
