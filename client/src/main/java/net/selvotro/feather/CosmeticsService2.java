package net.selvotro.feather;

import java.util.List;
import java.util.UUID;

import net.selvotro.vendor.com.google.inject.ImplementedBy;

import org.jetbrains.annotations.NotNull;

/**
 * Receives resolved cosmetics updates: one player's emote, and the equipped cosmetics of a batch
 * of players.
 */
@ImplementedBy(CosmeticsListener.class)
public interface CosmeticsService2 {

    void onCosmeticsUpdated(UUID uuid, EmoteCategoryRef emote);

    void onCosmeticsSynced(List<PlayerCosmetics> entries);

    /** The equipped cosmetics of one player. */
    class PlayerCosmetics {
        @NotNull
        private final UUID uuid;
        @NotNull
        private final List<Cosmetic> cosmetics;

        public PlayerCosmetics(@NotNull UUID uuid, @NotNull List<Cosmetic> cosmetics) {
            this.uuid = uuid;
            this.cosmetics = cosmetics;
        }

        @NotNull
        public UUID getUuid() {
            return uuid;
        }

        @NotNull
        public List<Cosmetic> getCosmetics() {
            return cosmetics;
        }
    }
}
