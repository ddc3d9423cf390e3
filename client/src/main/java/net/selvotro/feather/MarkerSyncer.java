/*
 * clearMarkers wraps the given marker collection, unchanged, in a LoadWaypointsEvent and sends it
 * through WindowLauncher.openInFrontend.
 */
package net.selvotro.feather;

import java.util.Collection;

import net.selvotro.vendor.javax.inject.Inject;

import org.jetbrains.annotations.NotNull;

public class MarkerSyncer {

    private final WindowLauncher dispatcher;

    @Inject
    MarkerSyncer(WindowLauncher WindowLauncher) {
        this.dispatcher = WindowLauncher;
    }

    public void clearMarkers(@NotNull Collection<Waypoint> markers) {
        LoadWaypointsEvent event = new LoadWaypointsEvent(markers);
        this.dispatcher.openInFrontend(event);
    }
}
