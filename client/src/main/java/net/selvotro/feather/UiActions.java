/*
 * Declares UI action operations; Guice's ImplementedBy names DispatcherBinder as the default
 * binding.
 */
package net.selvotro.feather;

import net.selvotro.vendor.com.google.inject.ImplementedBy;

@ImplementedBy(DispatcherBinder.class)
public interface UiActions {

    void open();

    void close();

    void reset();

    void save();

    void recordChange();

    void currentChange();

    void disable();
}
