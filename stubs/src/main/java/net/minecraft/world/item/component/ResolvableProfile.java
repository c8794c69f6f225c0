// Stand-in for Minecraft's ResolvableProfile (a head's owner): a name and/or id, compared by value.
package net.minecraft.world.item.component;

import java.util.Optional;
import java.util.UUID;

public record ResolvableProfile(Optional<String> name, Optional<UUID> id) {
    public static ResolvableProfile createUnresolved(String name) {
        return new ResolvableProfile(Optional.of(name), Optional.empty());
    }

    public static ResolvableProfile createUnresolved(UUID id) {
        return new ResolvableProfile(Optional.empty(), Optional.of(id));
    }
}
