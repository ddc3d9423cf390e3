/*
 * Hands out Guice providers and instances from one of two injectors. A base injector, built when
 * the class loads, holds only the three types in globalServiceTypes as eager singletons. The
 * active injector is built later by InjectorHolder.createActiveInjector from the full module list.
 * Until the active injector exists, only those global types can be looked up and anything else
 * throws FeatherException. Afterwards every lookup goes to the active injector, whose
 * GlobalBindingModule routes the global types back to the base injector so both injectors share
 * one instance of each.
 */
package net.selvotro.feather;

import java.util.Set;

import net.selvotro.vendor.com.google.inject.AbstractModule;
import net.selvotro.vendor.com.google.inject.Guice;
import net.selvotro.vendor.com.google.inject.Injector;
import net.selvotro.vendor.com.google.inject.Stage;
import net.selvotro.vendor.javax.inject.Provider;

public class GlobalInjector {
    final static Set<Class<?>> globalServiceTypes = Set.of(ResourceManager.class, ShaderSourceCache.class, ShaderLayoutManager.class);
    final static Injector featherInjector;

    static {
        // asEagerSingleton makes Guice construct each global service while this static block runs.
        featherInjector = Guice.createInjector(new EagerSingletonModule());
    }

    /**
     * Null until createActiveInjector runs; once set, it takes every lookup away from the base
     * injector.
     */
    static Injector activeInjector;

    public static <T> Provider<T> getProvider(Class<T> type) {
        // Module and LocalService subtypes get providers whose constructors only store the type,
        // so they can be obtained before the active injector exists.
        if (Module.class.isAssignableFrom(type)) {
            return new LazyGlobalProvider(type);
        }
        if (LocalService.class.isAssignableFrom(type)) {
            return (Provider) new ScopedServiceProvider((Class<LocalService>) type);
        }

        if (activeInjector == null) {
            assertGlobalService(type);
            return featherInjector.getProvider(type);
        }

        return activeInjector.getProvider(type);
    }

    public static <T> T getInstance(Class<T> type) {
        // Unlike getProvider, there is no special case here for Module or LocalService types.
        if (activeInjector == null) {
            assertGlobalService(type);
            return featherInjector.getInstance(type);
        }

        return activeInjector.getInstance(type);
    }

    public static boolean isActive() {
        return activeInjector != null;
    }

    private static void assertGlobalService(Class<?> type) {
        if (globalServiceTypes.contains(type))
            return;

        throw new FeatherLog.FeatherException("FeatherServiceProvider", "{} is not defined a global service and cannot be access through Feather's global injector", type);
    }

    public static class InjectorHolder {
        public static Injector getActiveInjector() {
            return activeInjector;
        }

        public static Injector getBaseInjector() {
            return featherInjector;
        }

        public static void createActiveInjector() {
            // Calling this again replaces the active injector, but ScopedServiceProvider instances
            // keep whatever they already cached.
            activeInjector = Guice.createInjector(Stage.DEVELOPMENT, new GlobalBindingModule(), new FeatherModule3(), new BindingModule(), new FeatherModules(), new FeatureBindingModule(), new FeatherModule2(), new FeatherModule(), new ConfigModule());
        }
    }

    static class GlobalBindingModule extends AbstractModule {
        @Override
        protected void configure() {
            for (Class<?> type : globalServiceTypes) {
                bindToBaseInjector(type);
            }
        }

        private <T> void bindToBaseInjector(Class<T> type) {
            // A provider binding instead of a fresh binding keeps one instance: each request is
            // passed to the base injector, which returns its singleton.
            bind(type).toProvider(() -> featherInjector.getInstance(type));
        }
    }

    static class ScopedServiceProvider implements Provider<LocalService> {
        private final Class<LocalService> serviceType;
        private LocalService cachedService;

        public ScopedServiceProvider(Class<LocalService> serviceType) {
            this.serviceType = serviceType;
        }

        @Override
        public LocalService get() {
            // Returns null instead of failing before the active injector exists; the first
            // instance obtained is cached and returned from then on, even if the active injector
            // is later replaced.
            if (activeInjector == null)
                return null;

            if (this.cachedService != null)
                return this.cachedService;
            this.cachedService = (LocalService) activeInjector.getInstance(this.serviceType);
            return this.cachedService;
        }
    }

    static class EagerSingletonModule extends AbstractModule {
        @Override
        protected void configure() {
            for (Class<?> type : globalServiceTypes) {
                bind(type).asEagerSingleton();
            }
        }
    }
}
