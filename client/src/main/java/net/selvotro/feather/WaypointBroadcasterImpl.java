/*
 * Package-private Guice singleton that forwards sendBeacon to WaypointBeaconSender and
 * sendWaypointList to WaypointListSender unchanged and keeps no state of its own. Outside the
 * package it is reached through the WaypointBroadcaster interface.
 */
package net.selvotro.feather;

import java.util.Collection;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

import org.jetbrains.annotations.NotNull;

@Singleton
class WaypointBroadcasterImpl implements WaypointBroadcaster {

    private final WaypointBeaconSender beaconSender;
    private final WaypointListSender waypointListSender;

    @Inject
    WaypointBroadcasterImpl(WaypointBeaconSender beaconSender, WaypointListSender waypointListSender) {
        this.beaconSender = beaconSender;
        this.waypointListSender = waypointListSender;
    }

    @Override
    public void sendBeacon(boolean show, @NotNull Collection<Waypoint> waypoints) {
        this.beaconSender.sendBeacon(show, waypoints);
    }

    @Override
    public void sendWaypointList(@NotNull Collection<Waypoint> waypoints) {
        this.waypointListSender.sendWaypointList(waypoints);
    }
}
