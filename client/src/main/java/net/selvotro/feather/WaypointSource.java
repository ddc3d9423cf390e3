/*
 * Implemented by WaypointRegistry and WaypointsModule: an availability check plus the waypoint
 * collection.
 */
package net.selvotro.feather;

import java.util.Collection;

public interface WaypointSource {

    boolean hasWaypoints();

    Collection<? extends WaypointInfo> getWaypoints();
}
