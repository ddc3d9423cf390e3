/*
 * Builds an OpenWaypointsAction from the show flag and one entry holding the local player's
 * position floored to ints and a color, then sends it to the frontend. The color comes from the
 * last waypoint the collection iterates, or a fixed default when the collection is empty.
 * client.field_1724 must be non-null when sendBeacon runs, since its fields are read without a
 * check.
 */
package net.selvotro.feather;

import java.awt.Color;
import java.util.Collection;

import net.selvotro.vendor.javax.inject.Inject;
import net.minecraft.class_310;
import net.minecraft.class_746;

import org.jetbrains.annotations.NotNull;

public class WaypointBeaconSender {

    private final class_310 client;
    private final MessageSender messageBus;

    @Inject
    WaypointBeaconSender(class_310 client, MessageSender messageBus) {
        this.client = client;
        this.messageBus = messageBus;
    }

    public void sendBeacon(boolean show, @NotNull Collection<Waypoint> waypoints) {
        class_746 player = this.client.field_1724;

        // Math.floor before the cast rounds negatives down: -0.5 becomes -1, where a plain cast
        // would give 0.
        Waypoint.Location2 location = new Waypoint.Location2(
                (int) Math.floor(player.field_6014),
                (int) Math.floor(player.field_6036),
                (int) Math.floor(player.field_5969)
        );

        Waypoint lastWaypoint = null;
        for (Waypoint waypoint : waypoints) lastWaypoint = waypoint;

        ColorSetting color = (lastWaypoint != null) ? lastWaypoint.getColor() : new ColorSetting(false, new Color(191, 0, 32, 223));
        OpenWaypointsAction.WaypointEntry nextField = new OpenWaypointsAction.WaypointEntry(location, color);
        OpenWaypointsAction payload = new OpenWaypointsAction(show, nextField);
        this.messageBus.sendToFrontend(payload);
    }
}
