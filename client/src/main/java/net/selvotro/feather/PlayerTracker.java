/*
 * Keeps the cosmetics connection's set of tracked players in step with the players in the local
 * world. register initializes the cosmetics store, registers the join and leave handlers and stops
 * the sync client. It also hooks a leave event, which clears every other player's cosmetics and
 * the tracked set, and a START tick listener, which polls nearby players. Polling runs every 20th
 * START tick while a local player exists and sends the current UUIDs together with the store's
 * known UUIDs.
 */
package net.selvotro.feather;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_310;
import net.minecraft.class_746;

import org.jetbrains.annotations.NotNull;

@Singleton
public class PlayerTracker {

    @NotNull
    private final class_310 client;
    @NotNull
    private final RedstoneHandler playerDataService;
    @NotNull
    private final PlayerCosmeticsStore playerStore;
    @NotNull
    private final RenderGraphService featherEvents;
    @NotNull
    private final ResetCosmeticsHandler joinHandler;
    @NotNull
    private final UpdateCosmeticsHandler leaveHandler;
    @NotNull
    private final SessionHandler syncClient;

    @Inject
    PlayerTracker(@NotNull final class_310 client,
                  @NotNull final RedstoneHandler playerDataService,
                  @NotNull final PlayerCosmeticsStore playerStore,
                  @NotNull final RenderGraphService featherEvents,
                  @NotNull final ResetCosmeticsHandler joinHandler,
                  @NotNull final UpdateCosmeticsHandler leaveHandler,
                  @NotNull final SessionHandler syncClient) {
        this.client = client;
        this.playerDataService = playerDataService;
        this.playerStore = playerStore;
        this.featherEvents = featherEvents;

        this.joinHandler = joinHandler;
        this.leaveHandler = leaveHandler;
        this.syncClient = syncClient;
    }

    public void register() {
        this.playerStore.initialize();
        this.featherEvents.register(this.joinHandler);
        this.featherEvents.register(this.leaveHandler);
        this.syncClient.stop();
        PlayerHandlerListener.leaveEvent.register((handler, client) -> this.removeDisconnectedPlayers());
        TickEvents.TICK_LISTENERS.register(phase -> {
            if (phase != TickEvents.Phase.START) return;

            this.pollNearbyPlayers();
        });
    }

    private void removeDisconnectedPlayers() {
        UUID self = GameAccessUtil.getGameProfile(this.client).id();
        // Only the local player's entry survives; every other entry is dropped.
        this.playerStore.getCosmeticsMap().keySet().removeIf(uuid -> !uuid.equals(self));

        WishConnection batcher = this.playerDataService.getConnection();
        // getConnection may return null, in which case there is nothing to clear.
        if (batcher != null) {
            batcher.clearTrackedPlayers();
        }
    }

    /**
     * Counts START ticks that have a local player; only pollNearbyPlayers changes it.
     */
    private int tickCounter = 0;

    private void pollNearbyPlayers() {
        class_746 self = this.client.field_1724;
        if (self == null) return;

        // The counter runs from 1 to 20. On the 20th tick it resets and polls, even if the
        // connection or world then turns out to be null, so the next attempt comes 20 ticks later.
        if (++this.tickCounter != 20) return;

        this.tickCounter = 0;

        WishConnection batcher = this.playerDataService.getConnection();
        if (batcher == null) return;

        class_1937 world = self.field_6002;
        if (world == null) return;

        // Convert class_1657 list to UUID list
        List<? extends class_1657> players = world.method_18456();
        List<UUID> uuidList = new ArrayList<>(players.size());

        for (class_1657 p : players) {
            // Reference comparison leaves out the local player object.
            if (p == self) continue; // Skip self
            uuidList.add(p.method_5667()); // UUID
        }

        // Passes the nearby UUIDs together with the live key set of the cosmetics map.
        batcher.updateTrackedPlayers(uuidList, this.playerStore.getCosmeticsMap().keySet());
    }
}
