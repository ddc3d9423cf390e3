/*
 * Holds waypoints received as WaypointData, indexed by id and grouped by world UUID, and exposes
 * the current world's group to WaypointRenderer as a WaypointViewSource. Both maps are created
 * lazily on the first add and dropped together by clear, which also runs on every join and leave
 * event. currentWaypoints aliases the current world's list inside waypointsByWorld, so later
 * additions to that list become visible without reassignment.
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
public class WaypointCache implements WaypointViewSource {
    /**
     * Adds are refused once 64 distinct ids are held.
     */
    private static final int MAX_WAYPOINTS = 64;

    @Nullable
    private Map<UUID, WaypointData> waypointsById;
    @Nullable
    private Map<UUID, List<WaypointData>> waypointsByWorld;
    @Nullable
    private UUID currentWorldId;
    @Nullable
    private List<WaypointData> currentWaypoints;

    public WaypointCache() {
        PlayerHandlerListener.joinEvent.register((handler, player) -> this.clear());
        PlayerHandlerListener.leaveEvent.register((handler, player) -> this.clear());
    }

    public void addWaypoint(WaypointData waypoint) {
        if (this.waypointsById == null) {
            // The first add after a clear always succeeds; the size and duplicate checks apply
            // only once the maps exist.
            this.waypointsById = new HashMap<>(9);
            this.waypointsByWorld = new HashMap<>(3);
        } else if (this.waypointsById.size() >= MAX_WAYPOINTS ||
                this.waypointsById.containsKey(waypoint.getId())) {
            return;
        }

        this.waypointsById.put(waypoint.getId(), waypoint);
        List<WaypointData> forWorld = this.waypointsByWorld.computeIfAbsent(waypoint.getWorldId(), uuid -> new ArrayList<>(3));
        forWorld.add(waypoint);

        // This fills only a missing current list; when the list already exists, it is this same
        // list object.
        if (this.currentWaypoints == null && waypoint.getWorldId().equals(this.currentWorldId)) {
            this.currentWaypoints = forWorld;
        }
    }

    public void removeWaypoint(UUID id) {
        if (this.waypointsById == null) return;
        WaypointData removed = this.waypointsById.remove(id);
        if (removed == null) return; // Was nothing to remove
        // Clear it if this removal has emptied the set
        if (this.waypointsById.isEmpty()) {
            this.clear();
        } else {
            // Remove waypoint from sub-list
            List<WaypointData> forWorld = this.waypointsByWorld.get(removed.getWorldId());
            // When a world's list empties, its map entry is removed, and currentWaypoints is
            // nulled if it was that list. A later add for that world then creates and links a
            // fresh list.
            if (forWorld.remove(removed) && forWorld.isEmpty()) {
                this.waypointsByWorld.remove(removed.getWorldId());
                // Need to make sure current waypoints doesnt reference the removed one
                if (removed.getWorldId().equals(this.currentWorldId)) {
                    this.currentWaypoints = null;
                }
            }
        }
    }

    public void clear() {
        // currentWorldId survives clear, so waypoints added after a rejoin still attach to the
        // last world that was set.
        this.waypointsById = null;
        this.waypointsByWorld = null;
        this.currentWaypoints = null;
    }

    public void setCurrentWorldId(UUID worldId) {
        this.currentWorldId = worldId;
        if (this.waypointsByWorld != null) {
            this.currentWaypoints = this.waypointsByWorld.get(worldId);
        }
    }

    @Override
    public boolean hasVisibleWaypoints() {
        return this.currentWaypoints != null && !this.currentWaypoints.isEmpty();
    }

    @Override
    public Collection<? extends WaypointView> getVisibleWaypoints() {
        return this.currentWaypoints;
    }
}
