/*
 * Defines two marker operations, publishing with a show flag and clearing; ImplementedBy binds
 * MarkerServiceImpl by default.
 */
package net.selvotro.feather;

import java.util.Collection;

import net.selvotro.vendor.com.google.inject.ImplementedBy;

import org.jetbrains.annotations.NotNull;

@ImplementedBy(MarkerServiceImpl.class)
public interface MarkerService {

    void publishMarkers(boolean show, @NotNull Collection<Waypoint> markers);

    void clearMarkers(@NotNull Collection<Waypoint> markers);
}
