/*
 * Turns raw keyboard and mouse events into press and release callbacks for registered key combos,
 * keeping a pressed flag on each binding. registerHooks attaches the listeners. register appends
 * to the list that dispatchKey walks. Mouse buttons share the key code space by adding 100001, so
 * button 0 arrives as key 100001. The PostInitializationListener event runs releaseAll so that no
 * binding is left held.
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
public class KeyBindHandler {

    private final class_310 minecraft;
    private final List<KeyBinding> bindings = new ArrayList<>();

    @Inject
    KeyBindHandler(class_310 minecraft) {
        this.minecraft = minecraft;
    }

    public void registerHooks() {
        InputEvents.keyEvents.register((key, scanCode, action, mods) -> dispatchKey(key, action));
        InputEvents.mouseButtonEvents.register((button, action, mods) -> dispatchKey(button + 100001, action));
        PostInitializationListener.EVENT.register(screen -> releaseAll());
    }

    public void register(@NotNull Supplier<KeyCombo> supplier, @Nullable InteractCallback onPress) {
        register(supplier, onPress, null);
    }

    public void register(@NotNull Supplier<KeyCombo> supplier, @Nullable InteractCallback onPress, @Nullable InteractCallback onRelease) {
        bindings.add(new KeyBinding(supplier, onPress, onRelease));
    }

    /**
     * Input is ignored while any screen is open. The combo is re-read from its supplier on every
     * event, so a rebinding takes effect without registering again.
     */
    private void dispatchKey(int key, int action) {
        if (MinecraftHelper.getCurrentScreen() != null) return;
        for (KeyBinding keyBinding : bindings) {
            KeyCombo keyBind = keyBinding.getKeySupplier().get();
            if (keyBind.getKeys().length == 0 || Arrays.stream(keyBind.getKeys()).noneMatch(i -> i == key)) continue;
            // isBindable serves as the combo's down state. A press fires only on action 1 while
            // the combo is down and not already pressed, so repeated events for a held key fire
            // once.
            boolean down = keyBind.isBindable();
            if (action == 1 && down && !keyBinding.isPressed()) {
                // The flag is set before the callback runs, so an event dispatched from inside the
                // callback already sees the binding as pressed.
                keyBinding.setPressed(true);
                if (keyBinding.getOnPress() != null) {
                    keyBinding.getOnPress().onInteract();
                }
            } else if (!down && keyBinding.isPressed()) {
                keyBinding.setPressed(false);
                if (keyBinding.getOnRelease() != null) {
                    keyBinding.getOnRelease().onInteract();
                }
            }
        }
    }

    /**
     * Fires onRelease for each held binding and clears its flag, so every press reported to a
     * callback is matched by a release.
     */
    private void releaseAll() {
        for (KeyBinding keyBinding : bindings) {
            if (keyBinding.isPressed()) {
                if (keyBinding.getOnRelease() != null) {
                    keyBinding.getOnRelease().onInteract();
                }
                keyBinding.setPressed(false);
            }
        }
    }

    public interface InteractCallback {

        void onInteract();

    }

    static final class KeyBinding {

        @NotNull
        private final Supplier<KeyCombo> keySupplier;
        @Nullable
        private final InteractCallback onPress;
        @Nullable
        private final InteractCallback onRelease;
        private boolean pressed;

        KeyBinding(@NotNull Supplier<KeyCombo> key, @Nullable InteractCallback onPress, @Nullable InteractCallback onRelease) {
            this.keySupplier = key;
            this.onPress = onPress;
            this.onRelease = onRelease;
        }

        @NotNull
        public Supplier<KeyCombo> getKeySupplier() {
            return this.keySupplier;
        }

        @Nullable
        public InteractCallback getOnPress() {
            return this.onPress;
        }

        @Nullable
        public InteractCallback getOnRelease() {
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
