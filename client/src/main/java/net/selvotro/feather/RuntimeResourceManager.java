/*
 * Keeps a registry of runtime resource factories keyed by class_2960 identifiers. It installs a
 * FeatherResourcePackProvider backed by that registry into the domain resource manager map for the
 * runtime namespace. The provider is put in once through the scheduler after init, and again on
 * every reload event. The provider reads the registry on each lookup, so later registrations and
 * removals take effect on the next lookup.
 */
package net.selvotro.feather;

import com.google.common.collect.Maps;

import java.util.Map;

import net.selvotro.feather.mixin.core.MultiPackResourceManagerAccessor;
import net.selvotro.feather.mixin.core.ReloadableResourcesAccessor;
import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3294;

@Singleton
public class RuntimeResourceManager {

    public static final String NAMESPACE = "feather_rt";

    private final TaskScheduler scheduler;
    private final Map<class_2960, RuntimeResourceFactory> runtimeResources = Maps.newHashMap();
    /**
     * One provider for the manager's whole lifetime; the same instance is re-inserted each time.
     */
    private final FeatherResourcePackProvider packProvider = new FeatherResourcePackProvider(this);

    @Inject
    RuntimeResourceManager(TaskScheduler scheduler) {
        this.scheduler = scheduler;
    }

    public void init() {
        scheduler.scheduleInline(this::registerResourceManagers, 1L);

        ReloadListener.reloadEvent.register((ReloadListener) this::registerResourceManagers);
    }

    public void register(class_2960 identifier, RuntimeResourceFactory factory) {
        // A second registration for the same identifier replaces the first factory.
        runtimeResources.put(identifier, factory);
    }

    public RuntimeResourceFactory getRuntimeResource(class_2960 identifier) {
        // Returns null when nothing is registered, which the provider turns into an empty
        // Optional.
        return runtimeResources.get(identifier);
    }

    public void unregister(class_2960 identifier) {
        runtimeResources.remove(identifier);
    }

    private void registerResourceManagers() {
        // put replaces whatever manager the map held for this namespace.
        getDomainResourceManagers().put(RuntimeResourceManager.NAMESPACE, packProvider);
    }

    public static class_2960 createIdentifier(String path) {
        return Identifiers.of(RuntimeResourceManager.NAMESPACE, path);
    }

    private static Map<String, class_3294> getDomainResourceManagers() {
        // Reaches the map through accessor interfaces cast onto the object returned by
        // class_310.method_1551().method_1478().
        return ((MultiPackResourceManagerAccessor) ((ReloadableResourcesAccessor) class_310.method_1551()
                .method_1478())
                .getResources())
                .getDomainResourceManagers();
    }
}
