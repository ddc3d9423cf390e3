/*
 * Stores cosmetic variants as Route entries in an EndpointRegistry and looks them up by an
 * HttpMethod2 profile and cosmetic hash. Only one instance exists, created eagerly when the class
 * loads and reached through getInstance.
 */
package net.selvotro.feather;

import java.util.List;

public class CosmeticRegistry {

    private static final CosmeticRegistry instance = new CosmeticRegistry();


    private final EndpointRegistry store;

    private CosmeticRegistry() {
        this.store = new EndpointRegistry();
    }

    public static CosmeticRegistry getInstance() {
        return instance;
    }

    /**
     * Files the Route under its profile; the hash is carried inside the Route, which the later
     * lookups match against.
     */
    public void addVariant(HttpMethod2 profile, String cosmeticHash, EventHandler variantDetails) {
        var variant = new Route(profile, cosmeticHash, variantDetails);
        this.store.register(profile, variant);
    }

    public List<Route> listVariants(HttpMethod2 profile, String hash) {
        return store.matchEndpoints(profile, hash);
    }

    /**
     * Returns the first match in the order matchEndpoints gives, or null when nothing matches.
     */
    public Route firstVariant(HttpMethod2 profile, String hash) {
        return store.matchEndpoints(profile, hash).stream().findFirst().orElse(null);
    }
}
