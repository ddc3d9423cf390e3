/*
 * Interface for sending waypoint beacons and waypoint lists; Guice binds WaypointBroadcasterImpl
 * unless another binding is given.
 */
package net.selvotro.feather;

import java.util.Collection;

import net.selvotro.vendor.com.google.inject.ImplementedBy;

import org.jetbrains.annotations.NotNull;

@ImplementedBy(WaypointBroadcasterImpl.class)
public interface WaypointBroadcaster {

    void sendBeacon(boolean show, @NotNull Collection<Waypoint> waypoints);

    void sendWaypointList(@NotNull Collection<Waypoint> waypoints);
}
