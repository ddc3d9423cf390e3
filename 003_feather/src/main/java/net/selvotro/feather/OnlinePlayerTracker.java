/*
 * Tracks the UUIDs of entities that entity-tracker events report as instances of class_1657, and
 * answers which of them are active in FeatherUserRegistry. The first listener adds a UUID to the
 * shared set and the second removes it, while readyEvent empties the set. getFeatherUsers reads
 * through a cache built by Caches.cacheFor, which filters the set against the registry.
 */
package net.selvotro.feather;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;
import net.minecraft.class_1657;
import net.minecraft.class_310;

@Singleton
public class OnlinePlayerTracker {

    /**
     * Written only by the three listeners registered in the constructor; because it is a HashSet,
     * a UUID reported twice is stored once.
     */
    private final Set<UUID> playerUuids = new HashSet<>();
    private final TimedCallable<Set<UUID>> featherUsersCache;

    private final FeatherUserRegistry featherUserRegistry;
    private final class_310 client;

    @Inject
    OnlinePlayerTracker(
        class_310 client,
        FeatherUserRegistry onlineFriendsMap
    ) {
        this.client = client;
        this.featherUserRegistry = onlineFriendsMap;
        // The supplier keeps a UUID only when the registry holds a reader for it and that reader's
        // isActive() is true; UUIDs with no reader are dropped. It is wrapped with 200 as the
        // cache argument, so repeated calls within that window share one filtered set.
        this.featherUsersCache = Caches.cacheFor(
                () -> playerUuids.stream()
                        .filter(uuid -> {
                            Source2.SourceReader reader = this.featherUserRegistry.getUsers().get(uuid);
                            if (reader == null) return false;
                            return reader.isActive();
                        })
                        .collect(Collectors.toSet())
            , 200
        );

        EntityTracker.entityTrackers.register((EntityTracker) entity -> {
            if (!(entity instanceof class_1657)) return;
            UUID uuid = entity.method_5667();
            playerUuids.add(uuid);
        });

        EntityTracker.entityTrackersCopy.register((EntityTracker) entity -> {
            if (!(entity instanceof class_1657)) return;
            UUID uuid = entity.method_5667();
            playerUuids.remove(uuid);
        });

        // Emptying the set here keeps UUIDs gathered before readyEvent from being reported
        // afterwards.
        PlayerHandlerListener.readyEvent.register((PlayerHandlerListener) (world, handler) -> {
            this.playerUuids.clear();
        });
    }

    /**
     * Data is cached so this can be queried multiple times in a game tick
     */
    public Set<UUID> getFeatherUsers() {
        return featherUsersCache.call();
    }

}
