package net.selvotro.feather;

import java.util.Collection;
import java.util.Set;

import net.selvotro.vendor.com.google.inject.ImplementedBy;

import org.jetbrains.annotations.NotNull;

/**
 * Internal service for controlling the state of {@link Module}s
 * Mods that a server disables are tracked and loaded or unloaded from here.
 */
@ImplementedBy(ModStateServiceImpl.class)
public interface ModStateService {

    /**
     * Registers the load veto and the per-connection reset. It must run before server-disabled
     * mods are relied on.
     */
    void init();

    /**
     * Adds mods to be disabled
     * Core mods are skipped. The added mods are unloaded on runtime
     * and are not allowed to load again until they are removed from the disabled set
     * @param modules Mods to disable list
     */
    void addDisabled(@NotNull Collection<ModuleType> modules);

    /**
     * Try to enable the specified mods on runtime
     * Has no effect for a {@link ModuleType} that is disabled through {@link ModStateService#addDisabled(Collection)}
     * @param modules Mods to enable list
     * @return Whether any module has been enabled
     */
    boolean enableMods(@NotNull Collection<ModuleType> modules);

    /**
     * Try to disable the specified non-core mods on runtime
     * Use {@link ModStateService#addDisabled(Collection)} to keep them disabled
     * @param modules Mods to disable list
     * @return Whether any module has been disabled
     */
    boolean disableMods(@NotNull Collection<ModuleType> modules);

    /**
     * Indicates if the specified mod has been disabled with {@link ModStateService#addDisabled(Collection)}
     * @param moduleType The module type
     * @return Whether the module is disabled
     */
    boolean isDisabled(ModuleType moduleType);

    /**
     * Removes mods from the disabled set and tries to enable them again on runtime
     * @param modules Mods to remove list
     */
    void removeDisabled(@NotNull Collection<ModuleType> modules);

    /**
     * Removes all mods that have been added with {@link ModStateService#addDisabled(Collection)} and tries to enable them again
     */
    void clearDisabled();

    /**
     * Grabs all currently disabled mods that are disabled through the {@link ModStateService#addDisabled(Collection)} method
     * @return All disabled mods
     */
    @NotNull Set<ModuleType> getDisabledMods();

    /**
     * The implementation resets this to false on every login event.
     */
    void setBypassMissPenalty(boolean b);
}
