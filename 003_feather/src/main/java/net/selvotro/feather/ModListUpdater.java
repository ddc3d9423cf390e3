/*
 * Gathers the stored cosmetic settings and the local player's cosmetic slugs keyed by type. It
 * packs both into a CosmeticsSettingsPacket and hands that to the frontend through
 * WindowLauncher.openInFrontend.
 */
package net.selvotro.feather;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.selvotro.vendor.javax.inject.Inject;
import net.minecraft.class_310;

import org.jetbrains.annotations.NotNull;

class ModListUpdater {

    @NotNull private final class_310 minecraft;
    @NotNull private final WindowLauncher eventBus;
    @NotNull private final PlayerCosmeticsStore profileService;
    @NotNull private final CosmeticSettingsStore modStore;

    @Inject ModListUpdater(
        @NotNull class_310 minecraft,
        @NotNull WindowLauncher eventBus,
        @NotNull PlayerCosmeticsStore profileService,
        @NotNull CosmeticSettingsStore modStore
    ) {
        this.minecraft = minecraft;
        this.eventBus = eventBus;
        this.profileService = profileService;
        this.modStore = modStore;
    }

    public void publishModList() {
        Map<String, Object> settings = this.modStore.getSettings();

        Map<CosmeticType, String> modSlugs = this.buildModSlugs();

        CosmeticsSettingsPacket packet = new CosmeticsSettingsPacket(settings, modSlugs);
        this.eventBus.openInFrontend(packet);
    }

    @NotNull
    private Map<CosmeticType, String> buildModSlugs() {
        // Cosmetics are looked up by the UUID of the client's own game profile.
        UUID uuid = GameAccessUtil.getGameProfile(this.minecraft).id();

        List<CosmeticItem> cosmetics = this.profileService.getCosmetics(uuid);
        // A null list means no cosmetics are known for this player, so an empty map is sent
        // instead.
        if (cosmetics == null) {
            return new HashMap<>();
        }

        Map<CosmeticType, String> modSlugs = new HashMap<>(cosmetics.size());
        for (CosmeticItem cosmeticItem : cosmetics) {
            // Each type keeps one slug: if two items share a type, the later one in the list wins,
            // so slugs a then b for the same type leave b.
            modSlugs.put(cosmeticItem.getType(), cosmeticItem.getSlug());
        }

        return modSlugs;
    }

}
