/*
 * Handles CREATE_UPDATE_WAYPOINT by updating an existing waypoint when the message names one, or
 * saving the payload as a new waypoint otherwise. Both paths set server and world from the
 * module's current IDs rather than the payload's, and both end with a success reply.
 */
package net.selvotro.feather;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

public class CreateUpdateWaypointHandler implements MessageHandler<CreateWaypointMessage, CallbackMessage, CallbackMessage> {

    @NotNull
    private final WaypointsModule waypointManager;

    public CreateUpdateWaypointHandler(@NotNull WaypointsModule waypointManager) {
        this.waypointManager = waypointManager;
    }

    @Override
    public void handle(CreateWaypointMessage message, Consumer<CallbackMessage> reply, Consumer<CallbackMessage> replyError) {
        Waypoint payload = message.getPayload();

        // Lookup is by exact name; an unknown name throws IllegalArgumentException instead of
        // using replyError, so no reply is sent. The payload's name is copied too, so this path
        // can rename the waypoint.
        if (message.getWaypoint() != null) {
            final Waypoint waypoint = this.waypointManager.getWaypoints().stream()
                    .filter(w -> w.getName().equals(message.getWaypoint()))
                    .findAny().orElse(null);

            if (waypoint == null)
                throw new IllegalArgumentException("Waypoint not found");

            waypoint.setName(payload.getName());
            waypoint.setToggled(payload.isToggled());
            waypoint.setColor(payload.getColor());
            waypoint.setLocation(payload.getLocation());
            waypoint.setServer(this.waypointManager.getCurrentServerId());
            waypoint.setWorld(this.waypointManager.getCurrentWorldId());
        } else {
            payload.setServer(this.waypointManager.getCurrentServerId());
            payload.setWorld(this.waypointManager.getCurrentWorldId());
            // Saved with null as the first argument; the update path instead edits the found
            // object in place without calling saveWaypoint.
            this.waypointManager.saveWaypoint(null, payload);
        }

        reply.accept(new CallbackMessage("success"));
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.CREATE_UPDATE_WAYPOINT;
    }
}
