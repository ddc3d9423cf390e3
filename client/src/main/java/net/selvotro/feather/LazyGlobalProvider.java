/*
 * Resolves a ModBase subtype through GuiceServices' ModuleRegistry2 on first get, returning null
 * while GuiceServices is not ready. The first non-null result is cached; a null result is looked
 * up again on the next call.
 */
package net.selvotro.feather;

import net.selvotro.vendor.javax.inject.Provider;

public class LazyGlobalProvider<T extends ModBase<?>> implements Provider<T> {
    private final Class<T> serviceType;
    private T instance;

    public LazyGlobalProvider(Class<T> type) {
        this.serviceType = type;
    }

    @Override
    public T get() {
        if (!GuiceServices.isReady())
            return null;
        if (instance != null)
            return this.instance;

        this.instance = GuiceServices.getInstance(ModuleRegistry2.class).getInstance(serviceType);
        return this.instance;
    }
}
