/*
 * Gson-mapped message that names a waypoint to delete under the key "waypoint" and always reports
 * DELETE_WAYPOINT as its action type.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public class DeleteWaypointMessage implements ActionProvider {

    @SerializedName("waypoint")
    @NotNull
    private final String waypoint;

    public DeleteWaypointMessage(@NotNull String waypoint) {
        this.waypoint = waypoint;
    }

    @NotNull
    public String getWaypoint() {
        return waypoint;
    }

    @Override
    @NotNull
    public MessageType getAction() {
        return MessageType.DELETE_WAYPOINT;
    }

}
