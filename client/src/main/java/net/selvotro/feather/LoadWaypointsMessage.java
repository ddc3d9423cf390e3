/*
 * Message carrying waypoints under the "waypoints" key, with MessageType.LOAD_WAYPOINTS as its
 * action.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

public class LoadWaypointsMessage implements ActionProvider {

    @SerializedName("waypoints")
    @NotNull
    private final Collection<Waypoint> waypoints;

    public LoadWaypointsMessage(@NotNull Collection<Waypoint> waypoints) {
        // Stored as given, not copied, so later changes to the caller's collection show through.
        this.waypoints = waypoints;
    }

    @NotNull
    public Collection<Waypoint> getWaypoints() {
        return this.waypoints;
    }

    @NotNull
    @Override
    public MessageType getAction() {
        return MessageType.LOAD_WAYPOINTS;
    }
}
