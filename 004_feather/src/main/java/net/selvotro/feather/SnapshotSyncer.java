/*
 * Builds a snapshot of the current game profile's cosmetics and sends it to the frontend. sync
 * reads the stored settings for each cosmetic type and pairs them with a map from cosmetic type to
 * slug. It wraps both in CosmeticsSettings and passes the result to the message sender. All four
 * collaborators come in through the injected constructor.
 */
package net.selvotro.feather;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.selvotro.vendor.javax.inject.Inject;
import net.minecraft.class_310;

import org.jetbrains.annotations.NotNull;

/**
 * A syncer that gets a snapshot of the current state of the cosmetics and sends it.
 */
class SnapshotSyncer {

    @NotNull
    private final class_310 client;

    @NotNull
    private final MessageSender sender;

    @NotNull
    private final CosmeticsProvider modsRepository;

    @NotNull
    private final CosmeticSettingsStore settingsStore;

    @Inject
    SnapshotSyncer(@NotNull class_310 client,
                   @NotNull MessageSender sender,
                   @NotNull CosmeticsProvider modsRepository,
                   @NotNull CosmeticSettingsStore settingsStore) {
        this.client = client;
        this.sender = sender;
        this.modsRepository = modsRepository;
        this.settingsStore = settingsStore;
    }

    /**
     * Syncs the cosmetics snapshot.
     */
    public void sync() {
        Map<Cosmetic.CosmeticType, JsonObject> settings = this.settingsStore.getSettings();
        Map<Cosmetic.CosmeticType, String> slugs = this.collectSlugs();
        CosmeticsSettings cosmeticsSettings = new CosmeticsSettings(settings, slugs);
        this.sender.sendToFrontend(cosmeticsSettings);
    }

    @NotNull
    private Map<Cosmetic.CosmeticType, String> collectSlugs() {
        // The profile id taken from the client's game profile selects whose cosmetics are read.
        final UUID uuid = GameAccess.getProfileId(GameAccess.getGameProfile(client));
        List<Cosmetic> cosmetics = modsRepository.getCosmetics(uuid);
        // A null list yields an empty map, so sync still sends the settings, just with no slugs.
        if (cosmetics == null) {
            return new HashMap<>();
        }

        Map<Cosmetic.CosmeticType, String> result = new HashMap<>(cosmetics.size());
        for (Cosmetic cosmetic : cosmetics) {
            // The map is keyed by getIcon's type; if two cosmetics share a type, the later one in
            // the list overwrites the earlier slug.
            result.put(cosmetic.getIcon(), cosmetic.getSlug());
        }

        return result;
    }

}
