/*
 * Singleton service with an injectable no-argument constructor and no state or behaviour.
 */
package net.selvotro.feather;

import net.selvotro.vendor.com.google.inject.Inject;
import net.selvotro.vendor.com.google.inject.Singleton;

@Singleton
public class DefaultService {

    @Inject
    public DefaultService() {}
}
