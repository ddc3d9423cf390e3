/*
 * Wraps a waypoint collection in a LoadWaypointsMessage and sends it to the frontend through
 * MessageSender, without success or error callbacks.
 */
package net.selvotro.feather;

import java.util.Collection;

import net.selvotro.vendor.javax.inject.Inject;

import org.jetbrains.annotations.NotNull;

public class WaypointListSender {

    private final MessageSender messageBus;

    @Inject
    WaypointListSender(MessageSender messageBus) {
        this.messageBus = messageBus;
    }

    public void sendWaypointList(@NotNull Collection<Waypoint> waypoints) {
        LoadWaypointsMessage message = new LoadWaypointsMessage(waypoints);
        this.messageBus.sendToFrontend(message);
    }
}
