package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

/**
 * Interface for components that need cleanup when a module is unloaded. The {@link #unload(ToggleableModule)} method should release registered resources.
 */
public interface Unloadable {

  /**
   * The shared invoker calls unload on each registered Unloadable with the same module. An
   * exception from one stops the rest of the loop.
   */
  Subscribable<Unloadable> unloadEvent = EventFactory.create(Unloadable.class, (unloadables) -> (module) -> {
    for (Unloadable unloadable : unloadables) {
      unloadable.unload(module);
    }
  });

  /**
   * Cleans up resources for the given module.
   * @param module the module being unloaded
   */
  void unload(@NotNull ToggleableModule<?> module);

  interface UnloadableFactory {
    Verdict create(@NotNull ToggleableModule<?> module);
  }
}
