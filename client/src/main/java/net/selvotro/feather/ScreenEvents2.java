/*
 * Defines four screen events built with EventFactory, each of which merges its registered
 * listeners into one invoker of the same listener interface. The change, close and reposition
 * events call every listener in turn. The open event chains its listeners instead: each one
 * receives the screen returned by the one before it, and the last result is returned to the
 * caller.
 */
package net.selvotro.feather;

import net.minecraft.class_437;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ScreenEvents2 {

    public static Subscribable<ScreenChangeListener> CHANGE_SCREEN_EVENT = EventFactory.create(
            ScreenChangeListener.class,
            listeners -> screen -> {
                for (ScreenChangeListener listener : listeners) {
                    listener.changeScreen(screen);
                }
            });

    public static Subscribable<ScreenOpenListener> OPEN_SCREEN_EVENT = EventFactory.create(
            ScreenOpenListener.class,
            listeners -> screen -> {
                for (ScreenOpenListener listener : listeners) {
                    // Each return value replaces the screen, so with listeners A then B, B sees
                    // A's result. With no listeners, the given screen comes back unchanged.
                    screen = listener.openScreen(screen);
                }
                return screen;
            });

    public static Subscribable<ScreenCloseListener> CLOSE_SCREEN_EVENT = EventFactory.create(
            ScreenCloseListener.class,
            listeners -> () -> {
                for (ScreenCloseListener listener : listeners) {
                    listener.closeScreen();
                }
            });

    public static Subscribable<ScreenRepositionListener> REPOSITION_SCREEN_EVENT = EventFactory.create(
            ScreenRepositionListener.class,
            listeners -> screen -> {
                for (ScreenRepositionListener listener : listeners) {
                    listener.repositionScreen(screen);
                }
            });

    @FunctionalInterface
    public interface ScreenChangeListener {
        /**
         * The screen argument is nullable here, unlike in the open listener, so implementations
         * must handle a null screen.
         */
        void changeScreen(@Nullable class_437 screen);
    }

    @FunctionalInterface
    public interface ScreenOpenListener {
        @NotNull
        class_437 openScreen(@NotNull class_437 screen);
    }

    @FunctionalInterface
    public interface ScreenCloseListener {
        void closeScreen();
    }

    @FunctionalInterface
    public interface ScreenRepositionListener {
        void repositionScreen(class_437 screen);
    }
}
