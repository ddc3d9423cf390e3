/*
 * Contract for registering action handlers and storing launcher-type settings by string key; Guice
 * falls back to DefaultComponentRegistry when no explicit binding exists.
 */
package net.selvotro.feather;

import net.selvotro.vendor.com.google.inject.ImplementedBy;

import org.jetbrains.annotations.NotNull;

@ImplementedBy(DefaultComponentRegistry.class)
public interface ComponentRegistry {

    <T extends Action, S extends Action, F extends Action> void registerComponent(
        @NotNull ActionHandler<T, S, F> component
    );

    void putSetting(@NotNull String key, @NotNull LauncherType value);

}
