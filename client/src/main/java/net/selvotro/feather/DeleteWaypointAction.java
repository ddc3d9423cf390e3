/*
 * Carries the name of a waypoint to delete, which Gson writes under "waypoint", and reports
 * DELETE_WAYPOINT as its action type.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public class DeleteWaypointAction implements ActionProvider {

    /**
     * Gson reads and writes this field under the JSON key "waypoint".
     */
    @SerializedName("waypoint")
    @NotNull
    private final String waypointName;

    public DeleteWaypointAction(@NotNull String waypointName) {
        this.waypointName = waypointName;
    }

    @NotNull
    public String getWaypointName() {
        return waypointName;
    }

    @Override
    @NotNull
    public MessageType getAction() {
        // The type is fixed by the class and does not depend on the stored name.
        return MessageType.DELETE_WAYPOINT;
    }
}
