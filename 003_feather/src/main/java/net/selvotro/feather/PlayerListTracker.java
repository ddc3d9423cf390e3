/*
 * Registers diagnostics, profile-sync listeners and the connection source at startup, then keeps
 * connection state in step with the game. On leave, it cuts the online-player map down to the
 * local player's entry, or empties it when there is no player. On every twentieth start-phase
 * tick, it collects the UUIDs from the client's player list and passes them to the request
 * sender's syncOptionCache.
 */
package net.selvotro.feather;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;
import net.minecraft.class_310;
import net.minecraft.class_634;
import net.minecraft.class_640;
import net.minecraft.class_746;

import org.jetbrains.annotations.NotNull;

@Singleton
public class PlayerListTracker {
    @NotNull
    private final class_310 client;
    @NotNull
    private final DiagnosticsReporter diagnostics;
    @NotNull
    private final ConnectionSource connections;
    @NotNull
    private final PlayerTracker worldState;
    @NotNull
    private final ProfileSyncService hudController;

    private int tickCounter;

    @Inject
    PlayerListTracker(@NotNull class_310 client, @NotNull DiagnosticsReporter diagnostics, @NotNull ConnectionSource connections, @NotNull PlayerTracker worldState, @NotNull ProfileSyncService hudController) {
        this.client = client;
        this.diagnostics = diagnostics;
        this.connections = connections;
        this.worldState = worldState;
        this.hudController = hudController;
    }

    public void register() {
        // Diagnostics and profile listeners are registered before connections.register and
        // initialize run.
        this.diagnostics.register();
        this.hudController.registerListeners();

        this.connections.register();
        this.connections.initialize();

        PlayerHandlerListener.leaveEvent.register((connection, data) -> {
            class_746 player = class_310.method_1551().field_1724;

            // With no local player every entry is removed. Otherwise only the entry keyed by the
            // player's method_5667() UUID is kept.
            if (player == null) {
                this.connections.getOnlinePlayers().clear();
            } else {
                this.connections.getOnlinePlayers().keySet().removeIf(uuid -> !uuid.equals(player.method_5667()));
            }
        });

        TickEvents.TICK_LISTENERS.register(phase -> {
            // Only the START phase counts, so tickCounter advances once per tick.
            if (phase != TickPhase.START) return;
            tickOnlinePlayers();
        });
    }

    private void tickOnlinePlayers() {
        tickCounter++;
        // tickCounter runs 1..20. At 20 it resets to 0 and the sync runs, so one sync happens
        // every 20 ticks. The counter still resets when there is no connection.
        if (tickCounter != 20) return;
        tickCounter = 0;

        final class_634 connection = this.client.method_1562();
        if (connection == null) return;

        final Collection<class_640> players = connection.method_2880();
        // The set is pre-sized to the player count, and duplicate ids collapse into one entry.
        Set<UUID> uuids = new HashSet<>(players.size());

        for (class_640 info : players) {
            uuids.add(info.method_2966().id());
        }

        RedstoneRequestSender actionSender = this.connections.getRequestSender();
        if (actionSender != null) {
            // An empty set is still sent when the player list is empty.
            actionSender.syncOptionCache(uuids);
        }
    }

    @NotNull
    public ConnectionSource getConnections() {
        return connections;
    }

    @NotNull
    public PlayerTracker getWorldState() {
        return worldState;
    }

    @NotNull
    public ProfileSyncService getHudController() {
        return hudController;
    }
}
