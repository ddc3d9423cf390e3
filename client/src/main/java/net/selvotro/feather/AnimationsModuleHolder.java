/*
 * Singleton whose only state is a static lazy provider of AnimationsModule obtained from
 * ComponentRegistry2. Its injected constructor and initialize have empty bodies.
 */
package net.selvotro.feather;

import net.selvotro.vendor.com.google.inject.Inject;
import net.selvotro.vendor.com.google.inject.Singleton;

import org.spongepowered.asm.mixin.Unique;

@Singleton
public class AnimationsModuleHolder {

    @Unique
    private static final ValueHolder<AnimationsModule> animationsModule =
            ComponentRegistry2.lazyProvider(AnimationsModule.class);

    @Inject
    public AnimationsModuleHolder() {}

    public void initialize() {}
}
