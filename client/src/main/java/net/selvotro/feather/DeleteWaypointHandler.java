/*
 * Removes the waypoint whose name the request carries and reports the result through the success
 * or failure callback; getMessageType marks this handler for delete-waypoint messages.
 */
package net.selvotro.feather;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

public class DeleteWaypointHandler implements MessageHandler<DeleteWaypointRequest, CallbackMessage2, CallbackMessage> {

    @NotNull
    private final WaypointsModule waypoints2;

    public DeleteWaypointHandler(@NotNull WaypointsModule waypoints) {
        this.waypoints2 = waypoints;
    }

    @Override
    public void send(
        DeleteWaypointRequest message,
        Consumer<CallbackMessage2> success,
        Consumer<CallbackMessage> failure
    ) throws Exception {

        // Exactly one callback runs: failure when no waypoint has that name, success otherwise.
        if (!this.waypoints2.removeWaypointByName(message.getWaypoint())) {
            // The failure text is fixed and does not include the requested name.
            failure.accept(new CallbackMessage("Waypoint not found"));
            return;
        }

        // Success is reported only after the waypoint is removed, with a fixed "success" text.
        success.accept(new CallbackMessage2("success"));
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.DELETE_WAYPOINT;
    }
}
