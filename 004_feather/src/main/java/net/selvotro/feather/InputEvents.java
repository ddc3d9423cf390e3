/*
 * Holds five input events built through EventFactory, each combining its listeners into one
 * invoker of the same interface. The plain mouse and key events forward the arguments to every
 * listener. The consuming key event and the char event also return whether any listener asked to
 * cancel. MOUSE_INPUT_EVENT and MOUSE_INPUT_SECONDARY_EVENT share a listener type but are separate
 * events with their own listeners.
 */
package net.selvotro.feather;

public class InputEvents {

    public static Subscribable<MouseInputListener> MOUSE_INPUT_EVENT = EventFactory.create(MouseInputListener.class, listeners ->
            (button, action, mods) -> {
        for (MouseInputListener listener : listeners) {
            listener.mouseInput(button, action, mods);
        }
    });

    public static Subscribable<KeyInputListener> KEY_INPUT_EVENT = EventFactory.create(KeyInputListener.class, listeners ->
            (key, scancode, action, mods) -> {
        for (KeyInputListener listener : listeners) {
            listener.keyInput(key, scancode, action, mods);
        }
    });

    public static Subscribable<MouseInputListener> MOUSE_INPUT_SECONDARY_EVENT = EventFactory.create(MouseInputListener.class, listeners ->
            (button, action, mods) -> {
                for (MouseInputListener listener : listeners) {
                    listener.mouseInput(button, action, mods);
                }
            });

    public static Subscribable<KeyInputConsumer> KEY_INPUT_CONSUMING_EVENT = EventFactory.create(KeyInputConsumer.class, listeners ->
            (key, scancode, action, mods) -> {
        // There is no early exit, so every listener still sees the key after one returns true.
        // Results false, true, false call all three and return true, and with no listeners the
        // result is false.
        boolean cancel = false;

        for (KeyInputConsumer listener : listeners) {
            if (listener.keyInput(key, scancode, action, mods)) {
                cancel = true;
            }
        }

        return cancel;
    });

    public static Subscribable<CharTypedListener> CHAR_TYPED_EVENT = EventFactory.create(CharTypedListener.class, listeners ->
            (codePoint, mods) -> {
        boolean cancel = false;

        // Same any-true rule as the consuming key event: every listener runs, and one true is
        // enough to cancel.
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
