/*
 * Message naming the waypoint to delete; Gson writes the string under the waypoint key, and
 * getAction tags the message as DELETE_WAYPOINT for routing.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public class DeleteWaypointRequest implements ActionProvider {

    @SerializedName("waypoint")
    @NotNull
    private final String waypoint;

    public DeleteWaypointRequest(@NotNull String waypoint) {
        this.waypoint = waypoint;
    }

    @NotNull
    public String getWaypoint() {
        return this.waypoint;
    }

    @Override
    @NotNull
    public MessageType getAction() {
        return MessageType.DELETE_WAYPOINT;
    }
}
