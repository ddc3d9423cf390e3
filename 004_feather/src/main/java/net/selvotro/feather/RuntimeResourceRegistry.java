package net.selvotro.feather;

import com.google.common.collect.Maps;

import java.util.Map;

import net.selvotro.feather.mixin.core.ResourcesAccessor;
import net.selvotro.feather.mixin.core.ReloadInstanceAccessor;
import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3294;

/**
 * Maintains a list of generated resources and adds them to the resource manager lookups.
 */
@Singleton
public class RuntimeResourceRegistry {
    public static final String NAMESPACE = "feather_rt";

    private final TaskScheduler scheduler;

    private final Map<class_2960, RuntimeResourceFactory> runtimeResources = Maps.newHashMap();

    private final FeatherResourcePack resourceManager;

    @Inject
    RuntimeResourceRegistry(TaskScheduler scheduler) {
        // The pack keeps a reference to this registry, so later register and unregister calls are
        // visible through it.
        this.resourceManager = new FeatherResourcePack(this);
        this.scheduler = scheduler;
    }

    public void bind() {
        // The pack is installed once through the scheduler and again on every reload callback, so
        // the namespace entry is present after reloads.
        this.scheduler.scheduleSync((Runnable) this::applyResources, 1);
        ReloadListener.reloadEvent.add((ReloadListener) this::applyResources);
    }

    /**
     * Registers a new runtime resource with the specified identifier.
     *
     * @param identifier The desired location of the resource inside the resource manager
     * @param ref The resource to register
     */
    public void register(class_2960 identifier, RuntimeResourceFactory ref) {
        // Registering an identifier again replaces its factory. The pack sees the change on its
        // next lookup.
        this.runtimeResources.put(identifier, ref);
    }

    /**
     * Looks up a runtime resource by its location.
     * @param identifier The location
     * @return The resource factory, or <code>null</code> if there was no resource at the location
     */
    public RuntimeResourceFactory get(class_2960 identifier) {
        return this.runtimeResources.get(identifier);
    }

    /**
     * Removes a registered runtime resource.
     *
     * @param identifier The location of the resource to remove
     */
    public void unregister(class_2960 identifier) {
        this.runtimeResources.remove(identifier);
    }

    private void applyResources() {
        // Replaces whatever pack is mapped to NAMESPACE. Repeating the call puts the same instance
        // back.
        getDomainResourceManagers().put(NAMESPACE, this.resourceManager);
    }

    /**
     * Places the path in the NAMESPACE namespace, e.g. identifier("x.png") lives under feather_rt.
     */
    public static class_2960 identifier(String path) {
        return Identifiers.of(NAMESPACE, path);
    }

    private static Map<String, class_3294> getDomainResourceManagers() {
        // The casts rely on the mixin accessors being applied to these classes.
        var manager = (ResourcesAccessor) class_310.method_1551().method_1478();
        var accessor = (ReloadInstanceAccessor) manager.getResources();
        return accessor.getDomainResourceManagers();
    }
}
