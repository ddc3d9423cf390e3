/*
 * Defines an unload callback and a shared event whose invoker hands one module to every listener
 * it is given, in iteration order.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

public interface UnloadListener {

    static interface ListenerFactory {
        TestResult createListener(@NotNull ModBase<?> module);
    }

    /**
     * Calls every registered listener in turn with the same module.
     */
    static Subscribable<UnloadListener> unloadEvent = EventFactory.create(UnloadListener.class, listeners -> module -> {
        // A listener that throws ends this loop, so the listeners after it are not called.
        for (UnloadListener listener : listeners) {
            listener.unload(module);
        }
    });

    void unload(@NotNull ModBase<?> module);
}
