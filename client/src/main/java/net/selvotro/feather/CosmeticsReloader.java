/*
 * Injected singleton whose reload just calls initialize on the AnimationsModuleHolder it was
 * given.
 */
package net.selvotro.feather;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

@Singleton
public class CosmeticsReloader {

    private final AnimationsModuleHolder service;

    @Inject
    CosmeticsReloader(AnimationsModuleHolder service) {
        this.service = service;
    }

    public void reload() {
        this.service.initialize();
    }
}
