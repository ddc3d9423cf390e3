/*
 * A named, colored waypoint zone at a block position, stored through Gson under the serialized
 * names on its fields. matches decides whether the zone belongs to the current world and server of
 * the waypoints module. BlockLocation measures straight-line distance from the stored block
 * coordinates to an entity. Equality and hashing use the name alone, so the name is the zone's
 * identity.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

import net.minecraft.class_1297;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LocationZone implements WaypointInfo {
    @SerializedName("name")
    @NotNull
    private String name;
    /**
     * Stored under "toggled"; renaming the field leaves the JSON key unchanged.
     */
    @SerializedName("toggled")
    private boolean enabled;
    @SerializedName("color")
    @NotNull
    private ChromaColor color;
    @SerializedName("server")
    @Nullable
    private String server;
    /**
     * A null world never matches, because matches calls equals on the current world id.
     */
    @SerializedName("world")
    private String world;
    @SerializedName("location")
    @NotNull
    private BlockLocation location;

    /**
     * Being transient, it is neither written nor read by Gson, and this class never sets it.
     */
    public transient double cachedDistance;

    /**
     * Leaves server and world null, so the zone matches nothing until setWorld is called.
     */
    public LocationZone(@NotNull String name, boolean enabled, @NotNull ChromaColor color, @NotNull BlockLocation location) {
        this.name = name;
        this.enabled = enabled;
        this.color = color;
        this.location = location;
    }

    /**
     * Checks the world first, then the server. Example: with world "w" and server null, the result
     * is true when the current server id is null and false for any non-null id, since equals
     * against null is false.
     */
    public boolean matches(@NotNull WaypointsModule waypoints) {
        final String dimension = waypoints.getCurrentWorldId();

        if (dimension == null) {
            return false;
        }

        if (!dimension.equals(world)) {
            return false;
        }

        final String serverAddr = waypoints.getCurrentServerId();

        if (serverAddr == null) {
            return true; // no server address: the world alone decides
        }

        return serverAddr.equals(server);
    }

    public static class BlockLocation {
        @SerializedName("x")
        final int blockX;
        @SerializedName("y")
        final int blockY;
        @SerializedName("z")
        final int blockZ;

        public BlockLocation(int blockX, int blockY, int blockZ) {
            this.blockX = blockX;
            this.blockY = blockY;
            this.blockZ = blockZ;
        }

        /**
         * Measures from the block's integer corner. Example: block (3, 4, 0) with field_6014,
         * field_6036 and field_5969 all 0 gives sqrt(9 + 16 + 0) = 5.0.
         */
        public double distanceTo(@NotNull class_1297 entity) {
            final double dx = this.blockX - entity.field_6014;
            final double dy = this.blockY - entity.field_6036;
            final double dz = this.blockZ - entity.field_5969;
            return Math.sqrt(dx * dx + dy * dy + dz * dz);
        }

        public int getX() {
            return blockX;
        }

        public int getY() {
            return blockY;
        }

        public int getZ() {
            return blockZ;
        }
    }

    @Override
    public int getPosX() {
        return this.location.blockX;
    }

    @Override
    public int getPosY() {
        return this.location.blockY;
    }

    @Override
    public int getPosZ() {
        return this.location.blockZ;
    }

    @Override
    @NotNull
    public String getName() {
        return name;
    }

    public void setName(@NotNull String name) {
        this.name = name;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setColor(@NotNull ChromaColor color) {
        this.color = color;
    }

    @NotNull
    @Override
    public ChromaColor getColor() {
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

    public void setLocation(@NotNull BlockLocation location) {
        this.location = location;
    }

    @NotNull
    public BlockLocation getLocation() {
        return location;
    }

    /**
     * Compares names only, so zones with the same name at different places are equal, and a set
     * keeps just one of them.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        LocationZone zone = (LocationZone) o;

        return this.name.equals(zone.name);
    }

    /**
     * Consistent with equals. Renaming a zone already held in a hash set or map breaks its lookup
     * there.
     */
    @Override
    public int hashCode() {
        return Objects.hash(name);
    }
}
