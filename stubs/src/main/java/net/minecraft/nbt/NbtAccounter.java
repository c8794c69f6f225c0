// Stand-in for Minecraft's NbtAccounter: a read-size limit.
package net.minecraft.nbt;

public final class NbtAccounter {
    /**
     * Stored but never charged against here, unlike Minecraft's accounter.
     */
    private final long quota;

    private NbtAccounter(long quota) {
        this.quota = quota;
    }

    public static NbtAccounter unlimitedHeap() {
        return new NbtAccounter(Long.MAX_VALUE);
    }
}
