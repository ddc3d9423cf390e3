/*
 * Contract for registering message handlers and named launcher factories; Guice binds
 * RenderGraphServiceImpl unless another binding is given.
 */
package net.selvotro.feather;

import net.selvotro.vendor.com.google.inject.ImplementedBy;

import org.jetbrains.annotations.NotNull;

@ImplementedBy(RenderGraphServiceImpl.class)
public interface RenderGraphService {

    <T extends ActionProvider, S extends ActionProvider, F extends ActionProvider> void register(@NotNull MessageHandler<T, S, F> interaction);

    void registerFactory(@NotNull String typeName, @NotNull LauncherType factory);
}
