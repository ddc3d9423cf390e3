package net.selvotro.feather;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * The cosmetics catalog as the wardrobe loads it: every page of the catalog response read into
 * cosmetics and emotes, with names, models and prices taken from what the backend sends.
 */
class CosmeticsApiServiceTest {

    private static final String FIRST_PAGE = """
            {"items": [
              {"id": {"value": "red_cape"}, "type": "COSMETIC_TYPE_CAPE", "displayName": "Red Cape",
               "assetRef": "cosmetics/red_cape"},
              {"id": {"value": "wave"}, "type": "7"},
              {"id": {"value": "top_hat"}, "type": "2", "assetRef": "cosmetics/hats/top_hat",
               "metadata": {"name": "Top Hat", "price": "2.5"}},
              {"id": {"value": "mystery"}, "type": "COSMETIC_TYPE_UNKNOWN", "assetRef": "cosmetics/mystery"},
              {"type": "1", "assetRef": "cosmetics/no_id"}
            ],
             "page": {"nextPageToken": "page 2"}}
            """;

    private static final String SECOND_PAGE = """
            {"items": [{"id": {"value": "blue_cape"}, "type": "1", "assetRef": "cosmetics/blue_cape"}]}
            """;

    @Test
    void everyPageIsReadIntoCosmeticsAndEmotes() throws Exception {
        List<String> requests = new ArrayList<>();
        ApiClient2 backend = new ApiClient2(null) {
            @Override
            public String requestText(ApiEndpoint endpoint, Object body, int expectedStatusCode, String... variables) {
                requests.add(endpoint + String.join(",", variables));
                return endpoint == ApiEndpoint.COSMETICS_CATALOG ? FIRST_PAGE : SECOND_PAGE;
            }
        };

        CosmeticsApiService.CosmeticsSnapshot catalog = new CosmeticsApiService(backend, null).fetchCatalog();

        assertEquals(List.of("COSMETICS_CATALOG", "COSMETICS_CATALOG_PAGEpage%202"), requests);
        assertEquals(List.of("Red Cape", "Top Hat", "blue_cape"), catalog.cosmetics.stream().map(Cosmetic::getName).toList());
        assertEquals(List.of(0, 1, 2), catalog.cosmetics.stream().map(Cosmetic::getPriority).toList());
        assertEquals(List.of("wave"), catalog.emotes.stream().map(EmoteCategoryRef::getSlug).toList());

        Cosmetic hat = catalog.cosmetics.get(1);
        assertEquals(Cosmetic.CosmeticType.HATS, hat.getIcon());
        // The model is the asset path under "cosmetics/".
        assertEquals("hats/top_hat", hat.getTitle());
        assertEquals(2.5F, hat.getPurchaseOptions().get(0).getPrice());
        assertNull(catalog.cosmetics.get(0).getPurchaseOptions());
    }

    @Test
    void theFreeCosmeticsAreOwnedAndOnlyOwnedOnesAreEquipped() throws Exception {
        try (SignedInClient signedIn = new SignedInClient()) {
            CosmeticsApiService cosmetics = new CosmeticsApiService(signedIn.http, signedIn.core);
            Map<String, Cosmetic> catalog = cosmetics.fetchCatalog().cosmetics.stream()
                    .collect(Collectors.toMap(Cosmetic::getSlug, Function.identity()));

            // The start's load (CosmeticsModule.start) takes the owned set with the catalog.
            CosmeticsHandler handler = new CosmeticsHandler(cosmetics, null);
            handler.loadCosmetics();
            assertEquals(List.of("sky_cape", "top_hat"), List.copyOf(handler.getOwnedCosmetics().keySet()));
            assertEquals(List.of("wave"), List.copyOf(handler.getOwnedEmotes().keySet()));
            cosmetics.pushEquipped(List.of(catalog.get("sky_cape")));
            assertEquals(List.of("sky_cape"), cosmetics.fetchEquippedSlugs());

            // A cosmetic the player doesn't own is refused, and the equipped one stays.
            assertEquals(403, assertThrows(StatusException.class,
                    () -> cosmetics.pushEquipped(List.of(catalog.get("ember_cape")))).getStatusCode());
            assertEquals(List.of("sky_cape"), cosmetics.fetchEquippedSlugs());
        }
    }
}
