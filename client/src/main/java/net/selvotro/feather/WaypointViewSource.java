/*
 * Supplies WaypointRenderer with a visibility flag and the waypoints to draw.
 */
package net.selvotro.feather;

import java.util.Collection;

public interface WaypointViewSource {
    boolean hasVisibleWaypoints();
    Collection<? extends WaypointView> getVisibleWaypoints();
}
