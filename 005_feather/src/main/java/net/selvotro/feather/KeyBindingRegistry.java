/*
 * Turns raw key and mouse events into press and release callbacks for registered bindings, whose
 * key combinations are fetched on demand. registerCallbacks wires up the input and client-stop
 * events; because the list is read on each event, bindings may be added before or after that call.
 * A per-binding pressed flag makes each press action fire once per hold and each release action
 * fire once when the combination breaks.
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
public class KeyBindingRegistry {
    private final class_310 client;
    private final List<KeyBinding> bindings = new ArrayList<>();

    @Inject
    KeyBindingRegistry(
        class_310 client
    ) {
        this.client = client;
    }

    public void registerCallbacks() {
        InputDispatcher.keyEvents.register((key, scancode, action, modifiers) -> this.handleKeyEvent(key, action));
        // mouse buttons are mapped past the keyboard key codes
        InputDispatcher.mouseEvents.register((button, action, modifiers) -> this.handleKeyEvent(100000 + button + 1, action));
        ClientStopEvent.onStop.register((ClientStopEvent) unused -> this.releaseAll());
    }

    public void addBinding(@NotNull Supplier<KeyCombo> supplier, @Nullable InteractListener pressAction) {
        this.addBindingWithRelease(supplier, pressAction, null);
    }

    public void addBindingWithRelease(@NotNull Supplier<KeyCombo> supplier, @Nullable InteractListener pressAction, @Nullable InteractListener releaseAction) {
        this.bindings.add(new KeyBinding(supplier, pressAction, releaseAction));
    }

    private void handleKeyEvent(int key, int action) {
        // While client.field_1755 is non-null, every event is dropped, including releases, so a
        // held binding stays pressed until a later matching event or client stop.
        if (this.client.field_1755 != null) {
            return;
        }

        for (KeyBinding binding : this.bindings) {
            // The supplier is queried on every event, so a changed combination takes effect at
            // once; a combination with no keys never matches.
            KeyCombo combo = binding.getSupplier().get();
            if (combo.getKeys().length != 0 && Arrays.stream(combo.getKeys()).anyMatch(k -> k == key)) {
                boolean pressed = combo.isDown();

                // The press fires only on action 1, once the whole combination reports down. With
                // Ctrl+K, pressing Ctrl alone does nothing; pressing K then fires once, and later
                // events leave the binding alone while its flag is set.
                if (action == 1 && pressed && !binding.isPressed()) {
                    binding.setPressed(true);
                    if (binding.getPressAction() != null) {
                        binding.getPressAction().onInteract();
                    }
                } else if (!pressed && binding.isPressed()) {
                    binding.setPressed(false);
                    if (binding.getReleaseAction() != null) {
                        binding.getReleaseAction().onInteract();
                    }
                }
            }
        }
    }

    /**
     * On client stop, each binding that is still pressed gets its release action, if it has one,
     * and then has its flag cleared.
     */
    private void releaseAll() {
        for (KeyBinding binding : this.bindings) {
            if (binding.isPressed()) {
                if (binding.getReleaseAction() != null) {
                    binding.getReleaseAction().onInteract();
                }
                binding.setPressed(false);
            }
        }
    }

    public interface InteractListener {
        void onInteract();
    }

    static final class KeyBinding {
        @NotNull
        private final Supplier<KeyCombo> supplier;
        @Nullable
        private final InteractListener pressAction;
        @Nullable
        private final InteractListener releaseAction;
        private boolean pressed;

        KeyBinding(
            @NotNull Supplier<KeyCombo> supplier,
            @Nullable InteractListener pressAction,
            @Nullable InteractListener releaseAction
        ) {
            this.supplier = supplier;
            this.pressAction = pressAction;
            this.releaseAction = releaseAction;
        }

        @NotNull
        public Supplier<KeyCombo> getSupplier() {
            return this.supplier;
        }

        @Nullable
        public InteractListener getPressAction() {
            return this.pressAction;
        }

        @Nullable
        public InteractListener getReleaseAction() {
            return this.releaseAction;
        }

        public boolean isPressed() {
            return this.pressed;
        }

        public void setPressed(boolean pressed) {
            this.pressed = pressed;
        }
    }
}
