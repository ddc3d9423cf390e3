package net.selvotro.feather;

public class InputEvents {

    /**
     * Every listener is called, and none of them can stop the others.
     */
    public static Event2<MouseInputListener> MOUSE_INPUT_EVENT = EventFactory2.create(MouseInputListener.class, listeners ->
            (button, action, mods) -> {
        for (MouseInputListener listener : listeners) {
            listener.mouseInput(button, action, mods);
        }
    });

    public static Event2<KeyInputListener> KEY_INPUT_EVENT = EventFactory2.create(KeyInputListener.class, listeners ->
            (key, scancode, action, mods) -> {
        for (KeyInputListener listener : listeners) {
            listener.keyInput(key, scancode, action, mods);
        }
    });

    /**
     * This is kept separate from MOUSE_INPUT_EVENT, so listeners on one are not called by the
     * other.
     */
    public static Event2<MouseInputListener> MOUSE_INPUT_SECONDARY_EVENT = EventFactory2.create(MouseInputListener.class, listeners ->
            (button, action, mods) -> {
                for (MouseInputListener listener : listeners) {
                    listener.mouseInput(button, action, mods);
                }
            });

    public static Event2<KeyInputConsumer> KEY_INPUT_CONSUMING_EVENT = EventFactory2.create(KeyInputConsumer.class, listeners ->
            (key, scancode, action, mods) -> {
        // All listeners still run after one returns true. The result is true if any of them
        // returned true, and false when there are no listeners.
        boolean cancel = false;

        for (KeyInputConsumer listener : listeners) {
            if (listener.keyInput(key, scancode, action, mods)) {
                cancel = true;
            }
        }

        return cancel;
    });

    public static Event2<CharTypedListener> CHAR_TYPED_EVENT = EventFactory2.create(CharTypedListener.class, listeners ->
            (codePoint, mods) -> {
        // This follows the same rule as the key consumer: every listener runs, and any single true
        // makes the result true.
        boolean cancel = false;

        for (CharTypedListener listener : listeners) {
            if (listener.charTyped(codePoint, mods)) {
                cancel = true;
            }
        }

        return cancel;
    });

    public interface MouseInputListener {
        void mouseInput(int button, int action, int mods);
    }

    public interface KeyInputListener {
        void keyInput(int key, int scanCode, int action, int mods);
    }

    public interface KeyInputConsumer {
        boolean keyInput(int key, int scanCode, int action, int mods);
    }

    public interface CharTypedListener {
        boolean charTyped(char code, int mods);
    }

}
