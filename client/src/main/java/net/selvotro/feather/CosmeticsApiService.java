/*
 * Talks to the cosmetics API through ApiClient2: fetchCatalog, fetchOwnedSlugs and
 * fetchEquippedSlugs read, and pushEquipped writes. The paged reads share one loop shape. The
 * first request sends no token, each later one sends the previous page's nextPageToken
 * URL-encoded, and a missing response or list stops early with what was gathered.
 * parseCosmeticType and toDawnType translate between wire type strings and Cosmetic.CosmeticType
 * in both directions. Every method except fetchCatalog calls coreApi.load() before its first
 * request.
 */
package net.selvotro.feather;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Transport layer over the cosmetics HTTP API. Each method maps to one or more {@code ApiEndpoint} values
 * and assembles a domain-shaped result. Pagination is folded into the returned value.
 * <p>
 * Wire types live as package-private Gson DTOs nested in this class.
 */
@Singleton
class CosmeticsApiService {

    @NotNull
    private final ApiClient2 apiClient;
    @NotNull
    private final CoreApi coreApi;

    @Inject
    CosmeticsApiService(@NotNull ApiClient2 dawnApiClient, @NotNull CoreApi coreAPI) {
        this.apiClient = dawnApiClient;
        this.coreApi = coreAPI;
    }

    /**
     * Folds all catalog pages into a single snapshot, splitting items into cosmetics and emotes.
     */
    @NotNull
    CosmeticsSnapshot fetchCatalog() throws IOException {
        CosmeticsSnapshot snapshot = new CosmeticsSnapshot();
        // A null token marks the first request; each later page's token replaces it.
        String nextPageToken = null;
        // Counts only cosmetics actually added, across all pages, so each kept cosmetic's priority
        // equals its index in snapshot.cosmetics.
        int priority = 0;
        do {
            // The first page uses COSMETICS_CATALOG, and later pages use COSMETICS_CATALOG_PAGE
            // with the encoded token as the extra argument.
            CatalogResponse response = nextPageToken == null ? this.apiClient.requestExpecting(CatalogResponse.class,
                    ApiEndpoint.COSMETICS_CATALOG,
                    null,
                    200) : this.apiClient.requestExpecting(CatalogResponse.class,
                    ApiEndpoint.COSMETICS_CATALOG_PAGE,
                    null,
                    200,
                    urlEncode(nextPageToken));
            // A null response or items list ends paging at once; cosmetics from earlier pages are
            // still returned.
            if (response == null || response.items == null) {
                return snapshot;
            }
            for (CatalogItem item : response.items) {
                // Entries with no id value are skipped before either branch.
                if (item == null || item.id == null || item.id.value == null) {
                    continue;
                }
                // Emotes are checked first because parseCosmeticType has no case for either emote
                // type string, so toCosmetic would discard them; they also take no priority
                // number.
                if (item.isEmote()) {
                    snapshot.emotes.add(new EmoteCategoryRef(item.id.value));
                    continue;
                }
                // Null means the type string is unknown; such items are dropped without advancing
                // priority.
                Cosmetic cosmetic = item.toCosmetic(priority);
                if (cosmetic == null) {
                    continue;
                }
                snapshot.cosmetics.add(cosmetic);
                priority++;
            }
            // A missing page block, a null token and an empty token all stop the loop.
            nextPageToken = response.page == null ? null : response.page.nextPageToken;
        } while (nextPageToken != null && !nextPageToken.isEmpty());
        return snapshot;
    }

    /**
     * Walks every owned-cosmetics page and returns the collected slugs.
     */
    @NotNull
    List<String> fetchOwnedSlugs() throws IOException {
        // Loads core state before the first paged request; the paging matches fetchCatalog.
        this.coreApi.load();
        List<String> slugs = new ArrayList<>();
        String nextPageToken = null;
        do {
            OwnershipResponse response = nextPageToken == null ? this.apiClient.requestExpecting(
                    OwnershipResponse.class,
                    ApiEndpoint.COSMETICS_OWNED,
                    null,
                    200) : this.apiClient.requestExpecting(OwnershipResponse.class,
                    ApiEndpoint.COSMETICS_OWNED_PAGE,
                    null,
                    200,
                    urlEncode(nextPageToken));
            // Same early stop as the catalog: the slugs gathered so far are returned.
            if (response == null || response.ownerships == null) {
                return slugs;
            }
            for (OwnershipEntry ownership : response.ownerships) {
                // Ownerships without a cosmetic id value are skipped; duplicates across pages are
                // kept.
                if (ownership == null || ownership.cosmeticId == null || ownership.cosmeticId.value == null) {
                    continue;
                }
                slugs.add(ownership.cosmeticId.value);
            }
            nextPageToken = response.page == null ? null : response.page.nextPageToken;
        } while (nextPageToken != null && !nextPageToken.isEmpty());
        return slugs;
    }

