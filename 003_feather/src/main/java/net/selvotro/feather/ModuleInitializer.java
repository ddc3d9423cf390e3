/*
 * Contract for giving modules their config, either for every registered module at once or for a
 * single module; Guice binds it to ModuleInitializerImpl.
 */
package net.selvotro.feather;

import net.selvotro.vendor.com.google.inject.ImplementedBy;

import org.jetbrains.annotations.NotNull;

@ImplementedBy(ModuleInitializerImpl.class)
public interface ModuleInitializer {

    void initializeAll();

    <T extends ModuleConfig> void initializeModule(@NotNull ModBase<T> module);

}
