/*
 * Receives cosmetic changes for players: either one emote reference for one player, or a batch of
 * Update records that each pair a player id with that player's cosmetic list.
 */
package net.selvotro.feather;

import java.util.List;
import java.util.UUID;

import net.selvotro.vendor.com.google.inject.ImplementedBy;

import org.jetbrains.annotations.NotNull;

/**
 * When no explicit binding exists, Guice injects PresenceUpdateListener wherever this interface is
 * requested.
 */
@ImplementedBy(PresenceUpdateListener.class)
public interface CosmeticUpdateHandler {

    void onUpdate(UUID playerId, EmoteRef emoteRef);

    void onUpdates(List<Update> updates);

    class Update {

        @NotNull
        private final UUID playerId;

        @NotNull
        private final List<CosmeticInfo> cosmetics;

        public Update(@NotNull UUID playerId, @NotNull List<CosmeticInfo> cosmetics) {
            this.playerId = playerId;
            this.cosmetics = cosmetics;
        }

        @NotNull
        public UUID getPlayerId() {
            return this.playerId;
        }

        @NotNull
        public List<CosmeticInfo> getCosmetics() {
            return this.cosmetics;
        }

    }

}
