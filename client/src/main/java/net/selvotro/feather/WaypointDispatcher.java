/*
 * Maps slot highlighter callbacks onto waypoint messages: highlight opens the waypoint menu with
 * the create flag and the waypoints, and unhighlight sends a load of those waypoints. It is
 * injected as a singleton with both senders.
 */
package net.selvotro.feather;

import java.util.Collection;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

import org.jetbrains.annotations.NotNull;

@Singleton
class WaypointDispatcher implements SlotHighlighter {

    private final WaypointMenuOpener openWaypointsMenuDispatcher;
    private final WaypointSync loadWaypointsDispatcher;

    @Inject
    WaypointDispatcher(
            final WaypointMenuOpener openWaypointsMenuDispatcher,
            final WaypointSync loadWaypointsDispatcher
    ) {
        this.openWaypointsMenuDispatcher = openWaypointsMenuDispatcher;
        this.loadWaypointsDispatcher = loadWaypointsDispatcher;
    }

    @Override
    public void highlight(final boolean create, @NotNull final Collection<Waypoint> waypoints) {
        // Both methods pass the collection on directly, without copying or filtering it.
        this.openWaypointsMenuDispatcher.openWaypointsMenu(create, waypoints);
    }

    @Override
    public void unhighlight(@NotNull final Collection<Waypoint> waypoints) {
        this.loadWaypointsDispatcher.sendLoadWaypoints(waypoints);
    }
}
