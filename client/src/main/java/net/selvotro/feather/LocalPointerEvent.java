/*
 * Routed event arguments that carry a pointer position as two float coordinates, fixed at
 * construction and exposed through read-only getters.
 */
package net.selvotro.feather;

public class LocalPointerEvent extends RoutedEventArgs {

    private final float localX;
    private final float localY;

    public LocalPointerEvent(EventType<?> routedEvent, float localX, float localY) {
        super(routedEvent);
        this.localX = localX;
        this.localY = localY;
    }

    public float getLocalX() {
        return localX;
    }

    public float getLocalY() {
        return localY;
    }
}
