package net.selvotro.feather;

import java.util.function.Function;

/**
 * Class for creating custom listenable events.
 */
public final class Events {

    private Events() {
    }

    /**
     * Create a custom event.
     *
     * @param type           type of the listener.
     * @param invokerFactory Callback to create an invoker given the listeners.
     * @param <T>            Type of the listener.
     * @return The Subscribable object for the event.
     */
    public static <T> Subscribable<T> create(Class<? super T> type, Function<T[], T> invokerFactory) {
        // invokerFactory receives the registered listeners as an array and returns one listener
        // standing for all of them; type is passed on to ArrayEvent.
        return new ArrayEvent<>(type, invokerFactory);
    }
}
