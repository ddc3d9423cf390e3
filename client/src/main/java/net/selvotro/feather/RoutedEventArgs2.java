/*
 * Subclass of RoutedEventArgs that only passes the event type through.
 */
package net.selvotro.feather;

public class RoutedEventArgs2 extends RoutedEventArgs {

    public RoutedEventArgs2(EventType<?> routedEvent) {
        super(routedEvent);
    }
}
