/*
 * Wraps a collection of waypoints in a LoadWaypointsMessage and sends it to the frontend through
 * the injected MessageSender in a single call.
 */
package net.selvotro.feather;

import java.util.Collection;

import net.selvotro.vendor.javax.inject.Inject;

import org.jetbrains.annotations.NotNull;

public class WaypointSync {
    private final MessageSender messageHandler;

    @Inject
    WaypointSync(MessageSender messageHandler) {
        this.messageHandler = messageHandler;
    }

    public void sendLoadWaypoints(@NotNull Collection<Waypoint> waypoints) {
        LoadWaypointsMessage loadWaypoints = new LoadWaypointsMessage(waypoints);
        messageHandler.sendToFrontend(loadWaypoints);
    }
}
