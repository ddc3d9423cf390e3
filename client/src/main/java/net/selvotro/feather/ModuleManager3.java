/*
 * Declares operations to enable, disable and query groups of ModuleType modules, to reload or
 * clear them, and to switch the whole manager's activity on or off; the behaviour itself comes
 * from the implementing class.
 */
package net.selvotro.feather;

import java.util.Collection;
import java.util.Set;

import net.selvotro.vendor.com.google.inject.ImplementedBy;

import org.jetbrains.annotations.NotNull;

/**
 * When no explicit binding exists, Guice injects ModuleManager2 for this interface.
 */
@ImplementedBy(ModuleManager2.class)
public interface ModuleManager3 {

    void clear();

    void enable(@NotNull Collection<ModuleType> feature);

    void disable(@NotNull Collection<ModuleType> feature);

    void reload();

    /**
     * The result for an empty collection is left to the implementation, as for isAnyEnabled.
     */
    boolean areAllEnabled(@NotNull Collection<ModuleType> features);

    boolean isAnyEnabled(@NotNull Collection<ModuleType> features);

    boolean isBlocked(ModuleType element);

    @NotNull Set<ModuleType> getEnabled();

    void setActive(boolean active);
}
