// Stand-in for Minecraft's BundleItem: layerlist only tests for it with instanceof.
package net.minecraft.world.item;

public class BundleItem extends Item {
    public BundleItem(Properties properties) {
        super(properties);
    }
}
