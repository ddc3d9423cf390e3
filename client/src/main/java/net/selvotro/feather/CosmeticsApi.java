/*
 * A contract for pushing cosmetic data for players, either one player from a slug response or a
 * batch of PlayerCosmetics. When no explicit binding exists, the Guice @ImplementedBy annotation
 * makes injection fall back to FeatherSyncHandler.
 */
package net.selvotro.feather;

import java.util.List;
import java.util.UUID;

import net.selvotro.vendor.com.google.inject.ImplementedBy;

import org.jetbrains.annotations.NotNull;

@ImplementedBy(FeatherSyncHandler.class)
public interface CosmeticsApi {
    void updatePlayerCosmetics(UUID uuid, SlugResponse response);

    void updatePlayersCosmetics(List<PlayerCosmetics> list);

    /**
     * Pairs a player UUID with that player's cosmetic items. The list is stored and returned as
     * given, not copied, so changes the caller makes later remain visible.
     */
    class PlayerCosmetics {
        @NotNull
        private final UUID uuid;

        @NotNull
        private final List<CosmeticItem> cosmetics;

        public PlayerCosmetics(@NotNull UUID uuid, @NotNull List<CosmeticItem> cosmetics) {
            this.uuid = uuid;
            this.cosmetics = cosmetics;
        }

        @NotNull
        public UUID getUuid() {
            return uuid;
        }

        @NotNull
        public List<CosmeticItem> getCosmetics() {
            return cosmetics;
        }
    }
}
