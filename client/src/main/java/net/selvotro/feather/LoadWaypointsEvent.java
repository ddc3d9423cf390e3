/*
 * A message whose action is LOAD_WAYPOINTS and whose serialized waypoints field is the collection
 * passed in, kept as the same reference.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

public class LoadWaypointsEvent implements ActionProvider {
    @SerializedName("waypoints")
    @NotNull
    private final Collection<Waypoint> waypoints;

    public LoadWaypointsEvent(@NotNull Collection<Waypoint> waypoints) {
        this.waypoints = waypoints;
    }

    @NotNull
    public Collection<Waypoint> getWaypoints() {
        return this.waypoints;
    }

    @Override
    @NotNull
    public MessageType getAction() {
        return MessageType.LOAD_WAYPOINTS;
    }
}
