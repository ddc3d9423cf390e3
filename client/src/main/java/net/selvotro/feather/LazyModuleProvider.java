/*
 * Supplies one module of the given class on demand: on first use it looks the module up in
 * ModuleRegistry2 through GuiceServices, then returns the cached instance.
 */
package net.selvotro.feather;

import net.selvotro.vendor.javax.inject.Provider;

public class LazyModuleProvider<T extends ModBase<?>> implements Provider<T> {

  private final Class<T> moduleClass;
  private T cachedModule;

  public LazyModuleProvider(Class<T> moduleClass) {
    this.moduleClass = moduleClass;
  }

  public T getModule() {
    if (!GuiceServices.isReady()) {
      // Null is not cached here, so a call made after services become ready retries the lookup.
      return null;
    }
    if (cachedModule != null) {
      return cachedModule;
    }
    cachedModule = GuiceServices.getInstance(ModuleRegistry2.class).getInstance(moduleClass);
    return cachedModule;
  }

  @Override
  public T get() {
    return getModule();
  }
}
