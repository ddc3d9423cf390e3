/*
 * Interface for highlighting and unhighlighting collections of waypoints; without another binding,
 * the injector supplies WaypointDispatcher for it.
 */
package net.selvotro.feather;

import java.util.Collection;

import net.selvotro.vendor.com.google.inject.ImplementedBy;

import org.jetbrains.annotations.NotNull;

@ImplementedBy(WaypointDispatcher.class)
public interface SlotHighlighter {

    void highlight(boolean createTask, @NotNull Collection<Waypoint> waypoints);

    void unhighlight(@NotNull Collection<Waypoint> waypoints);
}
