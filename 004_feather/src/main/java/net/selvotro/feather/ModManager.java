package net.selvotro.feather;

import java.util.Collection;
import java.util.Set;

import net.selvotro.vendor.com.google.inject.ImplementedBy;

import org.jetbrains.annotations.NotNull;

/**
 * Guice binds this interface to ModManagerImpl when no explicit binding exists.
 */
@ImplementedBy(ModManagerImpl.class)
public interface ModManager {

    /**
     * Registers the mod manager
     * hooks into the registries.
     */
    void register();

    /**
     * Disable a collection of mods.
     * This will add the non-core mods to the disabled set.
     *
     * @param modules modules to disable
     */
    void disableMods(@NotNull Collection<ModuleType> modules);

    /**
     * Enables a collection of mods.
     * This will remove the mods from the disabled set.
     *
     * @param modules modules to enable
     */
    void enableMods(@NotNull Collection<ModuleType> modules);

    /**
     * Clears the disabled set and loads the previously disabled mods again.
     */
    void reloadMods();

    /**
     * Loads the given modules that are not disabled, not yet loaded and enabled,
     * refreshes the state and shows a notification.
     *
     * @param modules modules to load
     * @return if modules were loaded
     */
    boolean loadMods(@NotNull Collection<ModuleType> modules);

    /**
     * Unloads the given non-core modules that are loaded,
     * refreshes the state and shows a notification.
     *
     * @param modules modules to unload
     * @return if modules were unloaded
     */
    boolean unloadMods(@NotNull Collection<ModuleType> modules);

    /**
     * Returns whether a module is disabled.
     *
     * @param module module to query
     * @return true if disabled
     */
    boolean isDisabled(ModuleType module);

    /**
     * Returns the modules currently marked disabled. Core modules never enter this set through
     * disableMods.
     */
    @NotNull
    Set<ModuleType> getDisabledMods();

    /**
     * Sets whether the client bypasses the attack miss penalty.
     *
     * @param bypass true to bypass
     */
    void setBypassMissPenalty(boolean bypass);
}
