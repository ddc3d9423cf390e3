/*
 * Local-coordinate pointer event tagged with a routed event type; adds no behavior of its own.
 */
package net.selvotro.feather;

public class PointerRoutedEvent extends LocalPointerEvent {
    public PointerRoutedEvent(EventType<?> routedEvent, float localX, float localY) {
        super(routedEvent, localX, localY);
    }
}
