/*
 * Keeps registered modules in two maps so callers can look a module up by its type or by its
 * runtime class. register is the only method that writes, and it updates both maps; get,
 * getInstance and getAll only read.
 */
package net.selvotro.feather;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.selvotro.vendor.javax.inject.Singleton;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Singleton
class ModuleRegistryImpl implements ModuleRegistry2 {

    @NotNull
    private final Map<ModuleType, ModBase<?>> modulesById = new LinkedHashMap<>();

    @NotNull
    private final Map<Class<? extends ModBase<?>>, ModBase<?>> modulesByClass = new HashMap<>();

    @Override
    public void register(@NotNull ModuleType moduleType, @NotNull ModBase<?> module) {
        // Registering the same type or class again replaces the earlier module in that index; a
        // module replaced under its type also leaves the class index.
        ModBase<?> previous = this.modulesById.put(moduleType, module);
        if (previous != null) {
            // The two-argument remove drops the class entry only if it still maps to the module
            // being replaced, so a newer module of the same class stays indexed.
            this.modulesByClass.remove(previous.getClass(), previous);
        }
        this.modulesByClass.put((Class<? extends ModBase<?>>) module.getClass(), module);
    }

    @Override
    public @NotNull ModBase<?> get(@NotNull ModuleType moduleType) {
        return this.modulesById.get(moduleType);
    }

    @Override
    public @Nullable <T extends ModBase<?>> T getInstance(@NotNull Class<T> moduleClass) {
        return (T) this.modulesByClass.get(moduleClass);
    }

    @Override
    public @NotNull Collection<ModBase<?>> getAll() {
        // A live view of the map values, so later registrations show up in a collection that was
        // returned earlier.
        return this.modulesById.values();
    }
}
