/*
 * Single shared MarkerService that passes publishMarkers to MarkerPublisher and clearMarkers to
 * MarkerSyncer unchanged. Both calls end in WindowLauncher.openInFrontend: the first sends an
 * OpenWaypointsMenuAction, the second a LoadWaypointsEvent carrying the given markers.
 */
package net.selvotro.feather;

import java.util.Collection;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

import org.jetbrains.annotations.NotNull;

@Singleton
class MarkerServiceImpl implements MarkerService {

    private final MarkerPublisher publisher;
    private final MarkerSyncer clearer;

    @Inject
    MarkerServiceImpl(MarkerPublisher publisher, MarkerSyncer clearer) {
        this.publisher = publisher;
        this.clearer = clearer;
    }

    @Override
    public void publishMarkers(boolean show, @NotNull Collection<Waypoint> markers) {
        this.publisher.publishMarkers(show, markers);
    }

    @Override
    public void clearMarkers(@NotNull Collection<Waypoint> markers) {
        this.clearer.clearMarkers(markers);
    }
}
