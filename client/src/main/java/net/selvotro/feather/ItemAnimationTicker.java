/*
 * Injected singleton whose tick() delegates to init() on the injected ServiceBootstrap, so every
 * call to tick reruns that init.
 */
package net.selvotro.feather;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

@Singleton
public class ItemAnimationTicker {
    private final ServiceBootstrap itemModelAnimations;

    @Inject
    ItemAnimationTicker(ServiceBootstrap itemModelAnimations) {
        this.itemModelAnimations = itemModelAnimations;
    }

    public void tick() {
        this.itemModelAnimations.init();
    }
}
