/*
 * Empty class that the injector creates once and shares, through its public no-argument
 * constructor.
 */
package net.selvotro.feather;

import net.selvotro.vendor.com.google.inject.Inject;
import net.selvotro.vendor.com.google.inject.Singleton;

@Singleton
public class InjectableSingleton {
    @Inject
    public InjectableSingleton() {
    }
}
