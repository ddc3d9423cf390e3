/*
 * Opens the waypoint menu by sending an OpenWaypointsAction to the frontend, prefilled with the
 * player's block position and a color taken from the last waypoint in the collection, or a fixed
 * default when the collection is empty.
 */
package net.selvotro.feather;

import java.awt.Color;
import java.util.Collection;

import net.selvotro.vendor.javax.inject.Inject;
import net.minecraft.class_310;
import net.minecraft.class_746;

import org.jetbrains.annotations.NotNull;

public class WaypointMenuOpener {
    private final class_310 minecraft;
    private final MessageSender messagingHandler;

    @Inject
    WaypointMenuOpener(class_310 minecraft, MessageSender messagingHandler) {
        this.minecraft = minecraft;
        this.messagingHandler = messagingHandler;
    }

    public void openWaypointsMenu(boolean create, @NotNull Collection<Waypoint> waypoints) {
        class_746 player = this.minecraft.field_1724;

        // Math.floor before the cast rounds negatives down, e.g. -0.5 becomes -1 rather than 0.
        Waypoint.Location2 location = new Waypoint.Location2(
          (int) Math.floor(player.field_6014),
          (int) Math.floor(player.field_6036),
          (int) Math.floor(player.field_5969)
        );

        Waypoint lastWaypoint = null;
        // Walks the whole collection to reach its last element in iteration order.
        for (Waypoint waypoint : waypoints) {
            lastWaypoint = waypoint;
        }

        ColorSetting color = lastWaypoint != null ? lastWaypoint.getColor() : new ColorSetting(false, new Color(191, 0, 32, 223));
        OpenWaypointsAction.WaypointEntry nextFields = new OpenWaypointsAction.WaypointEntry(location, color);

        OpenWaypointsAction openWaypointsMenu = new OpenWaypointsAction(create, nextFields);
        this.messagingHandler.sendToFrontend(openWaypointsMenu);
    }
}
