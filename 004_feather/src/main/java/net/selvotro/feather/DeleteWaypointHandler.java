/*
 * Handles DELETE_WAYPOINT messages by finding a waypoint in the module's set whose name exactly
 * equals the requested one and removing it. A missing name sends a MessagePayload error and
 * returns before any removal; otherwise success is replied after removeWaypoint. If several
 * waypoints share the name, findAny picks one and only that one is removed.
 */
package net.selvotro.feather;

import java.util.Optional;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

public class DeleteWaypointHandler implements MessageHandler<DeleteWaypointAction, CallbackMessage, MessagePayload> {

    @NotNull
    private final WaypointsModule waypointManager;

    public DeleteWaypointHandler(@NotNull WaypointsModule waypointManager) {
        this.waypointManager = waypointManager;
    }

    @Override
    public void handle(DeleteWaypointAction message, Consumer<CallbackMessage> reply, Consumer<MessagePayload> replyError) {
        String waypointName = message.getWaypointName();

        Optional<Waypoint> optionalWaypoint = this.waypointManager.getWaypointSet().stream().filter(w -> w.getName().equals(waypointName)).findAny();
        if (!optionalWaypoint.isPresent()) {
            replyError.accept(new MessagePayload("Waypoint not found"));
            return;
        }

        this.waypointManager.removeWaypoint(optionalWaypoint.get());
        reply.accept(new CallbackMessage("success"));
    }

    @Override
    public MessageType getType() {
        return MessageType.DELETE_WAYPOINT;
    }
}