    /**
     * Reads the currently-equipped slot map from the backend and returns its slugs.
     */
    @NotNull
    List<String> fetchEquippedSlugs() throws IOException {
        // A single unpaged request, made after loading core state like the other account calls.
        this.coreApi.load();
        EquippedResponse response = this.apiClient.requestExpecting(EquippedResponse.class,
                ApiEndpoint.COSMETICS_EQUIPPED,
                null,
                200);
        // Only the slot values survive; the slot type keys are dropped.
        return extractEquippedSlugs(response);
    }

    /**
     * Pushes the local equipped state to the backend.
     */
    void pushEquipped(Collection<Cosmetic> equipped) throws IOException {
        this.coreApi.load();
        // Keyed by wire type string, so two equipped cosmetics of one type leave only the later
        // one; two CLOAKS both land on COSMETIC_TYPE_CAPE.
        Map<String, CosmeticIdValue> slots = new HashMap<>();
        for (Cosmetic cosmetic : equipped) {
            if (cosmetic == null) {
                continue;
            }
            // Types that toDawnType cannot map are left out of the request.
            String dawnType = toDawnType(cosmetic.getIcon());
            if (dawnType == null) {
                continue;

            }
            slots.put(dawnType, new CosmeticIdValue(cosmetic.getSlug()));
        }
        // The decoded response is discarded.
        this.apiClient.requestExpecting(EquippedResponse.class,
                ApiEndpoint.COSMETICS_SET_EQUIPPED,
                new EquipRequest(slots),
                200);
    }

    @NotNull
    private static List<String> extractEquippedSlugs(@Nullable EquippedResponse response) {
        // A missing response, payload or slot map gives an empty immutable list, never null.
        if (response == null || response.equipped == null || response.equipped.slots == null) {
            return Collections.emptyList();
        }
        List<String> slugs = new ArrayList<>(response.equipped.slots.size());
        // Order follows the map's iteration order; null ids are skipped.
        for (CosmeticIdValue id : response.equipped.slots.values()) {
            if (id == null || id.value == null) {
                continue;
            }
            slugs.add(id.value);
        }
        return slugs;
    }

    @NotNull
    private static String urlEncode(@NotNull String value) {
        try {
            // URLEncoder writes spaces as '+', which the replace turns into %20. A literal '+' is
            // already %2B, so "a b+c" becomes "a%20b%2Bc".
            return URLEncoder.encode(value, StandardCharsets.UTF_8.name()).replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 support is required of every JVM, so this branch only satisfies the checked
            // exception.
            throw new IllegalStateException(e);
        }
    }

    /**
     * The split fetchCatalog result.
     */
    static class CosmeticsSnapshot {

        /**
         * Non-emote items with a known type, in catalog order.
         */
        @NotNull
        final List<Cosmetic> cosmetics = new ArrayList<>();
        /**
         * Ids of emote items, in catalog order.
         */
        @NotNull
        final List<EmoteCategoryRef> emotes = new ArrayList<>();

    }

    /**
     * One catalog page; page holds the token for the next request.
     */
    static class CatalogResponse {

        @SerializedName("items")
        List<CatalogItem> items;
        @SerializedName("page")
        PageInfo page;

        private CatalogResponse() {
        }
    }

    /**
     * One page of owned cosmetics, paged like CatalogResponse.
     */
    static class OwnershipResponse {

        @SerializedName("ownerships")
        List<OwnershipEntry> ownerships;
        @SerializedName("page")
        PageInfo page;

        private OwnershipResponse() {
        }
    }

    /**
     * Response of both the equipped read and the equip push.
     */
    static class EquippedResponse {

