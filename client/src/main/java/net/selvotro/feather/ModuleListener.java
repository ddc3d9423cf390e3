/*
 * Provides two load events for modules: one that notifies every subscriber, and one whose
 * subscribers return a test result that can end the dispatch early.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

public interface ModuleListener {

    Subscribable<ModuleListener> loadEvent = EventFactory
            .create(
                    ModuleListener.class, listeners -> mod -> {
                        // Calls each subscriber in order; nothing stops the loop early.
                        for (ModuleListener listener : listeners) {
                            listener.load(mod);
                        }
                    }
            );

    /**
     * Stops at the first listener that fails.
     */
    Subscribable<Listener> failableLoadEvent = EventFactory
            .create(
                    Listener.class, listeners -> mod -> {
                        for (Listener listener : listeners) {
                            // A FAIL returns at once, so listeners after it are never called.
                            if (listener.load(mod) == TestResult.FAIL) {
                                return TestResult.FAIL;
                            }
                        }
                        // Reached only when no listener failed, including when there are no
                        // listeners at all.
                        return TestResult.PASS;
                    }
            );

    void load(@NotNull ModBase<?> module);

    interface Listener {

        TestResult load(@NotNull ModBase<?> module);

    }
}
