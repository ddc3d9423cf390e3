/*
 * Exposes four static event hubs, for screen change, open, close and reposition. Each is built by
 * DefaultValues.create from a listener interface and a factory that folds the registered listeners
 * into a single invoker of that same interface. Every invoker calls the listeners in iteration
 * order. Only the open event returns a value, threading the screen through its listeners.
 */
package net.selvotro.feather;

import net.minecraft.class_437;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ScreenEvents2 {

    public static CachedProvider<ScreenChangeListener> changeScreenEvent = DefaultValues.create(
        ScreenChangeListener.class,
        (listeners) -> (newScreen) -> {
            for (ScreenChangeListener listener : listeners) {
                listener.changeScreen(newScreen);
            }
        }
    );

    public static CachedProvider<ScreenOpenListener> openScreenEvent = DefaultValues.create(
        ScreenOpenListener.class,
        (listeners) -> (screen) -> {
            // Each listener receives the screen returned by the previous one. Example: if listener
            // A replaces S with T, listener B receives T and its result is what gets returned.
            // With no listeners, the input screen is returned unchanged.
            class_437 resultScreen = screen;

            for (ScreenOpenListener listener : listeners) {
                resultScreen = listener.openScreen(resultScreen);
            }

            return resultScreen;
        }
    );

    public static CachedProvider<ScreenCloseListener> closeScreenEvent = DefaultValues.create(
        ScreenCloseListener.class,
        (listeners) -> () -> {
            for (ScreenCloseListener listener : listeners) {
                listener.closeScreen();
            }
        }
    );

    public static CachedProvider<ScreenRepositionListener> repositionScreenEvent = DefaultValues.create(
        ScreenRepositionListener.class,
        (listeners) -> (screen) -> {
            for (ScreenRepositionListener listener : listeners) {
                listener.repositionScreen(screen);
            }
        }
    );

    @FunctionalInterface
    public interface ScreenChangeListener {
        /**
         * The screen is nullable, so listeners must handle null.
         */
        void changeScreen(@Nullable class_437 screen);
    }

    @FunctionalInterface
    public interface ScreenOpenListener {
        /**
         * Must not return null, because the result is passed to the next listener and finally
         * returned as the event's result.
         */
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
