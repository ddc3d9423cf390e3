package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

import org.jetbrains.annotations.Nullable;

/**
 * Reads the current and next store collection, with its {@code startsAt} and {@code vaultsAt} window.
 * A 404 response means there is no such collection and yields null; other errors propagate.
 */
@Singleton
public class StoreCollectionClient {

    // Known tiers from best to commonest; unknown tiers sort last.
    private static final List<String> TIER_ORDER = Collections.unmodifiableList(
            Arrays.asList("exclusive", "legendary", "epic", "rare", "common"));

    private final ApiClient requests;

    @Inject
    StoreCollectionClient(ApiClient requests) {
        this.requests = requests;
    }

    /** The current collection, or null when the API has no current collection. */
    @Nullable
    public ApiModels.CollectionItem getStoreCollection() throws IOException {
        return fetchCollection(ApiEndpoint.STORE_COLLECTION);
    }

    /** The next collection, or null when there is none. */
    @Nullable
    public ApiModels.CollectionItem getNextStoreCollection() throws IOException {
        return fetchCollection(ApiEndpoint.STORE_COLLECTION_NEXT);
    }

    /** Calls {@code endpoint} and maps 404 to absent; other errors propagate. */
    @Nullable
    private ApiModels.CollectionItem fetchCollection(ApiEndpoint endpoint) throws IOException {
        CollectionResponse response;
        try {
            response = this.requests.request(CollectionResponse.class, endpoint);
        } catch (StatusException e) {
            // Only 404 means absent; every other status is rethrown to the caller.
            if (e.getStatusCode() == 404) {
                return null;
            }
            throw e;
        }
        // The receipt time is taken once the response is back and stored next to serverTime.
        return toCollection(response, Platform2.millis());
    }

    /** Builds the caller-facing bundle; unusable or empty responses are treated as absent collections. */
    @Nullable
    static ApiModels.CollectionItem toCollection(@Nullable CollectionResponse response, long receivedAtMillis) {
        // A blank collection name makes the whole response absent, even when it lists items.
        if (response == null
                || response.collection == null
                || isBlank(response.collection.name)) {
            return null;
        }
        List<ApiModels.StoreItem> items = toItems(response.items);
        // Slugs are in the same sorted order as items.
        List<String> slugs = new ArrayList<>(items.size());
        for (ApiModels.StoreItem item : items) {
            slugs.add(item.getSlug());
        }
        return new ApiModels.CollectionItem(
                response.collection.name.trim(),
                trimOrEmpty(response.collection.startsAt),
                trimOrEmpty(response.collection.vaultsAt),
                trimOrEmpty(response.serverTime),
                receivedAtMillis,
                Collections.unmodifiableList(slugs),
                items);
    }

    private static String trimOrEmpty(@Nullable String value) {
        return value == null ? "" : value.trim();
    }

    /**
     * Flattens the response into caller-facing items:
     * the slug from the first usable {@code product.grantedItems[].ref}, charges from {@code priceCents} (integer division by 100, so 199 -> 1),
     * and a missing {@code name} falling back to the slug. Items are sorted by {@code rollTier} (best first), then {@code sortOrder}.
     * Entries without a resolvable slug are dropped.
     */
    private static List<ApiModels.StoreItem> toItems(@Nullable List<ItemEntry> entries) {
        if (entries == null) {
            return Collections.emptyList();
        }
        List<ItemEntry> ordered = new ArrayList<>();
        for (ItemEntry entry : entries) {
            // Entries without a slug are dropped before sorting, so entry.product is non-null in
            // the loop below.
            if (entry == null || entry.item == null || getFirstGrantedRef(entry) == null) {
                continue;
            }
            ordered.add(entry);
        }
        // List.sort is stable, so entries with equal tier and sortOrder keep their response order;
        // a missing sortOrder stays 0.
        ordered.sort(Comparator
                .comparingInt((ItemEntry e) -> getTierRank(e.item.rollTier))
                .thenComparingInt(e -> e.item.sortOrder));

        List<ApiModels.StoreItem> items = new ArrayList<>(ordered.size());
        for (ItemEntry entry : ordered) {
            String slug = getFirstGrantedRef(entry);
            String name = isBlank(entry.product.name) ? slug : entry.product.name.trim();
            // Integer division truncates toward zero: 250 cents becomes 2.
            items.add(new ApiModels.StoreItem(slug, name, entry.product.priceCents / 100L, entry.soldOut));
        }
        return Collections.unmodifiableList(items);
    }

    /** The slug: the first non-blank {@code grantedItems[].ref}, trimmed, or null when it can't be resolved. */
    @Nullable
    private static String getFirstGrantedRef(ItemEntry entry) {
        if (entry.product == null || entry.product.grantedItems == null) {
            return null;
        }
        for (GrantedItemDto granted : entry.product.grantedItems) {
            // The first non-blank ref wins; later refs are ignored.
            if (granted != null && !isBlank(granted.ref)) {
                return granted.ref.trim();
            }
        }
        return null;
    }

    private static int getTierRank(@Nullable String tier) {
        if (tier == null) {
            return TIER_ORDER.size();
        }
        // Matching ignores case, so "Epic" ranks 2; null and unknown tiers both rank 5, after
        // "common".
        int index = TIER_ORDER.indexOf(tier.toLowerCase(Locale.ROOT));
        return index == -1 ? TIER_ORDER.size() : index;
    }

    private static boolean isBlank(@Nullable String value) {
        return value == null || value.trim().isEmpty();
    }

    // ---- Gson model of the JSON response ----

    static class CollectionResponse {
        /**
         * JSON keys are fixed by the annotations, so these fields can be renamed in Java without
         * changing the format.
         */
        @SerializedName("collection") CollectionDto collection;
        @SerializedName("items") List<ItemEntry> items;
        @SerializedName("serverTime") String serverTime;
    }

    static class CollectionDto {
        @SerializedName("name") String name;
        @SerializedName("startsAt") String startsAt;
        @SerializedName("vaultsAt") String vaultsAt;
    }

    static class ItemEntry {
        @SerializedName("item") ItemDto item;
        @SerializedName("product") ProductDto product;
        /**
         * A missing soldOut stays false.
         */
        @SerializedName("soldOut") boolean soldOut;

        private ItemEntry() {}
    }

    static class ItemDto {
        @SerializedName("rollTier") String rollTier;
        @SerializedName("sortOrder") int sortOrder;

        private ItemDto() {}
    }

    static class ProductDto {
        @SerializedName("name") String name;
        @SerializedName("priceCents") long priceCents;
        @SerializedName("grantedItems") List<GrantedItemDto> grantedItems;

        private ProductDto() {}
    }

    static class GrantedItemDto {
        @SerializedName("ref") String ref;

        private GrantedItemDto() {}
    }
}
