/*
 * Callback interface for unloading a module. Its shared hook is built by Providers.createProvider
 * and sends one unload call on to every registered listener.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

public interface Unloadable {

    EventHook<Unloadable> UNLOADER_REGISTRY =
            Providers.createProvider(
                    Unloadable.class,
                    (invokers) ->
                            (unloadable) -> {
                                // The combined invoker gives the same module argument to each
                                // registered Unloadable in turn.
                                for (Unloadable invoker : invokers) {
                                    invoker.unload(unloadable);
                                }
                            });

    void unload(@NotNull Module<?> module);

    interface Factory {
        ValidationResult create(@NotNull Module<?> module);
    }
}
