/*
 * Enable, disable and reload controls for an audio session, bound by default to
 * ClientLifecycleListener.
 */
package net.selvotro.feather;

import net.selvotro.vendor.com.google.inject.ImplementedBy;

@ImplementedBy(value=ClientLifecycleListener.class)
public interface AudioSessionController {
    void enable();

    void disable();

    void reload();
}
