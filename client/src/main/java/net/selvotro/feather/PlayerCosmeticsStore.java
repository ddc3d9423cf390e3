package net.selvotro.feather;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.selvotro.vendor.javax.inject.Singleton;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The cosmetics store of the CosmeticItem callers: the known cosmetics by slug, and the cosmetics
 * each player wears by player id.
 */
@Singleton
public class PlayerCosmeticsStore {

    private final Map<String, CosmeticItem> cosmetics = new ConcurrentHashMap<>();
    private final Map<UUID, List<CosmeticItem>> cosmeticsMap = new ConcurrentHashMap<>();

    /**
     * Starts from an empty store: no player entries.
     */
    public void initialize() {
        this.cosmeticsMap.clear();
    }

    /**
     * The known cosmetics by slug; the map itself, so changes made through it affect this store.
     */
    @NotNull
    public Map<String, CosmeticItem> getCosmetics() {
        return this.cosmetics;
    }

    /**
     * The player entries; the map itself, so changes made through it affect this store.
     */
    @NotNull
    public Map<UUID, List<CosmeticItem>> getCosmeticsMap() {
        return this.cosmeticsMap;
    }

    /**
     * The cosmetics the player wears, or null when the store has no entry for the player.
     */
    @Nullable
    public List<CosmeticItem> getCosmetics(UUID uuid) {
        return this.cosmeticsMap.get(uuid);
    }

    /**
     * The player's list, created empty and stored when the player has none yet.
     */
    @NotNull
    public List<CosmeticItem> getCosmeticsFor(UUID uuid) {
        return this.cosmeticsMap.computeIfAbsent(uuid, id -> new ArrayList<>());
    }

    /**
     * The known cosmetic with this slug, or null.
     */
    @Nullable
    public CosmeticItem getCosmetic(String slug) {
        return slug == null ? null : this.cosmetics.get(slug);
    }

    @Nullable
    public CosmeticItem findBySlug(String slug) {
        return this.getCosmetic(slug);
    }

    /**
     * The cosmetic for a slug received from the backend: the known cosmetic with that slug.
     */
    @Nullable
    public CosmeticItem createCosmetic(String slug) {
        return this.getCosmetic(slug);
    }
}
