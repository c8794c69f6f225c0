// Stand-in for Minecraft's StateDefinition: the properties of an owner and every interned state it has.
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.level.block.state.properties.Property;

public final class StateDefinition<O, S> {
    private final O owner;
    private final Map<String, Property<?>> propertiesByName;
    private final List<S> states;
    private final Map<Map<Property<?>, Comparable<?>>, S> statesByValues;

    private StateDefinition(O owner, Map<String, Property<?>> propertiesByName, List<S> states,
                            Map<Map<Property<?>, Comparable<?>>, S> statesByValues) {
        this.owner = owner;
        this.propertiesByName = propertiesByName;
        this.states = states;
        this.statesByValues = statesByValues;
    }

    public Collection<Property<?>> getProperties() {
        return Collections.unmodifiableCollection(this.propertiesByName.values());
    }

    public List<S> getPossibleStates() {
        return this.states;
    }

    public S any() {
        return this.states.getFirst();
    }

    /** The interned state holding exactly these values (stand-in lookup used by setValue). */
    S getState(Map<Property<?>, Comparable<?>> values) {
        return this.statesByValues.get(values);
    }

    @FunctionalInterface
    public interface Factory<O, S> {
        S create(O owner, Map<Property<?>, Comparable<?>> values);
    }

    public static class Builder<O, S> {
        private final O owner;
        private final Map<String, Property<?>> properties = new LinkedHashMap<>();

        public Builder(O owner) {
            this.owner = owner;
        }

        public Builder<O, S> add(Property<?>... properties) {
            for (Property<?> property : properties) {
                // Minecraft's builder also rejects names other than lower-case letters, digits and
                // underscores, and properties with under two values; this stub checks only for
                // duplicates.
                if (this.properties.containsKey(property.getName())) {
                    throw new IllegalArgumentException(this.owner + " has duplicate property " + property.getName());
                }
                this.properties.put(property.getName(), property);
            }
            return this;
        }

        public StateDefinition<O, S> create(Factory<O, S> factory) {
            List<Map<Property<?>, Comparable<?>>> combos = new ArrayList<>();
            combos.add(new LinkedHashMap<>());
            // Properties stay in the order they were added, unlike Minecraft, which sorts them by
            // name, so getProperties and getPossibleStates can come out in a different order.
            for (Property<?> property : this.properties.values()) {
                List<Map<Property<?>, Comparable<?>>> next = new ArrayList<>();
                for (Map<Property<?>, Comparable<?>> combo : combos) {
                    for (Comparable<?> value : property.getPossibleValues()) {
                        Map<Property<?>, Comparable<?>> copy = new LinkedHashMap<>(combo);
                        copy.put(property, value);
                        next.add(copy);
                    }
                }
                combos = next;
            }
            List<S> states = new ArrayList<>();
            Map<Map<Property<?>, Comparable<?>>, S> byValues = new HashMap<>();
            for (Map<Property<?>, Comparable<?>> combo : combos) {
                Map<Property<?>, Comparable<?>> values = Collections.unmodifiableMap(combo);
                S state = factory.create(this.owner, values);
                states.add(state);
                byValues.put(values, state);
            }
            return new StateDefinition<>(this.owner, Collections.unmodifiableMap(new LinkedHashMap<>(this.properties)),
                    List.copyOf(states), byValues);
        }
    }
}
