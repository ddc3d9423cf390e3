/*
 * Handles a delete-waypoint message by looking up a saved waypoint by name in WaypointModule. When
 * none matches, it reports "Waypoint not found" through the error consumer. Otherwise it removes
 * the waypoint, which also rebuilds the visible list and persists the remaining set.
 */
package net.selvotro.feather;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

public class DeleteWaypointHandler implements ActionHandler<DeleteWaypointMessage, CallbackMessage2, CallbackMessage> {

    @NotNull
    private final WaypointModule module;

    public DeleteWaypointHandler(@NotNull WaypointModule module) {
        this.module = module;
    }

    @Override
    public void handle(DeleteWaypointMessage input, Consumer<CallbackMessage2> success, Consumer<CallbackMessage> error) {
        String name = input.getWaypoint();
        // If several waypoints share the name, findAny yields one of them and only that one is
        // removed.
        SavedWaypoint waypoint = this.module.getWaypoints()
            .stream()
            .filter(wp -> wp.getName().equals(name))
            .findAny()
            .orElse(null);

        if(null == waypoint) {
            error.accept(new CallbackMessage("Waypoint not found"));
            return;
        }

        this.module.deleteWaypoint(waypoint);

        success.accept(new CallbackMessage2("success"));
    }

    @Override
    public PacketType getType2() {
        return PacketType.DELETE_WAYPOINT;
    }

}
