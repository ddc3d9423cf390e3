/*
 * Tracks server-sent waypoints by id and by world, and keeps a view of the list for the world
 * given to setCurrentWorld; hasWaypoints and getWaypoints report that view. addWaypoint and
 * removeWaypoint keep the two maps and the view in step, and clear drops all three. The
 * constructor hooks clear to two player-join events, so each join starts empty. The maps are
 * created on the first add and are null while there is nothing to hold.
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
public class WaypointRegistry implements WaypointSource {

    private static final int MAX_WAYPOINTS = 64;

    /**
     * Both maps are null together: created on the first add, reset by clear.
     */
    private @Nullable Map<UUID, Waypoint> waypointsById;
    private @Nullable Map<UUID, List<Waypoint>> waypointsByWorld;

    private @Nullable UUID currentWorldId;
    /**
     * Aliases the per-world list inside waypointsByWorld rather than copying it, so later adds to
     * the current world appear here without reassignment.
     */
    private @Nullable List<Waypoint> currentWaypoints;

    public WaypointRegistry() {
        PlayerJoinListener.FIRST_HOOK.subscribe((player, version) -> this.clear());
        PlayerJoinListener.SECOND_HOOK.subscribe((player, version) -> this.clear());
    }

    public void addWaypoint(final Waypoint waypoint) {
        if (this.waypointsById == null) {
            this.waypointsById = new HashMap<>(9);
            this.waypointsByWorld = new HashMap<>(3);
        } else {
            // Limit the max number of waypoints to 64
            if (this.waypointsById.size() >= MAX_WAYPOINTS) return;

            // Avoid duplication
            if (this.waypointsById.containsKey(waypoint.getId())) return;
        }

        // The first add skips the size and duplicate checks; the maps were just created empty, so
        // neither check could reject it.
        this.waypointsById.put(waypoint.getId(), waypoint);

        final List<Waypoint> wpPerWorld = this.waypointsByWorld.computeIfAbsent(
                waypoint.getWorldId(),
                key -> new ArrayList<>(3)
        );
        wpPerWorld.add(waypoint);

        // Reattaches the view when the current world had no list yet. That happens after clear
        // (which keeps currentWorldId), or after the world's last waypoint was removed and
        // computeIfAbsent made a new list.
        if (this.currentWaypoints == null && waypoint.getWorldId().equals(this.currentWorldId)) {
            this.currentWaypoints = wpPerWorld;
        }
    }

    public void removeWaypoint(final UUID id) {
        if (this.waypointsById == null) return;

        final Waypoint removed = this.waypointsById.remove(id);
        if (removed == null) return;

        if (this.waypointsById.isEmpty()) {
            // No waypoints left in any world, reset everything
            this.clear();
            return;
        }

        final List<Waypoint> wpPerWorld = this.waypointsByWorld.get(removed.getWorldId());
        // Once the world's list becomes empty it is dropped from the map and the view is nulled,
        // so a later add for that world builds a fresh list and the check in addWaypoint
        // reattaches it.
        if (wpPerWorld.remove(removed) && wpPerWorld.isEmpty()) {
            this.waypointsByWorld.remove(removed.getWorldId());
            if (removed.getWorldId().equals(this.currentWorldId)) {
                this.currentWaypoints = null;
            }
        }
    }

    public void clear() {
        this.waypointsById = null;
        this.waypointsByWorld = null;
        this.currentWaypoints = null;
    }

    public void setCurrentWorld(final UUID worldId) {
        this.currentWorldId = worldId;
        if (this.waypointsByWorld != null) {
            this.currentWaypoints = this.waypointsByWorld.get(worldId);
        }
    }

    @Override
    public boolean hasWaypoints() {
        return this.currentWaypoints != null && !this.currentWaypoints.isEmpty();
    }

    @Override
    public Collection<? extends WaypointInfo> getWaypoints() {
        return this.currentWaypoints;
    }
}
