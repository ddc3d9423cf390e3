package net.selvotro.feather;

import java.util.List;

/**
 * Process-wide singleton, created eagerly when the class loads.
 */
public class CosmeticRegistry {

    private static final CosmeticRegistry instance = new CosmeticRegistry();


    private final VariantMap store;

    private CosmeticRegistry() {
        this.store = new VariantMap();
    }

    public static CosmeticRegistry getInstance() {
        return instance;
    }

    public void addVariant(Profile profile, String cosmeticHash, VariantDetails variantDetails) {
        var variant = new Variant(profile, cosmeticHash, variantDetails);
        this.store.put(profile, variant);
    }

    public List<Variant> listVariants(Profile profile, String hash) {
        return store.get(profile, hash);
    }

    /**
     * Returns the first variant stored for this profile and hash, or null when there is none.
     */
    public Variant firstVariant(Profile profile, String hash) {
        return store.get(profile, hash).stream().findFirst().orElse(null);
    }
}
