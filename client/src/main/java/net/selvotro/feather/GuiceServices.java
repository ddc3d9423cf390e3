/*
 * Looks up services through two Guice injectors. The global injector is built when the class loads
 * and holds only the classes in GLOBAL_SERVICES. The client injector stays null until
 * ServiceInjectors.initInjector runs, and its client bindings forward each global class to the
 * global injector's instance. Before startup, getInstance and getProvider accept only global
 * classes and throw for anything else; afterwards every lookup goes to the client injector. A type
 * listener posts each object Guice injects to a shared event bus, which observe exposes.
 */
package net.selvotro.feather;

import io.reactivex.rxjava3.core.Observable;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.selvotro.vendor.com.google.inject.AbstractModule;
import net.selvotro.vendor.com.google.inject.Binding;
import net.selvotro.vendor.com.google.inject.Guice;
import net.selvotro.vendor.com.google.inject.Injector;
import net.selvotro.vendor.com.google.inject.Provides;
import net.selvotro.vendor.com.google.inject.Scopes;
import net.selvotro.vendor.com.google.inject.Stage;
import net.selvotro.vendor.com.google.inject.TypeLiteral;
import net.selvotro.vendor.com.google.inject.matcher.Matchers;
import net.selvotro.vendor.com.google.inject.spi.InjectionListener;
import net.selvotro.vendor.com.google.inject.spi.TypeEncounter;
import net.selvotro.vendor.com.google.inject.spi.TypeListener;
import net.selvotro.vendor.javax.inject.Provider;
import net.selvotro.vendor.javax.inject.Singleton;

import org.jetbrains.annotations.Nullable;

/**
 * Holds the global and client injectors and hands out services from them.
 */
public class GuiceServices {
    /**
     * Guice reads this system property as its flag for recording binding-source stack traces.
     */
    private static final String STACK_TRACES_PROPERTY = "guice_include_stack_traces";

    static {
        // Static initializers run in source order, so the flag is set before globalInjector below
        // builds the first injector.
        System.setProperty(STACK_TRACES_PROPERTY, "OFF");
    }

    /**
     * Services that are globally shared.
     */
    static final Set<Class<?>> GLOBAL_SERVICES = Set.of(
            ValueHandler.class,
            HandleLifetimeManager.class,
            ShaderContentLoader.class,
            LayoutManager.class,
            PhaseSceneQueue.class,
            ProfileService.class,
            ModEntryLookup.class,
            RenderScene.class,
            net.selvotro.feather.rhi.opengl.RhiGlStateManager.class
    );

    /**
     * Receives the objects reported by notifyInjected, keyed by the injected type's raw class;
     * observe subscribes to that stream.
     */
    private static final EventBus eventBus = new EventBus();

    /**
     * One provider per requested class for getInstance, filled only once the client injector
     * exists; nothing here removes entries.
     */
    private static final Map<Class<?>, Provider<?>> providerCache = new ConcurrentHashMap<>();

    /**
     * Injector that only holds the global services.
     */
    static final Injector globalInjector = Guice.createInjector(
            new ServiceModule()
    );

    /**
     * Null until initInjector assigns it; this null test is what limits lookups to global
     * services.
     */
    static Injector injector;

    /**
     * ModBase and Marker4 types get lazy providers before the injector is checked, so they are not
     * rejected by checkGlobal even before startup. Other classes go to the global injector only if
     * listed, otherwise to the client injector, without caching.
     */
    public static <T> Provider<@Nullable T> getProvider(final Class<T> clazz) {

        if (ModBase.class.isAssignableFrom(clazz)) {
            return new net.selvotro.feather.LazyModuleProvider(clazz);
        }

        if (Marker4.class.isAssignableFrom(clazz)) {
            final Class<Marker4> moduleClass = (Class<Marker4>) clazz;
            return (Provider) new LazyModuleProvider(moduleClass);
        }

        if (injector == null) {
            checkGlobal(clazz);

            return globalInjector.getProvider(clazz);
        }

        return injector.getProvider(clazz);
    }

    /**
     * Before startup this is a direct global lookup after the global check. Afterwards the first
     * call for a class resolves a provider; if another thread stored one first, putIfAbsent
     * returns it and that one is used, so all callers share one provider per class.
     */
    @Nullable
    @SuppressWarnings("unchecked")
    public static <T> T getInstance(final Class<T> clazz) {

        if (injector == null) {
            checkGlobal(clazz);

            return globalInjector.getInstance(clazz);
        }

        Provider<?> provider = providerCache.get(clazz);

        if (provider == null) {
            provider = resolveProvider(injector, clazz);

            final Provider<?> existing = providerCache.putIfAbsent(clazz, provider);

            if (existing != null) {
                provider = existing;
            }
        }

        return (T) provider.get();
    }

    /**
     * For a singleton binding or a class in GLOBAL_SERVICES, this gets the instance at once and
     * returns a provider that always yields that captured object, skipping Guice on later calls.
     * Any other binding keeps its own provider, so each get follows its scope. Example:
     * ProfileService is global, so its first getInstance fixes the object returned from then on.
     */
    private static Provider<?> resolveProvider(Injector injector, Class<?> clazz) {
        final Binding<?> binding = injector.getBinding(clazz);

        // Singletons and global services are resolved once and cached.
        if (!Scopes.isSingleton(binding) && !GLOBAL_SERVICES.contains(clazz)) {
            return binding.getProvider();
        }

        final Object instance = binding.getProvider().get();

        return () -> instance;
    }

