/*
 * Named, colored, toggleable point with integer coordinates, serialized by Gson and tied to a
 * world id and an optional server. matches compares these against the ids a WaypointModule
 * reports, and Location.distanceTo gives the straight-line distance to an entity. The transient
 * distance field holds such a result outside serialization. Equality and hashing use the name
 * alone.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

import net.minecraft.class_1297;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Waypoint implements WaypointView {

  @SerializedName("name")
  @NotNull
  private String name;

  @SerializedName("toggled")
  private boolean toggled;

  @SerializedName("color")
  @NotNull
  private ColorSetting color;

  @SerializedName("server")
  @Nullable
  private String server;

  /**
   * The constructor does not set this, so it stays null until setWorld or Gson fills it, and
   * matches returns false while it is null.
   */
  @SerializedName("world")
  private String world;

  @SerializedName("location")
  @NotNull
  private Waypoint.Location location;

  /**
   * Because it is transient, Gson neither writes nor reads it.
   */
  public transient double distance;

  public Waypoint(
      @NotNull String name,
      boolean toggled,
      @NotNull ColorSetting color,
      @NotNull Waypoint.Location location) {
    this.name = name;
    this.toggled = toggled;
    this.color = color;
    this.location = location;
  }

  /**
   * The world ids must match, and a null current world always fails. When the module reports no
   * server IP, any server is accepted; otherwise the IP must equal server exactly. For example,
   * world "w1" on IP "a" checked against a waypoint whose server is null gives false.
   */
  public boolean matches(@NotNull WaypointModule module) {
    String currentWorld = module.getCurrentWorldId();

    if (currentWorld == null) {
      return false;
    }

    if (!currentWorld.equals(this.world)) {
      return false;
    }

    String currentServer = module.getServerIp();

    if (currentServer == null) {
      return true;
    }

    return currentServer.equals(this.server);
  }

  @Override
  public int getPosX() {
    return this.location.x;
  }

  @Override
  public int getPosY() {
    return this.location.y;
  }

  @Override
  public int getPosZ() {
    return this.location.z;
  }

  @NotNull
  @Override
  public String getName() {
    return this.name;
  }

  public void setName(@NotNull String name) {
    this.name = name;
  }

  public void setToggled(boolean toggled) {
    this.toggled = toggled;
  }

  public boolean isToggled() {
    return this.toggled;
  }

  public void setColor(@NotNull ColorSetting color) {
    this.color = color;
  }

  @NotNull
  @Override
  public ColorSetting getColor() {
    return this.color;
  }

  public void setServer(@Nullable String server) {
    this.server = server;
  }

  @Nullable
  public String getServer() {
    return this.server;
  }

  public void setWorld(String world) {
    this.world = world;
  }

  public String getWorld() {
    return this.world;
  }

  public void setLocation(@NotNull Waypoint.Location location) {
    this.location = location;
  }

  @NotNull
  public Waypoint.Location getLocation() {
    return this.location;
  }

  @Override
  public boolean equals(Object o) {
    // Two waypoints with the same name are equal even when their color, location or world differ,
    // so a HashSet keeps only one of them.
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    Waypoint waypoint = (Waypoint) o;
    return this.name.equals(waypoint.name);
  }

  @Override
  public int hashCode() {
    return Objects.hash(new Object[] {this.name});
  }

  public static class Location {
    @SerializedName("x")
    final int x;

    @SerializedName("y")
    final int y;

    @SerializedName("z")
    final int z;

    public Location(int x, int y, int z) {
      this.x = x;
      this.y = y;
      this.z = z;
    }

    /**
     * Euclidean distance from the integer point to the entity's field_6014, field_6036 and
     * field_5969 values. A point at (3, 4, 0) and values (0, 0, 0) give 5.0.
     */
    public double distanceTo(@NotNull class_1297 entity) {
      double diffX = this.x - entity.field_6014;
      double diffY = this.y - entity.field_6036;
      double diffZ = this.z - entity.field_5969;
      return Math.sqrt(diffX * diffX + diffY * diffY + diffZ * diffZ);
    }

    public int getX() {
      return this.x;
    }

    public int getY() {
      return this.y;
    }

    public int getZ() {
      return this.z;
    }
  }
}
