/*
 * Wraps a routed event type together with the single character that the event carries.
 */
package net.selvotro.feather;

public class CharInputEvent extends RoutedEventArgs {
    private final char character;

    public CharInputEvent(EventType<?> routedEvent  , char character) {
        super(routedEvent);
        this.character = character;
    }

    public char getCharacter() {
        return character;
    }
}
