/*
 * Keeps a list of key bindings with press and release listeners and drives them from keyboard and
 * mouse-button input events. registerKeyBindings attaches input listeners that route each event to
 * dispatchKey, plus a post-init listener that calls releaseAll. addBinding works before or after
 * registration because bindings are read on each event. Each RegisteredBinding carries a pressed
 * flag that stops onPress from firing again until the binding has been released.
 */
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

@Singleton
public class KeyBindingHandler {

    private final class_310 client;
    private final List<RegisteredBinding> bindings = new ArrayList<>();

    @Inject
    KeyBindingHandler(class_310 client) {
        this.client = client;
    }

    /**
     * Mouse button codes arrive as key + 100001, so button 0 must be listed as 100001 in a
     * KeyBinding's keys.
     */
    public void registerKeyBindings() {
        InputEvents.keyEvents.addListener((InputEvents.KeyInputListener) (key, scanCode, action, modifiers) -> this.dispatchKey(key, action));
        // mouse buttons are offset so they don't collide with keyboard key codes
        InputEvents.mouseButtonEvents.addListener((InputEvents.MouseInputListener) (key, action, modifiers) -> this.dispatchKey(key + 100001, action));
        PostInitCallback.POST_INIT.addListener((ignored) -> this.releaseAll());
    }

    public void addBinding(@NotNull Supplier<KeyBinding> supplier, @Nullable PressListener onPress) {
        this.addBinding(supplier, onPress, null);
    }

    public void addBinding(@NotNull Supplier<KeyBinding> supplier, @Nullable PressListener onPress, @Nullable PressListener onRelease) {
        this.bindings.add(new RegisteredBinding(supplier, onPress, onRelease));
    }

    /**
     * Does nothing while client.field_1755 is non-null. For each binding whose keys contain the
     * code, action 1 with isValid true on an unpressed binding sets pressed and calls onPress; any
     * event where isValid is false on a pressed binding clears it and calls onRelease, whatever
     * the action. A valid pressed binding that gets another action stays pressed.
     */
    private void dispatchKey(int key, int action) {
        if (this.client.field_1755 != null) {
            return;
        }

        for (RegisteredBinding binding : this.bindings) {
            // The supplier is called on every event, so changed keys or validity take effect on
            // the next event without re-adding the binding.
            KeyBinding supplier = binding.getSupplier().get();

            if (supplier.getKeys().length != 0 && Arrays.stream(supplier.getKeys()).anyMatch(c -> c == key)) {
                final boolean valid = supplier.isValid();

                if (action == 1 && valid && !binding.isPressed()) {
                    binding.setPressed(true);

                    if (binding.getOnPress() != null) {
                        binding.getOnPress().onInteract();
                    }
                } else if (!valid && binding.isPressed()) {
                    binding.setPressed(false);

                    if (binding.getOnRelease() != null) {
                        binding.getOnRelease().onInteract();
                    }
                }
            }
        }
    }

    /**
     * Calls onRelease before clearing the flag, the reverse of dispatchKey's order; bindings that
     * are not pressed are left untouched.
     */
    private void releaseAll() {
        for (RegisteredBinding binding : this.bindings) {
            if (binding.isPressed()) {
                if (binding.getOnRelease() != null) {
                    binding.getOnRelease().onInteract();
                }

                binding.setPressed(false);
            }
        }
    }

    public interface PressListener {

        void onInteract();

    }

    static final class RegisteredBinding {
        @NotNull
        private final Supplier<KeyBinding> supplier;

        @Nullable
        private final PressListener onPress;

        @Nullable
        private final PressListener onRelease;

        private boolean pressed;

        RegisteredBinding(@NotNull Supplier<KeyBinding> supplier, @Nullable PressListener onPress, @Nullable PressListener onRelease) {
            this.supplier = supplier;
            this.onPress = onPress;
            this.onRelease = onRelease;
        }

        @NotNull
        public Supplier<KeyBinding> getSupplier() {
            return this.supplier;
        }

        @Nullable
        public PressListener getOnPress() {
            return this.onPress;
        }

        @Nullable
        public PressListener getOnRelease() {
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
