/*
 * Message that opens the waypoints menu, tagged OPEN_WAYPOINTS_MENU. Gson serializes a create flag
 * and a nested WaypointStyle that holds a location and a color for the menu's next fields.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public class OpenWaypointsMenuAction implements ActionProvider {

  /**
   * Stored as shouldCreate in Java but read and written as "create" in JSON.
   */
  @SerializedName("create")
  private final boolean shouldCreate;

  @SerializedName("nextFields")
  @NotNull
  private final WaypointStyle nextFields;

  public OpenWaypointsMenuAction(boolean shouldCreate, @NotNull WaypointStyle nextFields) {
    this.shouldCreate = shouldCreate;
    this.nextFields = nextFields;
  }

  public boolean isShouldCreate() {
    return shouldCreate;
  }

  @NotNull
  public WaypointStyle getNextFields() {
    return nextFields;
  }

  @Override
  @NotNull
  public MessageType getAction() {
    return MessageType.OPEN_WAYPOINTS_MENU;
  }

  /**
   * Nested object serialized under "nextFields", with "location" and "color" keys; both fields are
   * final and set only by the constructor.
   */
  public static class WaypointStyle {

    @SerializedName("location")
    @NotNull
    private final Waypoint.Location2 location;

    @SerializedName("color")
    @NotNull
    private final ColorSetting color;

    public WaypointStyle(@NotNull Waypoint.Location2 location, @NotNull ColorSetting color) {
      this.location = location;
      this.color = color;
    }

    @NotNull
    public Waypoint.Location2 getLocation() {
      return location;
    }

    @NotNull
    public ColorSetting getColor() {
      return color;
    }
  }
}
