/*
 * Pointer event that passes its routed event type and local x and y coordinates unchanged to
 * LocalPointerEvent.
 */
package net.selvotro.feather;

public class PointerEventArgs extends LocalPointerEvent {

    public PointerEventArgs(EventType<?> routedEvent, float localX, float localY) {
        super(routedEvent, localX, localY);
    }
}
