// Stand-in for Fabric API's LevelRenderEvents: only BEFORE_GIZMOS.
package net.fabricmc.fabric.api.client.rendering.v1.level;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;

public final class LevelRenderEvents {
    private LevelRenderEvents() {
    }

    public static final Event<BeforeGizmos> BEFORE_GIZMOS = EventFactory.createArrayBacked(BeforeGizmos.class,
            callbacks -> context -> {
                for (BeforeGizmos callback : callbacks) {
                    callback.beforeGizmos(context);
                }
            });

    @FunctionalInterface
    public interface BeforeGizmos {
        void beforeGizmos(LevelRenderContext context);
    }
}
