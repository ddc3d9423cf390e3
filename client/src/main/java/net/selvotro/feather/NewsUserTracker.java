/*
 * Keeps a set of UUIDs of class_1657 entities. UUIDs are added from entityTrackers, removed from
 * entityTrackersCopy, and the set is emptied on readyEvent. getPlayersWithNews filters the set
 * down to UUIDs whose client-type entry in playerRegistry reports isWish, through a memoized
 * supplier.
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

/**
 * Tracks the UUIDs of loaded player entities; the filtered set is cached for 200 ms.
 */
@Singleton
public class NewsUserTracker {

    /**
     * Changed only by the registered callbacks. The memoized supplier reads it whenever it
     * recomputes.
     */
    private final Set<UUID> onlineUuids = new HashSet<>();
    private final ResultCallable<Set<UUID>> cachedPlayers;
    private final RedstoneHandler playerRegistry;
    private final class_310 client;

    @Inject
    NewsUserTracker(class_310 client, RedstoneHandler playerRegistry) {
        this.client = client;
        this.playerRegistry = playerRegistry;

        this.cachedPlayers = Memoizers.timedCache(() -> onlineUuids.stream()
                .filter(uuid -> {
                    var info =
                            playerRegistry.getClientTypes().get(uuid);
                    // UUIDs with no client-type entry are left out.
                    return info != null && info.isWish();
                })
                .collect(Collectors.toSet()), 200L);

        EntityTracker.entityTrackers.register((EntityTracker) entity -> {
            if(!(entity instanceof class_1657)) {
                return;
            }
            UUID uuid = entity.method_5667();
            onlineUuids.add(uuid);
        });

        EntityTracker.entityTrackersCopy.register((EntityTracker) entity -> {
            if(!(entity instanceof class_1657)) {
                return;
            }
            UUID uuid = entity.method_5667();
            onlineUuids.remove(uuid);
        });

        // Clearing on readyEvent drops any UUIDs collected before it.
        PlayerHandlerListener.readyEvent.register((PlayerHandlerListener) (source, handler) -> onlineUuids.clear());
    }

    public Set<UUID> getPlayersWithNews() {
        return cachedPlayers.call();
    }

}
