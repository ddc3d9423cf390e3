/*
 * Start, stop and reload hooks. Guice uses KeyBindingResetter when nothing else is bound.
 */
package net.selvotro.feather;

import net.selvotro.vendor.com.google.inject.ImplementedBy;

@ImplementedBy(KeyBindingResetter.class)
public interface SessionHandler {

    void start();

    void stop();

    void reload();
}
