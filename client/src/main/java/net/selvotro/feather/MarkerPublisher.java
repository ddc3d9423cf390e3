/*
 * Builds a waypoint style from the position read off client.field_1724 and a marker color. It
 * wraps the style and the show flag in an OpenWaypointsMenuAction and passes that to
 * WindowLauncher.openInFrontend.
 */
package net.selvotro.feather;

import java.awt.Color;
import java.util.Collection;

import net.selvotro.vendor.javax.inject.Inject;
import net.minecraft.class_310;
import net.minecraft.class_746;

import org.jetbrains.annotations.NotNull;

public class MarkerPublisher {

    private final class_310 client;
    private final WindowLauncher dispatcher;

    @Inject
    MarkerPublisher(class_310 client, WindowLauncher WindowLauncher) {
        this.client = client;
        this.dispatcher = WindowLauncher;
    }

    public void publishMarkers(boolean show, @NotNull Collection<Waypoint> markers) {
        class_746 player = this.client.field_1724;
        // Each coordinate is floored before the int cast, so -0.5 becomes -1, where a plain cast
        // would give 0.
        Waypoint.Location2 center = new Waypoint.Location2(
            (int) Math.floor(player.field_6014),
            (int) Math.floor(player.field_6036),
            (int) Math.floor(player.field_5969)
        );

        Waypoint marker = null;

        // the color of the last marker is used
        for (Waypoint m : markers) {
            marker = m;
        }

        // With an empty collection, marker stays null and the fixed fallback color is used
        // instead.
        ColorSetting color = marker != null ? marker.getColor() : new ColorSetting(false, new Color(191, 0, 32, 223));

        OpenWaypointsMenuAction.WaypointStyle style = new OpenWaypointsMenuAction.WaypointStyle(center, color);
        OpenWaypointsMenuAction notify = new OpenWaypointsMenuAction(show, style);
        this.dispatcher.openInFrontend(notify);
    }
}
