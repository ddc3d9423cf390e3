package net.selvotro.feather;

/**
 * Represents a mouse button press or release
 */
public class MouseClickEvent extends LocalPointerEvent {


    private final MouseButton button;
    private final KeyAction action;

    /**
     * Number of consecutive clicks at the same position/button within the double-click window.
     * 1 = single click, 2 = double click, 3 = triple click, etc.
     */
    private final int clickCount;

    public MouseClickEvent(EventType<?> routedEvent, float localX, float localY,
                           MouseButton button, KeyAction action) {
        // Defaults clickCount to 1, a single click.
        this(routedEvent, localX, localY, button, action, 1);
    }

    public MouseClickEvent(EventType<?> routedEvent, float localX, float localY,
                           MouseButton button, KeyAction action, int clickCount) {
        super(routedEvent, localX, localY);
        this.button = button;
        this.action = action;
        // clickCount is not validated. Zero or negative values are stored as given.
        this.clickCount = clickCount;
    }

    /**
     * @return {@code true} if this is exactly the second consecutive click
     */
    public boolean isDoubleClick() {
        // A triple click (3) does not count as a double click.
        return this.clickCount == 2;
    }

    /**
     * True if this is the mouse click.
     */
    public boolean isPress() {
        // Identity comparison, so a null action makes both isPress and isRelease false.
        return action == KeyAction.PRESS;
    }

    /**
     * True if this is the mouse release.
     */
    public boolean isRelease() {
        return action == KeyAction.RELEASE;
    }

    /**
     * @return {@code true} if {@link #getButton() button} is a LMB.
     */
    public boolean isLeftButton() {
        // A null button makes all three button checks false.
        return button == MouseButton.LEFT;
    }

    /**
     * @return {@code true} if {@link #getButton() button} is a RMB.
     */
    public boolean isRightButton() {
        return button == MouseButton.RIGHT;
    }

    /**
     * @return {@code true} if {@link #getButton() button} is a MMB.
     */
    public boolean isMiddleButton() {
        return button == MouseButton.MIDDLE;
    }

    public MouseButton getButton() {
        return this.button;
    }

    public KeyAction getAction() {
        return this.action;
    }

    public int getClickCount() {
        return this.clickCount;
    }
}
