package net.selvotro.feather;

import java.util.Collection;

import net.selvotro.vendor.com.google.inject.ImplementedBy;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Registry of Feather's {@link Module} instances.
 */
@ImplementedBy(ModuleRegistry.class)
public interface ComponentRegistry2 {

    /**
     * Return a provider that looks up the {@link Module} instance of the given
     * class once Feather has started and caches it. Until then the provider
     * returns {@code null}.
     *
     * @param type module type
     * @param <T> type
     * @return the provider
     */
    static <T extends ModBase<?>> ValueHolder<T> lazyProvider(final @NotNull Class<T> type) {
        // Null is never cached, so every call before startup checks WishMod.isInitialized() again.
        // Once startup has happened, the first instance found is reused for good.
        return new ValueHolder<T>() {

            private T cached;

            @Override
            public T getValue() {
                // Return the cached value
                if (cached != null) {
                    return cached;
                }

                // Feather is not yet started
                if (!WishMod.isInitialized()) {
                    return null;
                } else {
                    // getInstance is declared @NotNull, so after this line cached stays set.
                    cached = Bootstrapper.getInjector().getInstance(ComponentRegistry2.class).getInstance(type);
                    return cached;
                }
            }

        };
    }

    void register(@NotNull ModuleType type, @NotNull ModBase<?> module);

    /**
     * Return the registered {@link Module} instance associated with the given {@link ModuleType}
     * or {@code null} if one is not registered.
     *
     * @param type module type
     * @return a registered instance
     */
    @Nullable
    ModBase<?> get(@NotNull ModuleType type);

    /**
     * Return the registered {@link Module} instance of the given class.
     *
     * @param type module type
     * @param <T> type
     * @return the instance
     */
    @NotNull <T extends ModBase<?>> T getInstance(@NotNull Class<T> type);

    @NotNull Collection<ModBase<?>> getAll();
}
