/*
 * Callback for tracking entities; its two composite hooks pass each entity to every registered
 * tracker in array order.
 */
package net.selvotro.feather;

import net.minecraft.class_1297;

import org.jetbrains.annotations.NotNull;

public interface EntityTracker {
    EventHook<EntityTracker> entityTrackers = Providers.createProvider(EntityTracker.class, (EntityTracker[] trackers) -> (entity) -> {
        for (EntityTracker tracker : trackers) {
            tracker.track(entity);
        }
    });
    /**
     * Built by a call identical to the one for entityTrackers, with the same fan-out combiner.
     */
    EventHook<EntityTracker> entityTrackersCopy = Providers.createProvider(EntityTracker.class, (EntityTracker[] trackers) -> (entity) -> {
        for (EntityTracker tracker : trackers) {
            tracker.track(entity);
        }
    });

    void track(@NotNull class_1297 entity);
}
