package net.selvotro.feather;

/**
 * A typed event handler that receives the dispatcher first and the event args second.
 *
 * @param <T> the event args type
 */
@FunctionalInterface
public interface TypedHandler<T extends RoutedEventArgs> {
    /**
     * Functional interface, so any lambda with this two-argument shape fits.
     */
    void handle(EventDispatcher dispatcher, T e);
}
