/*
 * Manages the lifecycle of the modules held by the registry. The bulk methods walk the registry
 * and hand each module to load or unload, and both of those return early when the loaded flag
 * already matches, so repeated calls do nothing. Loading first runs a global callback that can
 * veto it, then sets the flag, runs one-time initialization and fires the load hooks and a
 * per-module callback. enableAll unloads and then reloads non-core modules, while reloadAll
 * registers each module with this loader and its collaborators before loading it.
 */
package net.selvotro.feather;

import java.util.List;
import java.util.stream.Collectors;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Provider;
import net.selvotro.vendor.javax.inject.Singleton;

import org.jetbrains.annotations.NotNull;

@Singleton
public class ModuleLoader {

    @NotNull
    private final ModuleRegistry2 moduleRegistry;

    @NotNull
    private final KeybindHandler moduleDataStore;

    @NotNull
    private final NotificationHandler moduleContext;

    @NotNull
    private final Provider<RefreshCoordinator> settingsProvider;

    @Inject
    ModuleLoader(@NotNull ModuleRegistry2 moduleRegistry,
                  @NotNull KeybindHandler moduleDataStore,
                  @NotNull NotificationHandler moduleContext,
                  @NotNull Provider<RefreshCoordinator> settingsProvider) {
        this.moduleRegistry = moduleRegistry;
        this.moduleDataStore = moduleDataStore;
        this.moduleContext = moduleContext;
        this.settingsProvider = settingsProvider;
    }

    public void enableAll() {
        // Both passes skip core modules, so those stay loaded. Unloading first clears the loaded
        // flag, so every enabled non-core module runs load's hooks again.
        unloadModules(true);
        loadModules(true);
    }

    /**
     * Registers every module again and loads the enabled ones.
     */
    public void reloadAll() {
        loadModules(false);
    }

    private void loadModules(boolean initialLoad) {
        for (ModBase<?> module : moduleRegistry.getAll()) {

            // Only the initial pass leaves core modules alone; the reload pass handles them too.
            if (initialLoad && module.createSnapshot().isCore()) {
                continue;
            }

            if (!initialLoad) {
                // The provider is asked once per module, so each registration gets whatever
                // instance it returns at that moment.
                module.register(
                        this,
                        this.moduleDataStore,
                        this.moduleContext,
                        this.settingsProvider.get()
                );
            }

            if (module.getConfig().isEnabled()) {
                load(module);
            }
        }
    }

    /**
     * Unloads every loaded module, core modules included.
     */
    public void disableAll() {
        unloadModules(false);
    }

    private void unloadModules(boolean notifyCallbacks) {

        // Copying to a list allows walking by index from the end, which unloads modules in the
        // reverse of the order the load pass uses.
        List<ModBase<?>> modules = moduleRegistry.getAll().stream().collect(Collectors.toList());
        for (int i = modules.size() - 1; i >= 0; i--) {

            ModBase<?> module = modules.get(i);
            if (notifyCallbacks && module.createSnapshot().isCore()) {
                continue;
            }

            if (module.isLoaded()) {
                unload(module);
            }
        }
    }

    public void load(@NotNull ModBase<?> module) {
        if (module.isLoaded()) {
            return;
        }

        // A FAIL result returns before the loaded flag is set, so a later load call tries again.
        ValidationResult result = Loadable.LOAD_ALL.getValue().load(module);
        if (result == ValidationResult.FAIL) {
            Loggers.LOGGER.debug("Module {} was not loaded because callback was cancelled", module.createSnapshot());
            return;
        }

        module.setLoaded(true);

        // Unload never resets the initialized flag, so this block runs once per module object,
        // even across reloads.
        if (!module.isInitialized()) {
            module.initialize();
            module.setInitialized(true);

            if (module instanceof HudModule2) {
                HudModule2<?> hud = (HudModule2<?>) module;
                if (!hud.isRenderInitialized()) {
                    hud.onClose();
                    hud.setRenderInitialized(true);
                }
            }
        }

        module.onLoad();
        module.onReload();

        Loadable.LOAD_EACH.getValue().load(module);
    }

    public void unload(@NotNull ModBase<?> module) {
        if (!module.isLoaded()) {
            return;
        }

        // The flag is cleared first, so a second unload call returns early instead of firing the
        // hooks again.
        module.setLoaded(false);
        module.onUnload();

        Unloadable.UNLOADER_REGISTRY.getListener().unload(module);
    }

}
