/*
 * Stores a named, colored waypoint with a toggle flag, optional server and world ids, and integer
 * coordinates. gson serializes all of these; only the transient distance is skipped. isActiveIn
 * feeds the current ids from WaypointsModule into matchesContext, which decides whether the
 * waypoint applies. The coordinates also serve as the SortableTinted ordering keys.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

import net.minecraft.class_1297;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Waypoint implements SortableTinted {
    // Prefix of singleplayer server ids.
    static final String SINGLEPLAYER_PREFIX = "singleplayer/";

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
    @SerializedName("world")
    private String world;
    @SerializedName("location")
    @NotNull
    private Location2 location;

    /**
     * Marked transient so gson neither writes nor reads it; callers assign it directly.
     */
    public transient double distance;

    /**
     * server and world start out null. Because a null world never equals a current world,
     * matchesContext stays false until setWorld is called.
     */
    public Waypoint(@NotNull String name, boolean toggled, @NotNull ColorSetting color, @NotNull Location2 location) {
        this.name = name;
        this.toggled = toggled;
        this.color = color;
        this.location = location;
    }

    public boolean isActiveIn(@NotNull WaypointsModule waypoints) {
        return matchesContext(waypoints.getCurrentWorldId(), waypoints.getCurrentServerId());
    }

    /**
     * Whether this waypoint belongs to the given server/world context. The world
     * must match exactly. Multiplayer waypoints match an exact server id; waypoints
     * without a server ({@code server == null}) match when there is no current
     * server or the current server is a singleplayer one.
     */
    boolean matchesContext(@Nullable String currentWorld, @Nullable String currentServer) {
        // A null current world never matches, even when this waypoint's world is also null.
        if (currentWorld == null)
            return false;
        if (!currentWorld.equals(this.world))
            return false;
        // Example: with server null, current server "singleplayer/a" matches and "mp1" does not.
        // With server "mp1", only "mp1" matches.
        if (this.server == null)
            return currentServer == null || currentServer.startsWith(SINGLEPLAYER_PREFIX);
        return this.server.equals(currentServer);
    }

    /**
     * The three SortableTinted keys map straight to the coordinates: x gives the sort order, y the
     * priority and z the slot index.
     */
    @Override
    public int getSortOrder() {
        return location.x;
    }

    @Override
    public int getPriority() {
        return location.y;
    }

    @Override
    public int getSlotIndex() {
        return location.z;
    }

    @Override
    @NotNull
    public String getName() {
        return name;
    }

    public void setName(@NotNull String name) {
        this.name = name;
    }

    public void setToggled(boolean toggled) {
        this.toggled = toggled;
    }

    public boolean isToggled() {
        return toggled;
    }

    public void setColor(@NotNull ColorSetting color) {
        this.color = color;
    }

    @Override
    @NotNull
    public ColorSetting getColor() {
        return color;
    }

    public void setServer(@Nullable String server) {
        this.server = server;
    }

    @Nullable
    public String getServer() {
        return server;
    }

    public void setWorld(String world) {
        this.world = world;
    }

    public String getWorld() {
        return world;
    }

    public void setLocation(@NotNull Location2 location) {
        this.location = location;
    }

    @NotNull
    public Location2 getLocation() {
        return location;
    }

    /**
     * Identity is the name alone. Two waypoints with the same name but different locations,
     * servers or worlds are equal and collide in hash-based collections.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Waypoint that = (Waypoint) o;
        return name.equals(that.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name);
    }

    public static class Location2 {
        @SerializedName("x")
        final int x;
        @SerializedName("y")
        final int y;
        @SerializedName("z")
        final int z;

        public Location2(int x, int y, int z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }

        /**
         * Euclidean distance from the integer coordinates to the entity's field_6014, field_6036
         * and field_5969 values. For example, location (0,0,0) and values (3,4,0) give 5.
         */
        public double distanceTo(@NotNull class_1297 ent) {
            double x = this.x - ent.field_6014;
            double y = this.y - ent.field_6036;
            double z = this.z - ent.field_5969;
            return Math.sqrt(x * x + y * y + z * z);
        }

        public int getX() {
            return x;
        }

        public int getY() {
            return y;
        }

        public int getZ() {
            return z;
        }
    }
}
