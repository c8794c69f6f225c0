// Stand-in for Minecraft's Fluid: a fluid kind; a source and its flowing form are the same kind.
package net.minecraft.world.level.material;

public class Fluid {
    private final String kind;

    public Fluid(String kind) {
        this.kind = kind;
    }

    public boolean isSame(Fluid other) {
        return other != null && this.kind.equals(other.kind);
    }

    @Override
    public String toString() {
        return "Fluid{" + this.kind + "}";
    }
}
