// Stand-in for Minecraft's CreativeModeInventoryScreen: shown over the player's inventory slots.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

public class CreativeModeInventoryScreen extends AbstractContainerScreen<AbstractContainerMenu> {
    public CreativeModeInventoryScreen(Player player) {
        super(new PlayerSlotsMenu(player.getInventory(), 54), player.getInventory(), Component.empty());
        this.imageWidth = 195;
        this.imageHeight = 136;
    }
}
