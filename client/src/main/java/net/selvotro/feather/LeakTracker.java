/*
 * Entry point for resource leak tracking. With no other Guice binding, getInstance resolves to
 * PhantomLeakTracker through @ImplementedBy.
 */
package net.selvotro.feather;

import net.selvotro.vendor.com.google.inject.ImplementedBy;

@ImplementedBy(PhantomLeakTracker.class)
public abstract class LeakTracker {

    public static LeakTracker getInstance() {
        return GuiceServices.getInstance(LeakTracker.class);
    }

    public abstract LeakHandle track(Runnable cleanup, String name);
    public abstract LeakHandle getNoOpHandle();
    public abstract void drainQueue();
}