    public static <T> Observable<T> observe(Class<T> clazz) {
        return eventBus.observe(clazz);
    }

    public static boolean isReady() {
        return injector != null;
    }

    private static void checkGlobal(final Class<?> clazz) {
        if (GLOBAL_SERVICES.contains(clazz)) {
            return;
        }

        throw new Check.WishException(
                "WishServiceProvider",
                "{} is not defined as a global service and cannot "
                        + "be accessed through Wish's global injector",
                clazz
        );
    }

    public static class ServiceInjectors {
        public static Injector getInjector() {
            return GuiceServices.injector;
        }

        public static Injector getGlobalInjector() {
            return GuiceServices.globalInjector;
        }

        /**
         * Builds the client injector in DEVELOPMENT stage, where Guice creates singletons on first
         * use except those bound with asEagerSingleton.
         */
        public static void initInjector() {
            GuiceServices.injector = Guice.createInjector(
                    Stage.DEVELOPMENT,
                    new GlobalServiceModule(),
                    new FeatherPathModule(),
                    new WishGuiceModule(),
                    new net.selvotro.feather.ServiceModule(),

                    new ServiceBindingModule(),
                    new FeatherModule(),
                    new MinecraftClientModule(),
                    new FeatherModule2(),
                    new FeatureBindingModule()
            );
        }
    }

    /**
     * Binds every global class in the client injector to the global injector's instance, so a
     * class held as a singleton there is the same object from both. It overrides configure without
     * calling super, so this module registers no injection listener.
     */
    static class GlobalServiceModule extends InjectionListenerModule {
        @Override
        protected void configure() {
            for (Class<?> globalService : GLOBAL_SERVICES) {
                bindGlobalService(globalService);
            }
        }

        /**
         * Binds a global service to the instance held by the global injector.
         */
        private <T> void bindGlobalService(Class<T> clazz) {
            // The lookup runs on each provision, not at bind time.
            bind(clazz).toProvider(() -> globalInjector.getInstance(clazz));
        }
    }

    /**
     * Lazily loads a module from the injector when {@link #getModule()} is called.
     */
    static class LazyModuleProvider implements Provider<Marker4> {
        private final Class<Marker4> moduleClass;

        private Marker4 module;

        public LazyModuleProvider(Class<Marker4> moduleClass) {
            this.moduleClass = moduleClass;
        }

        /**
         * Gets the module from the injector when it is first called and returns it.
         *
         * @return the initialized module, or null if the client isn't initialized yet
         */
        public Marker4 getModule() {
            // A null before startup is not stored, so later calls retry once the injector exists.
            if (injector == null) {
                return null;
            }

            if (module != null) {
                return module;
            }

            // After the first lookup the stored instance is returned even if the binding is not a
            // singleton.
            module = injector.getInstance(moduleClass);
            return module;
        }

        @Override
        public Marker4 get() {
            return getModule();
        }
    }

    /**
     * Configures the global injector, and super.configure adds the listener so global objects also
     * reach the event bus. RenderScene, ValueHandler and the RHI state manager are linked to
     * implementation classes as singletons. Every other non-interface global class becomes an
     * eager singleton, built when the injector is created. Interfaces are skipped by the loop.
     */
    static class ServiceModule  extends InjectionListenerModule {
        @Override
        protected void configure() {
            super.configure();
            for (Class<?> globalService : GLOBAL_SERVICES) {
                if (globalService.equals(RenderScene.class)) {
                    bind(RenderScene.class).to(ScaledScreen.class).in(Scopes.SINGLETON);
                } else if (globalService.equals(ValueHandler.class)) {
                    bind(ValueHandler.class).to(HandleLifetimeManager.class).in(Scopes.SINGLETON);
                } else if (globalService.equals(net.selvotro.feather.rhi.opengl.RhiGlStateManager.class)) {
                    bind(net.selvotro.feather.rhi.opengl.RhiGlStateManager.class).to(net.selvotro.feather.renderer.rhi.bridge.opengl.FeatherRhiGlStateManager.class).in(Scopes.SINGLETON);
                } else if (!globalService.isInterface()) {
                    bind(globalService).asEagerSingleton();
                }
            }
        }

        /**
         * Supplies ModEntryLookup as a singleton DefaultModEntryLookup.
         */
        @Singleton
        @Provides
        ModEntryLookup provideService() {
            return new DefaultModEntryLookup();
        }
    }


    /**
     * Watches every type Guice encounters and, after each injection, reports the object under its
     * raw type; subclasses keep this only by calling super.configure.
     */
    public static abstract class InjectionListenerModule extends AbstractModule {
        protected void configure() {
            bindListener(Matchers.any(), new TypeListener() {
                public <I> void hear(TypeLiteral<I> literal, TypeEncounter<I> encounter) {
                    encounter.register(new InjectionListener<I>() {
                        public void afterInjection(I injectee) {
                            notifyInjected(literal.getRawType(), injectee);
                        }
                    });
                }
            });
        }
    }

    public static <I> void notifyInjected(Class<? super I> clazz, I injectee) {
        eventBus.post(clazz, injectee);
    }


}
