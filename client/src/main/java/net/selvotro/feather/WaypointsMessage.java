/*
 * Action message carrying waypoint zones under the JSON key "waypoints", with LOAD_WAYPOINTS as
 * its action.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

public class WaypointsMessage implements ActionProvider {

  @SerializedName(value = "waypoints")
  @NotNull
  private final Collection<LocationZone> waypoints;

  public WaypointsMessage(@NotNull Collection<LocationZone> waypoints) {
    // Stores the caller's collection itself, so later changes to it appear in this message.
    this.waypoints = waypoints;
  }

  @NotNull
  public Collection<LocationZone> getWaypoints() {
    return this.waypoints;
  }

  @Override
  @NotNull
  public MessageType getAction() {
    return MessageType.LOAD_WAYPOINTS;
  }
}
