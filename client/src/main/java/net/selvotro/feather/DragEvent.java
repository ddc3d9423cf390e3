package net.selvotro.feather;

/**
 * A wheel or drag motion at a point, with the horizontal and vertical amounts it moved by.
 */
public class DragEvent extends LocalPointerEvent {
    private final float deltaX;
    private final float deltaY;

    public DragEvent(EventType<?> routedEvent, float localX, float localY, float deltaX, float deltaY) {
        super(routedEvent, localX, localY);
        this.deltaX = deltaX;
        this.deltaY = deltaY;
    }

    public float getDeltaX() {
        return deltaX;
    }

    public float getDeltaY() {
        return deltaY;
    }
}
