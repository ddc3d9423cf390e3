/*
 * Indexes each registered module by its module type and by its exact runtime class; the type map
 * is a LinkedHashMap, so getAll yields modules in the order their types were first registered.
 */
package net.selvotro.feather;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.selvotro.vendor.javax.inject.Singleton;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Default {@link ElementRegistry}; keeps elements in registration order.
 */
@Singleton
class DefaultElementRegistry implements ElementRegistry {

    @NotNull private final Map<ModuleType, ToggleableModule<?>> elementsByKey = new LinkedHashMap<>();
    @NotNull private final Map<Class<? extends ToggleableModule<?>>, ToggleableModule<?>> elementsByClass = new HashMap<>();

    @Override
    public void register(@NotNull ModuleType type, @NotNull ToggleableModule<?> element) {
        ToggleableModule<?> previous = this.elementsByKey.put(type, element);
        if (previous != null) {
            // The two-argument remove drops the class entry only if it still points at the
            // replaced module, leaving a newer module of that class in place.
            this.elementsByClass.remove(previous.getClass(), previous);
        }
        this.elementsByClass.put((Class<? extends ToggleableModule<?>>) element.getClass(), element);
    }

    @NotNull
    @Override
    public ToggleableModule<?> getByKey(@NotNull ModuleType type) {
        return this.elementsByKey.get(type);
    }

    @Nullable
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ToggleableModule<?>> T getByClass(@NotNull Class<T> clazz) {
        // The lookup matches the exact runtime class, so a superclass or interface finds nothing.
        return (T) this.elementsByClass.get(clazz);
    }

    @NotNull
    @Override
    public Collection<ToggleableModule<?>> getAll() {
        // The returned view reflects later registrations.
        return this.elementsByKey.values();
    }
}
