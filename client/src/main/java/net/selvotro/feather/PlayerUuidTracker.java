/*
 * Keeps the UUIDs of class_1657 entities reported by entity events and reports which of them have
 * a client type whose isWish is true. The worldListeners event adds a UUID, the playerListeners
 * event removes it, and the ready event clears the whole set. getCachedPlayerUuids returns the
 * filtered result through Memoizers.timedCache with 200L, so calls close together may get one
 * shared result while the set keeps changing.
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
public class PlayerUuidTracker {

    private final class_310 minecraft;
    private final RedstoneHandler redstoneHandler;
    private final ResultCallable<Set<UUID>> cachedPlayerUuids;
    /**
     * A set, so a UUID reported twice is stored once, and a single removal drops it.
     */
    private final Set<UUID> playerUuids = new HashSet<>();

    @Inject
    PlayerUuidTracker(
        class_310 minecraft,
        RedstoneHandler redstoneHandler
    ) {
        this.minecraft = minecraft;
        this.redstoneHandler = redstoneHandler;
        // Each UUID is looked up in redstoneHandler.getClientTypes(); a UUID with no entry is left
        // out rather than causing an error.
        this.cachedPlayerUuids = Memoizers.timedCache(() -> this.playerUuids.stream().filter((uuid) -> {
            ClientNetwork.BulkOptionResponse.BulkOption.BulkOptionValue.BulkOptionValueReader clientType = this.redstoneHandler.getClientTypes().get(uuid);
            return clientType != null && clientType.isWish();
        }).collect(Collectors.toSet()), 200L);

        EntityEvents.worldListeners.register((EntityEvents) (target) -> {
            // Entities that are not class_1657 are ignored by both listeners.
            if (!(target instanceof class_1657)) {
                return;
            }

            UUID uuid = target.method_5667();
            this.playerUuids.add(uuid);
        });

        EntityEvents.playerListeners.register((EntityEvents) (target) -> {
            if (!(target instanceof class_1657)) {
                return;
            }

            UUID uuid = target.method_5667();
            this.playerUuids.remove(uuid);
        });

        PlayerHandlerListener.readyEvent.register((PlayerHandlerListener) (entity, level) -> {
            this.playerUuids.clear();
        });
    }

    public Set<UUID> getCachedPlayerUuids() {
        return this.cachedPlayerUuids.call();
    }

}
