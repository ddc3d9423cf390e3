/*
 * Declares module loading and per-module configuration; Guice binds it to ModuleLoader2 unless
 * told otherwise.
 */
package net.selvotro.feather;

import net.selvotro.vendor.com.google.inject.ImplementedBy;

import org.jetbrains.annotations.NotNull;

@ImplementedBy(ModuleLoader2.class)
public interface LayoutHost {

    void loadModules();

    <T extends ModuleConfig> void configureModule(@NotNull ModBase<T> module);
}
