// Stand-in for Minecraft's block state Property: a named, finite set of values.
package net.minecraft.world.level.block.state.properties;

import java.util.List;
import java.util.Optional;

public abstract class Property<T extends Comparable<T>> {
    private final String name;
    private final Class<T> clazz;

    protected Property(String name, Class<T> clazz) {
        this.name = name;
        this.clazz = clazz;
    }

    public String getName() {
        return this.name;
    }

    public Class<T> getValueClass() {
        return this.clazz;
    }

    public abstract List<T> getPossibleValues();

    public abstract String getName(T value);

    public abstract Optional<T> getValue(String name);

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        return o instanceof Property<?> p && this.clazz == p.clazz && this.name.equals(p.name)
                && this.getPossibleValues().equals(p.getPossibleValues());
    }

    @Override
    public int hashCode() {
        return 31 * (31 * this.clazz.hashCode() + this.name.hashCode()) + this.getPossibleValues().hashCode();
    }

    @Override
    public String toString() {
        return "Property{name=" + this.name + ", clazz=" + this.clazz.getSimpleName() + ", values=" + this.getPossibleValues() + "}";
    }
}
