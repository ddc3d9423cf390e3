/*
 * Routed event argument that carries the integer key code of a key press alongside its event type.
 */
package net.selvotro.feather;

public class KeyPressedEvent extends RoutedEventArgs {
    private final int keycode;

    public KeyPressedEvent(EventType<?> routedEvent, int keycode) {
        super(routedEvent);
        this.keycode = keycode;
    }

    public int getKeycode() {
        return this.keycode;
    }
}
