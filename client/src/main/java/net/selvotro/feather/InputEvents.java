/*
 * Global input hubs for mouse buttons, keys and typed characters. Each is built by
 * EventFactory.create from a function that turns the current listener array into one invoker.
 * mouseButtonEvents and mouseEvents have the same listener type and invoker but are separate hubs
 * with separate listeners. The plain invokers call every listener in array order and return
 * nothing.
 */
package net.selvotro.feather;

public class InputEvents {

    public interface MouseInputListener {
        void mouseInput(int button, int action, int mods);
    }

    public interface KeyInputListener {
        void keyInput(int key, int scanCode, int action, int mods);
    }

    public interface CancelableKeyInputListener {
        boolean keyInput(int key, int scanCode, int action, int mods);
    }

    public interface CharTypedListener {
        boolean charTyped(char key, int keyCode);
    }

    public static Subscribable<MouseInputListener> mouseButtonEvents = EventFactory.create(MouseInputListener.class, array -> (button, action, mods) -> {
        for (MouseInputListener listener : array) {
            listener.mouseInput(button, action, mods);
        }

    });

    public static Subscribable<KeyInputListener> keyEvents = EventFactory.create(KeyInputListener.class, array -> (key, scanCode, action, mods) -> {
        for (KeyInputListener listener : array) {
            listener.keyInput(key, scanCode, action, mods);
        }

    });

    public static Subscribable<MouseInputListener> mouseEvents = EventFactory.create(MouseInputListener.class, array -> (button, action, mods) -> {
        for (MouseInputListener listener : array) {
            listener.mouseInput(button, action, mods);
        }

    });

    /**
     * Every listener is called even after one returns true, so a cancel never hides the event from
     * later listeners. The result is true if any listener returned true.
     */
    public static Subscribable<CancelableKeyInputListener> cancelableKeyEvents = EventFactory.create(CancelableKeyInputListener.class, array -> (key, scanCode, action, mods) -> {
        boolean cancel = false;
        for (CancelableKeyInputListener listener : array) {
            if (listener.keyInput(key, scanCode, action, mods)) {
                cancel = true;
            }
        }

        return cancel;
    });

    /**
     * Same rule as the cancelable key hub: all listeners run, and any true result cancels.
     */
    public static Subscribable<CharTypedListener> charEvents = EventFactory.create(CharTypedListener.class, array -> (key, keyCode) -> {
        boolean cancel = false;
        for (CharTypedListener listener : array) {
            if (listener.charTyped(key, keyCode)) {
                cancel = true;
            }
        }

        return cancel;
    });

}
