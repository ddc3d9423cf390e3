package net.selvotro.feather;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;
import net.minecraft.class_310;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Keybind provider, to register custom keybinds on the client.
 */
@Singleton
public class KeybindHandler {
    private final class_310 client;

    /**
     * The keybinds added through {@link #addKeybind} or {@link #addKeybindWithRelease}
     */
    private final List<Keybind> keybinds = new ArrayList<>();

    @Inject
    KeybindHandler(class_310 client) {
        this.client = client;
    }

    /**
     * Registers all event listeners for the keybind API.
     * This includes listeners for key input and mouse input events,
     * as well as a handler that releases all held keybinds.
     */
    public void registerKeybinds() {
        // Every key event goes through handleKeyEvent; the scancode and modifiers are ignored.
        InputEvents.keyEvents.register((key, scancode, action, modifiers)
                -> handleKeyEvent(key, action));

        // Mouse buttons are offset by 100001 so they don't collide with key codes
        InputEvents.mouseButtonEvents.register((button, action, modifiers)
                -> handleKeyEvent(button + 100001, action));

        // Release all held keybinds on this event
        PostInitializationListener.EVENT.register((reason) -> releaseAllKeys());
    }

    /**
     * Adds a keybind to the keybind handler.
     *
     * @param supplier The keyboard combo supplier.
     * @param onPress  The action to run when the keybind is pressed.
     */
    public void addKeybind(@NotNull Supplier<KeyCombination> supplier, @Nullable InteractionListener onPress) {
        addKeybindWithRelease(supplier, onPress, null);
    }

    /**
     * Adds a keybind to the keybind handler supports providing a runnable that will be run when the keybinding is released
     *
     * @param supplier   The keyboard combo supplier.
     * @param onPress    The action to run when the keybind is pressed.
     * @param onRelease  The action to run when the keybind is released.
     */
    public void addKeybindWithRelease(@NotNull Supplier<KeyCombination> supplier, @Nullable InteractionListener onPress, @Nullable InteractionListener onRelease) {
        // Duplicates are allowed. Each added binding fires on its own, in the order it was added.
        this.keybinds.add(new Keybind(supplier, onPress, onRelease));
    }

    /**
     * Handles a key event for the keybind API.
     *
     * @param keyCode The key code of the key that was pressed or released.
     * @param action  The action of the key event (press, repeat, release).
     */
    private void handleKeyEvent(int keyCode, int action) {
        // If any screen is open, do nothing
        if (this.client.field_1755 != null) {
            // Events that arrive while a screen is open are dropped, releases included. A held
            // binding stays pressed until a later event or releaseAllKeys.
            return;
        }
        for (Keybind binding : this.keybinds) {
            // The supplier is queried on every event, so a changed combination takes effect on the
            // next event.
            var keyCombination = binding.getSupplier().get();
            // Skip keybinds without keys or that don't use this key
            if (keyCombination.getKeys().length == 0 || Arrays.stream(keyCombination.getKeys()).noneMatch(integer -> integer == keyCode)) {
                continue;
            }

            boolean valid = keyCombination.isValid();
            // action 1 is a press
            if (action == 1 && valid && !binding.isPressed()) {
                binding.setPressed(true);
                if (binding.onPress != null) {
                    binding.onPress.onInteract();
                }
                continue;
            }
            // Release depends only on the combination no longer being valid, not on the action.
            // Any later event for one of its keys can end the press.
            if (!valid && binding.isPressed()) {
                binding.setPressed(false);
                if (binding.onRelease != null) {
                    binding.onRelease.onInteract();
                }
            }

        }
    }

    private void releaseAllKeys() {
        for (Keybind binding : this.keybinds) {
            // onRelease runs before the flag is cleared. If it throws, the binding stays marked as
            // pressed.
            if (binding.isPressed()) {
                if (binding.onRelease != null) {
                    binding.onRelease.onInteract();
                }
                binding.setPressed(false);
            }
        }
    }

    /**
     * Callback run when a keybind is pressed or released.
     */
    public interface InteractionListener {
        /**
         * This method is called when the associated keybind is pressed or released.
         */
        void onInteract();
    }

    /**
     * Represents a keybind in the key binding system. It stores information about the key combination,
     * the actions to be taken upon its activation, and the state of the key.
     */
    static final class Keybind {
        /**
         * The key combination supplier for the keybind.
         */
        @NotNull
        private final Supplier<KeyCombination> supplier;

        /**
         * The interaction listener to be called when the keybind is activated.
         */
        @Nullable
        private final InteractionListener onPress;

        /**
         * The interaction listener to be called when the keybind is deactivated.
         */
        @Nullable
        private final InteractionListener onRelease;

        /**
         * Indicates whether the key associated with this keybind is currently pressed.
         */
        private boolean pressed;

        Keybind(@NotNull Supplier<KeyCombination> supplier, @Nullable InteractionListener onPress,
                @Nullable InteractionListener onRelease) {
            this.supplier = supplier;
            this.onPress = onPress;
            this.onRelease = onRelease;
        }

        @NotNull
        public Supplier<KeyCombination> getSupplier() {
            return this.supplier;
        }

        @Nullable
        public InteractionListener getOnPress() {
            return this.onPress;
        }

        @Nullable
        public InteractionListener getOnRelease() {
            return this.onRelease;
        }

        public boolean isPressed() {
            return this.pressed;
        }

        public void setPressed(boolean pressed) {
            this.pressed = pressed;
        }
    }
}
