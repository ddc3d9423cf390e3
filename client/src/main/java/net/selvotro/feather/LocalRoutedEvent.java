/*
 * Adds no behavior; hands the event type and local coordinates to its parent.
 */
package net.selvotro.feather;

public class LocalRoutedEvent extends LocalPointerEvent {

    public LocalRoutedEvent(EventType<?> invocationTarget, float localX, float localY) {
        super(invocationTarget, localX, localY);
    }
}
