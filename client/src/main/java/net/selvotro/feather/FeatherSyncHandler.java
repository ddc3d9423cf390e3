/*
 * Applies cosmetics updates received through CosmeticsApi to the shared player cosmetics store. It
 * reloads the sync session when an update includes the local player's own id.
 */
package net.selvotro.feather;

import java.util.List;
import java.util.UUID;

import net.selvotro.vendor.javax.inject.Inject;
import net.minecraft.class_310;

import org.jetbrains.annotations.NotNull;

public class FeatherSyncHandler implements CosmeticsApi {
    @NotNull
    private final PlayerCosmeticsStore playerStore;
    @NotNull
    private final SessionHandler syncClient;

    /**
     * @param playerStore player cosmetics store
     * @param syncClient  cosmetic sync client
     */
    @Inject
    FeatherSyncHandler(@NotNull final PlayerCosmeticsStore playerStore,
                       @NotNull final SessionHandler syncClient) {
        this.playerStore = playerStore;
        this.syncClient = syncClient;
    }

    @Override
    public void updatePlayerCosmetics(UUID uuid, SlugResponse cosmetics) {

    }

    @Override
    public void updatePlayersCosmetics(List<net.selvotro.feather.CosmeticsApi.PlayerCosmetics> playersCosmetics) {
        // Each entry replaces any cosmetics already stored for its UUID; if one list holds the
        // same UUID twice, the last entry wins.
        for (CosmeticsApi.PlayerCosmetics playerCosmetics : playersCosmetics) {
            this.playerStore.getCosmeticsMap().put(playerCosmetics.getUuid(), playerCosmetics.getCosmetics());
        }

        // reload runs at most once per call, and only when some entry's UUID equals the local
        // profile id. An empty list changes nothing.
        if (playersCosmetics.stream().anyMatch(playerCosmetics -> playerCosmetics.getUuid().equals(GameAccessUtil.getGameProfile(class_310.method_1551()).id()))) {
            this.syncClient.reload();
        }
    }
}
