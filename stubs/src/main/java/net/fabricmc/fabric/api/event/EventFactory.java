// Stand-in for the Fabric API's net.fabricmc.fabric.api.event.EventFactory: makes array-backed events whose
// invoker is rebuilt from the callback array each time a callback is registered.
package net.fabricmc.fabric.api.event;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.function.Function;

public final class EventFactory {
    private EventFactory() {
    }

    public static <T> Event<T> createArrayBacked(Class<? super T> type, Function<T[], T> invokerFactory) {
        return new ArrayBackedEvent<>(type, invokerFactory);
    }

    /** emptyInvoker runs while no callback is registered. */
    public static <T> Event<T> createArrayBacked(Class<? super T> type, T emptyInvoker, Function<T[], T> invokerFactory) {
        return createArrayBacked(type, listeners -> listeners.length == 0 ? emptyInvoker : invokerFactory.apply(listeners));
    }

    private static final class ArrayBackedEvent<T> extends Event<T> {
        private final Function<T[], T> invokerFactory;
        private T[] listeners;

        @SuppressWarnings("unchecked")
        ArrayBackedEvent(Class<? super T> type, Function<T[], T> invokerFactory) {
            this.invokerFactory = invokerFactory;
            this.listeners = (T[]) Array.newInstance(type, 0);
            this.invoker = invokerFactory.apply(this.listeners);
        }

        @Override
        public synchronized void register(T listener) {
            if (listener == null) throw new NullPointerException("listener");
            T[] grown = Arrays.copyOf(this.listeners, this.listeners.length + 1);
            grown[this.listeners.length] = listener;
            this.listeners = grown;
            this.invoker = this.invokerFactory.apply(grown);
        }
    }
}
