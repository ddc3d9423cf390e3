/*
 * Receives updates of a Macro set and its clearing; Guice defaults the binding to AutoTextActions.
 */
package net.selvotro.feather;

import java.util.Set;

import net.selvotro.vendor.com.google.inject.ImplementedBy;

import org.jetbrains.annotations.NotNull;

@ImplementedBy(AutoTextActions.class)
public interface SetListener {

    void onSetUpdated(@NotNull Set<Macro> set);

    void onSetCleared();
}
