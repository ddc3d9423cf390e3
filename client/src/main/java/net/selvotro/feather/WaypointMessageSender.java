/*
 * Handles create-or-update waypoint messages by saving the waypoint and payload through
 * WaypointsModule and replying success. The failure consumer is never called; an exception from
 * saveWaypoint propagates to the caller.
 */
package net.selvotro.feather;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

public class WaypointMessageSender implements MessageHandler<WaypointMessage, CallbackMessage2, CallbackMessage> {

    @NotNull
    private final WaypointsModule waypoints;

    public WaypointMessageSender(@NotNull WaypointsModule waypoints) {
        this.waypoints = waypoints;
    }

    @Override
    public void send(WaypointMessage message, Consumer<CallbackMessage2> success, Consumer<CallbackMessage> failure) throws Exception {
        this.waypoints.saveWaypoint(message.getWaypoint(), message.getPayload());
        success.accept(new CallbackMessage2("success"));
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.CREATE_UPDATE_WAYPOINT;
    }
}
