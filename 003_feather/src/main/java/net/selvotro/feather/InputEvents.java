package net.selvotro.feather;

public class InputEvents {

    /**
     * The lambda turns the registered listeners into one dispatcher that forwards each event to
     * all of them in iteration order.
     */
    public static EventHook<MouseInputListener> mouseInputEvent = Providers.createProvider(MouseInputListener.class, mouseInputListeners -> (mouseButton, mouseState, modifier) -> {
        for (MouseInputListener mouseInputListener : mouseInputListeners) {
            mouseInputListener.mouseInput(mouseButton, mouseState, modifier);
        }
    });

    public interface MouseInputListener {
        void mouseInput(int mouseButton, int mouseState, int modifier);
    }

    public static EventHook<KeyInputListener> keyInputEvent = Providers.createProvider(KeyInputListener.class, keyInputListeners -> (keyCode, scanCode, mouseState, modifier) -> {
        for (KeyInputListener keyInputListener : keyInputListeners) {
            keyInputListener.keyInput(keyCode, scanCode, mouseState, modifier);
        }
    });

    public interface KeyInputListener {
        void keyInput(int keyCode, int scanCode, int mouseState, int modifier);
    }

    /**
     * A separate hook with the same listener type as mouseInputEvent, dispatched the same way.
     */
    public static EventHook<MouseInputListener> mouseInputEventAlt = Providers.createProvider(MouseInputListener.class, mouseInputListeners -> (mouseButton, mouseState, modifier) -> {
        for (MouseInputListener mouseInputListener : mouseInputListeners) {
            mouseInputListener.mouseInput(mouseButton, mouseState, modifier);
        }
    });

    /**
     * The result is the OR of all consumers. Every consumer runs even after one returns true, and
     * with no consumers the result is false.
     */
    public static EventHook<KeyInputConsumer> keyInputConsumeEvent = Providers.createProvider(KeyInputConsumer.class, keyInputConsumers -> (keyCode, scanCode, action, modifiers) -> {
        boolean consume = false;

        for (KeyInputConsumer consumer : keyInputConsumers) {
            //Prevent it from just returning on the first true
            if (consumer.keyInput(keyCode, scanCode, action, modifiers)) {
                consume = true;
            }
        }

        return consume;
    });

    public interface KeyInputConsumer {
        /**
         * Called when a key is pressed or released.
         *
         * @param keyCode The key code of the key that was pressed or released.
         * @param scanCode The scan code of the key that was pressed or released.
         * @param action The action of the key press or release.
         * @param modifiers The modifiers of the key press or release.
         * @return True if the event should be consumed, false otherwise.
         */
        boolean keyInput(int keyCode, int scanCode, int action, int modifiers);
    }

    /**
     * Same OR rule as keyInputConsumeEvent: all listeners see the character, and with none
     * registered it is not consumed.
     */
    public static EventHook<CharTypedListener> charTypedEvent = Providers.createProvider(CharTypedListener.class, charTypedListeners -> (character, modifier) -> {
        boolean consume = false;

        for (CharTypedListener charTypedListener : charTypedListeners) {
            //Prevent it from just returning on the first true
            if (charTypedListener.charTyped(character, modifier)) {
                consume = true;
            }
        }

        return consume;
    });

    public interface CharTypedListener {
        /**
         * Called when a char is typed.
         *
         * @param character The character that was typed.
         * @param modifier  The modifier of the character typed.
         * @return True if the event should be consumed, false otherwise.
         */
        boolean charTyped(char character, int modifier);
    }
}
