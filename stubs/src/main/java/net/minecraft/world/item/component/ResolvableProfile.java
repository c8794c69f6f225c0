// Stand-in for Minecraft's ResolvableProfile (a head's owner): a name and/or id, compared by value.
package net.minecraft.world.item.component;

import java.util.Optional;
import java.util.UUID;

public record ResolvableProfile(Optional<String> name, Optional<UUID> id) {
}