        @SerializedName("equipped")
        EquippedPayload equipped;

        private EquippedResponse() {
        }
    }

    /**
     * A null or empty nextPageToken means there is no further page.
     */
    static class PageInfo {

        @SerializedName("nextPageToken")
        String nextPageToken;

        private PageInfo() {
        }
    }

    /**
     * One catalog entry; type is either a symbolic name or a numeric string, as parseCosmeticType
     * and isEmote compare it.
     */
    static class CatalogItem {

        @SerializedName("id")
        CosmeticIdValue id;
        @SerializedName("type")
        String type;
        @SerializedName("displayName")
        String displayName;
        @SerializedName("assetRef")
        String assetRef;
        @SerializedName("metadata")
        Map<String, String> metadata;

        private CatalogItem() {
        }

        boolean isEmote() {
            return "COSMETIC_TYPE_EMOTE".equals(type) || "7".equals(type);
        }

        /**
         * Expects id.value to be non-null, which fetchCatalog checks before calling.
         */
        @Nullable
        Cosmetic toCosmetic(int priority) {
            Cosmetic.CosmeticType legacyType = parseCosmeticType(this.type);
            if (legacyType == null) {
                return null;
            }
            String slug = this.id.value;
            // Falls back from displayName to the metadata "name" to the slug; empty strings count
            // as missing.
            String name = firstNonEmpty(this.displayName, metadataValue("name"), slug);
            String model = resolveModel(this.assetRef, slug, legacyType);

            return new Cosmetic(name,
                    slug,
                    null,
                    legacyType,
                    model,
                    buildPurchaseOffers(),
                    false,
                    priority,
                    getExtraJson());
        }

        private static String resolveModel(String model, String slug, Cosmetic.CosmeticType type) {
            // Requires the "cosmetics/" prefix, then keeps everything after the first '/', so
            // "cosmetics/hats/top" becomes "hats/top". The slug appears only in the assertion
            // message.
            Assertions.that(model.startsWith("cosmetics/"), "Incorrect assetRef in %s", slug);
            model = model.substring(model.indexOf('/') + 1);

            return model;
        }

        @Nullable
        private List<Cosmetic.CosmeticPurchaseOption> buildPurchaseOffers() {
            // Link and price each take a primary metadata key and one fallback key.
            String link = firstNonEmpty(metadataValue("purchase_link"), metadataValue("store_url"));
            String priceValue = firstNonEmpty(metadataValue("purchase_price"), metadataValue("price"));
            // With neither present, the result is null rather than an empty list.
            if (link == null && priceValue == null) {
                return null;
            }
            float price = 0f;
            if (priceValue != null) {
                // An unparsable price leaves 0f, so "abc" still yields one offer at price 0 with
                // whatever link was found.
                try {
                    price = Float.parseFloat(priceValue);
                } catch (NumberFormatException ignored) {

                }
            }
            // Always a single offer; its link may be null when only a price was given.
            return Collections.singletonList(new Cosmetic.CosmeticPurchaseOption(null, link, price));
        }

        @Nullable
        private JsonElement getExtraJson() {
            return null;
        }

        @Nullable
        private String metadataValue(@NotNull String key) {
            // A null metadata map reads as every key missing.
            return this.metadata == null ? null : this.metadata.get(key);
        }

        @Override
        public String toString() {
            return "CatalogItem{"
                    + "id=" + this.id
                    + ", type='" + this.type + '\''
                    + ", displayName='" + this.displayName + '\''
                    + ", assetRef='" + this.assetRef + '\''
                    + ", metadata=" + this.metadata
                    + '}';
        }
    }

    static class OwnershipEntry {

        @SerializedName("cosmeticId")
        CosmeticIdValue cosmeticId;

        private OwnershipEntry() {
        }
    }

    /**
     * slots maps wire type strings to the equipped cosmetic id.
     */
    static class EquippedPayload {

        @SerializedName("userId")
        UserIdValue userId;
        @SerializedName("slots")
        Map<String, CosmeticIdValue> slots;

        private EquippedPayload() {
        }
    }

    static class UserIdValue {

        @SerializedName("value")
        String value;

        UserIdValue() {
        }

        UserIdValue(String value) {
            this.value = value;
        }
    }

