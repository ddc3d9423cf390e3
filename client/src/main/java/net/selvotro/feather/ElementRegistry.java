package net.selvotro.feather;

import java.util.Collection;

import net.selvotro.vendor.com.google.inject.ImplementedBy;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Defines a registry for module instances, looked up by module type or class.
 */
@ImplementedBy(DefaultElementRegistry.class)
public interface ElementRegistry {
    /**
     * Returns null until Feather is initialized. The first non-null result is cached; a null
     * lookup is not cached and is retried on the next call.
     */
    @NotNull
    static <T extends ToggleableModule<?>> ElementSupplier<T> lazyOf(
        final @NotNull Class<T> clazz
    ) {
        return new ElementSupplier<T>() {
            private T cached;

            @Override
            public T get() {
                if (cached != null) return cached;
                // the injector isn't used before Feather is initialized
                if (!WishMod.isInitialized()) return null;

                // The registry is looked up on each call until a non-null element is cached.
                ElementRegistry registry = Bootstrapper.getInjector().getInstance(ElementRegistry.class);
                cached = registry.getByClass(clazz);
                return cached;
            }
        };
    }

    /**
     * Registers an element under the given module type.
     *
     * @param type the module type for lookup purposes
     * @param element the element instance to register
     */
    void register(@NotNull ModuleType type, @NotNull ToggleableModule<?> element);

    /**
     * Retrieves a registered element by its module type.
     *
     * @param type the module type associated with the element
     * @return the element instance, or {@code null} if not found
     */
    @Nullable
    ToggleableModule<?> getByKey(@NotNull ModuleType type);

    /**
     * Retrieves a registered element by its concrete class.
     *
     * @param clazz the expected element implementation
     * @param <T>   the type of the element
     * @return the matching element instance
     */
    @NotNull
    <T extends ToggleableModule<?>> T getByClass(@NotNull Class<T> clazz);

    /**
     * Returns all currently registered elements.
     *
     * @return a collection of all registered elements
     */
    @NotNull
    Collection<ToggleableModule<?>> getAll();
}
