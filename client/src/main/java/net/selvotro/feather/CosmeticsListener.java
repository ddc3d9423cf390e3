/*
 * Applies synced cosmetics to the CosmeticsHandler's per-player equipped map. When the local
 * player's own cosmetics are part of the sync, it also asks the lifecycle hooks to refresh.
 */
package net.selvotro.feather;

import java.util.List;
import java.util.UUID;

import net.selvotro.vendor.javax.inject.Inject;
import net.minecraft.class_310;

import org.jetbrains.annotations.NotNull;

/**
 * Handles cosmetics updates for players.
 */
public class CosmeticsListener implements CosmeticsService2 {

    @NotNull private final CosmeticsHandler cosmeticsHandler;
    @NotNull private final LifecycleHooks cosmeticsDispatcher;

    @Inject
    CosmeticsListener(@NotNull CosmeticsHandler cosmeticsHandler, @NotNull LifecycleHooks cosmeticsDispatcher) {
        this.cosmeticsHandler = cosmeticsHandler;
        this.cosmeticsDispatcher = cosmeticsDispatcher;
    }

    @Override
    public void onCosmeticsUpdated(UUID uuid, EmoteCategoryRef emote) {
    }

    @Override
    public void onCosmeticsSynced(List<PlayerCosmetics> entries) {
        // Entries are stored by UUID, so a duplicate UUID later in the list overwrites the earlier
        // one.
        for (PlayerCosmetics entry : entries) {
            cosmeticsHandler.getEquippedByPlayer().put(
                    entry.getUuid(),
                    entry.getCosmetics()
            );
        }

        // Refresh if the local player's cosmetics were among the updates
        if (entries.stream().anyMatch(entry -> entry.getUuid().equals(MinecraftAccess.getProfileId(MinecraftAccess.getGameProfile(class_310.method_1551()))))) {
            // anyMatch stops at the first match, so at most one refresh runs per sync however many
            // entries match. An empty list stores nothing and skips the refresh.
            cosmeticsDispatcher.refresh();
        }
    }

}
