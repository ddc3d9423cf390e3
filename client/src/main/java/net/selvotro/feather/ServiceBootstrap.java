/*
 * Guice singleton with an injectable no-argument constructor and an init method; it also holds
 * AnimationsModule lazily through ModuleRegistry2.
 */
package net.selvotro.feather;

import net.selvotro.vendor.com.google.inject.Inject;
import net.selvotro.vendor.com.google.inject.Singleton;

import org.spongepowered.asm.mixin.Unique;

@Singleton
public class ServiceBootstrap {
    @Inject
    public ServiceBootstrap() {

    }

    public void init() {
    }

    @Unique
    private static final ValueHolder<AnimationsModule> logger = ModuleRegistry2.lazy(AnimationsModule.class);
}
