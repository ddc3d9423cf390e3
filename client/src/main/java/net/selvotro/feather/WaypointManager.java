/*
 * Keeps waypoints indexed by id and grouped by world, and exposes the list for the current world
 * as its children. Both maps are created on the first add and dropped together when the last
 * waypoint is removed or on join and leave, so null means empty. currentWorldWaypoints caches the
 * list for currentWorldId, and add, remove and setCurrentWorld keep it in step.
 */
package net.selvotro.feather;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.selvotro.vendor.com.google.inject.Singleton;

import org.jetbrains.annotations.Nullable;

@Singleton
public class WaypointManager implements ComponentHolder {

    private static final int MAX_WAYPOINTS = 64;

    @Nullable
    private Map<UUID, Waypoint2> waypointsById;
    @Nullable
    private Map<UUID, List<Waypoint2>> waypointsByWorld;
    @Nullable
    private UUID currentWorldId;
    @Nullable
    private List<Waypoint2> currentWorldWaypoints;

    public WaypointManager() {
        PlayerHandlerListener.joinEvent.register((player, handler) -> this.clear());
        PlayerHandlerListener.leaveEvent.register((player, handler) -> this.clear());
    }

    /**
     * The first add creates the maps and skips the checks, which cannot fail on an empty store.
     * Later adds are dropped once 64 waypoints are held or when the id is already present.
     */
    public void add(Waypoint2 waypoint) {
        if (this.waypointsById == null) {
            this.waypointsById = new HashMap<>(9);
            this.waypointsByWorld = new HashMap<>(3);
        } else if (this.waypointsById.size() >= MAX_WAYPOINTS) {
            return;
        } else if (this.waypointsById.containsKey(waypoint.getId())) {
            return;
        }

        this.waypointsById.put(waypoint.getId(), waypoint);

        List<Waypoint2> worldWaypoints = this.waypointsByWorld
            .computeIfAbsent(waypoint.getWorldId(), key -> new ArrayList<>(3));

        worldWaypoints.add(waypoint);

        // Caches the list when this add created the first one for the current world.
        if (this.currentWorldWaypoints == null && waypoint.getWorldId().equals(this.currentWorldId)) {
            this.currentWorldWaypoints = worldWaypoints;
        }
    }

    public void remove(UUID waypointId) {
        if (this.waypointsById == null) {
            return;
        }

        Waypoint2 waypoint = this.waypointsById.remove(waypointId);

        if (waypoint == null) {
            return;
        }

        if (this.waypointsById.isEmpty()) {
            this.clear();
            return;
        }

        List<Waypoint2> worldWaypoints = this.waypointsByWorld.get(waypoint.getWorldId());
        boolean removed = worldWaypoints.remove(waypoint);

        if (removed && worldWaypoints.isEmpty()) {
            this.waypointsByWorld.remove(waypoint.getWorldId());

            if (waypoint.getWorldId().equals(this.currentWorldId)) {
                this.currentWorldWaypoints = null;
            }
        }
    }

    /**
     * currentWorldId survives, so waypoints added later for that world are cached again by add.
     */
    public void clear() {
        this.waypointsById = null;
        this.waypointsByWorld = null;
        this.currentWorldWaypoints = null;
    }

    public void setCurrentWorld(UUID worldId) {
        this.currentWorldId = worldId;

        if (this.waypointsByWorld != null) {
            this.currentWorldWaypoints = this.waypointsByWorld.get(worldId);
        }
    }

    @Override
    public boolean isEnabled() {
        return this.currentWorldWaypoints != null && !this.currentWorldWaypoints.isEmpty();
    }

    /**
     * Returns the live cached list, or null when the current world has none; isEnabled is false in
     * that case.
     */
    @Override
    public Collection<? extends SortableTinted> getChildren() {
        return this.currentWorldWaypoints;
    }
}
