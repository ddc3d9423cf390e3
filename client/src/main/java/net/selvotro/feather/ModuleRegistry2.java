/*
 * Describes a registry of mod modules, looked up by ModuleType or by class, which Guice binds to
 * ModuleRegistryImpl by default. The static lazy helper returns a holder that looks the module up
 * through the injector on first use and caches the result.
 */
package net.selvotro.feather;

import java.util.Collection;

import net.selvotro.vendor.com.google.inject.ImplementedBy;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@ImplementedBy(ModuleRegistryImpl.class)
public interface ModuleRegistry2 {

    static @NotNull <T extends ModBase<?>> ValueHolder<T> lazy(@NotNull Class<T> cls) {
        return new ValueHolder<T>() {
            private T instance;
            @Override
            public T getValue() {
                if (instance != null)
                    return instance;
                // Before WishMod reports itself initialized, getValue returns null and caches
                // nothing, so a later call tries the lookup again.
                if (!WishMod.isInitialized())
                    return null;
                ModuleRegistry2 moduleRegistry2 = Bootstrapper.getInjector().getInstance(ModuleRegistry2.class);
                // Once a non-null instance is stored, later calls return it without going through
                // the injector.
                instance = moduleRegistry2.getInstance(cls);
                return instance;
            }
        };
    }

    void register(@NotNull ModuleType moduleType, @NotNull ModBase<?> modBase);

    @Nullable
    ModBase<?> get(@NotNull ModuleType moduleType);

    @NotNull <T extends ModBase<?>> T getInstance(@NotNull Class<T> cls);

    @NotNull Collection<ModBase<?>> getAll();
}
