/*
 * Singleton holding a lazily resolved supplier for AnimationsModule; its injected constructor and
 * initialize do no work.
 */
package net.selvotro.feather;

import net.selvotro.vendor.com.google.inject.Inject;
import net.selvotro.vendor.com.google.inject.Singleton;

import org.spongepowered.asm.mixin.Unique;

@Singleton
public class ModuleRegistryHolder {

    @Unique
    private static final ElementSupplier<AnimationsModule> animationsSupplier =
            ElementRegistry.lazyOf(AnimationsModule.class);

    @Inject
    public ModuleRegistryHolder() {}

    public void initialize() {

    }

}