    /**
     * Wire wrapper {"value": id}, used for catalog ids, ownership ids and equipped slot values.
     */
    static class CosmeticIdValue {

        @SerializedName("value")
        String value;

        CosmeticIdValue() {
        }

        CosmeticIdValue(String value) {
            this.value = value;
        }
    }

    /**
     * Serialized as {"slots": {wireType: {"value": slug}}}.
     */
    static class EquipRequest {

        @SerializedName("slots")
        final Map<String, CosmeticIdValue> slots;

        EquipRequest(Map<String, CosmeticIdValue> slots) {
            this.slots = slots;
        }
    }

    /**
     * Each case accepts a type name and a numeric string; strings without a case, including "7",
     * "13" and "14", return null.
     */
    @Nullable
    static Cosmetic.CosmeticType parseCosmeticType(@Nullable String dawnType) {
        if (dawnType == null) {
            return null;
        }
        switch (dawnType) {
            case "COSMETIC_TYPE_CAPE", "1" -> {
                return Cosmetic.CosmeticType.CLOAKS;
            }
            case "COSMETIC_TYPE_HAT", "2" -> {
                return Cosmetic.CosmeticType.HATS;
            }
            case "COSMETIC_TYPE_BOOT", "3" -> {
                return Cosmetic.CosmeticType.BOOTS;
            }
            case "COSMETIC_TYPE_WING", "4" -> {
                return Cosmetic.CosmeticType.WINGS;
            }
            case "COSMETIC_TYPE_AURA", "5" -> {
                return Cosmetic.CosmeticType.AURAS;
            }
            case "COSMETIC_TYPE_PET", "6" -> {
                return Cosmetic.CosmeticType.PETS;
            }
            case "COSMETIC_TYPE_FACE", "8" -> {
                return Cosmetic.CosmeticType.FACE;
            }
            case "COSMETIC_TYPE_BACK", "9" -> {
                return Cosmetic.CosmeticType.BACK;
            }
            case "COSMETIC_TYPE_ARM", "10" -> {
                return Cosmetic.CosmeticType.ARM;
            }
            case "COSMETIC_TYPE_SHIELD", "11" -> {
                return Cosmetic.CosmeticType.SHIELDS;
            }
            // Underglow shares AURAS with the aura type, so toDawnType sends such a cosmetic back
            // as COSMETIC_TYPE_AURA.
            case "COSMETIC_TYPE_UNDERGLOW", "12" -> {
                return Cosmetic.CosmeticType.AURAS;
            }
            case "COSMETIC_TYPE_TRIM", "15" -> {
                return Cosmetic.CosmeticType.TRIM;
            }
            default -> {
                return null;
            }
        }
    }

    /**
     * Reverse of parseCosmeticType, one name per enum constant; a constant without a case returns
     * null, which pushEquipped skips.
     */
    @Nullable
    private static String toDawnType(@Nullable Cosmetic.CosmeticType type) {
        if (type == null) {
            return null;
        }
        switch (type) {
            case CLOAKS -> {
                return "COSMETIC_TYPE_CAPE";
            }
            case HATS -> {
                return "COSMETIC_TYPE_HAT";
            }
            case BOOTS -> {
                return "COSMETIC_TYPE_BOOT";
            }
            case WINGS -> {
                return "COSMETIC_TYPE_WING";
            }
            case AURAS -> {
                return "COSMETIC_TYPE_AURA";
            }
            case PETS -> {
                return "COSMETIC_TYPE_PET";
            }
            case FACE -> {
                return "COSMETIC_TYPE_FACE";
            }
            case BACK -> {
                return "COSMETIC_TYPE_BACK";
            }
            case ARM -> {
                return "COSMETIC_TYPE_ARM";
            }
            case SHIELDS -> {
                return "COSMETIC_TYPE_SHIELD";
            }
            case TRIM -> {
                return "COSMETIC_TYPE_TRIM";
            }

            default -> {
                return null;
            }
        }
    }

    /**
     * Returns the first argument that is neither null nor empty, else null; (null, "", "x") gives
     * "x".
     */
    @Nullable
    static String firstNonEmpty(@Nullable String... values) {
        for (String v : values) {
            if (v != null && !v.isEmpty()) {
                return v;
            }
        }
        return null;
    }

}
