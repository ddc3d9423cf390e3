/*
 * Declares four screen callbacks, each with one shared EventHook whose invoker forwards a call to
 * the registered listeners in order. The change, close and reposition hooks only pass the call on
 * to each listener. The open hook instead threads the screen through the listeners and returns the
 * last result.
 */
package net.selvotro.feather;

import net.minecraft.class_437;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ScreenEvents2 {
    @FunctionalInterface
    public interface ChangeScreenListener {
        void changeScreen( @Nullable class_437 screen );
    }

    @FunctionalInterface
    public interface OpenScreenListener {
        @NotNull
        class_437 openScreen( @NotNull class_437 screen );
    }

    @FunctionalInterface
    public interface CloseScreenListener {
        void closeScreen();
    }

    @FunctionalInterface
    public interface RepositionScreenListener {
        void repositionScreen( class_437 screen );
    }

    public static EventHook<ChangeScreenListener> changeScreenEvent = EventHookFactory.createProvider(ChangeScreenListener.class, listeners -> screen -> {
        for(ChangeScreenListener listener : listeners) {
            listener.changeScreen( screen );
        }
    });

    // Each listener may replace the screen that is opened
    public static EventHook<OpenScreenListener> openScreenEvent = EventHookFactory.createProvider(OpenScreenListener.class, listeners -> screen -> {
        class_437 newScreen = screen;

        for(OpenScreenListener listener : listeners) {
            // Each listener receives the previous listener's result. With A and then B registered,
            // B sees A's replacement and the caller gets B's. With no listeners, the incoming
            // screen comes back unchanged.
            newScreen = listener.openScreen( newScreen );
        }

        return newScreen;
    });

    public static EventHook<CloseScreenListener> closeScreenEvent = EventHookFactory.createProvider(CloseScreenListener.class, listeners -> () -> {
        for(CloseScreenListener listener : listeners) {
            listener.closeScreen();
        }
    });

    public static EventHook<RepositionScreenListener> repositionScreenEvent = EventHookFactory.createProvider(RepositionScreenListener.class, listeners -> screen -> {
        for(RepositionScreenListener listener : listeners) {
            listener.repositionScreen( screen );
        }
    });
}
