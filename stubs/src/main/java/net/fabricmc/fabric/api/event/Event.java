// Stand-in for Fabric API's Event: keeps listeners in registration order; invoker() calls them all.
package net.fabricmc.fabric.api.event;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Objects;
import java.util.function.Function;

public class Event<T> {
    private final Class<? super T> type;
    private final Function<T[], T> combiner;
    private T[] handlers;
    protected volatile T invoker;

    @SuppressWarnings("unchecked")
    public Event(Class<? super T> type, Function<T[], T> combiner) {
        this.type = type;
        this.combiner = combiner;
        this.handlers = (T[]) Array.newInstance(type, 0);
        this.invoker = combiner.apply(this.handlers);
    }

    public final T invoker() {
        return this.invoker;
    }

    /**
     * Appends only, to a single default order; Fabric API also takes a phase id for ordering
     * listeners, which this stub lacks.
     */
    public void register(T listener) {
        Objects.requireNonNull(listener, "listener");
        synchronized (this) {
            T[] next = Arrays.copyOf(this.handlers, this.handlers.length + 1);
            next[next.length - 1] = listener;
            this.handlers = next;
            this.invoker = this.combiner.apply(next);
        }
    }
}
