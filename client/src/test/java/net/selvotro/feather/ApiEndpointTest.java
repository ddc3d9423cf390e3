package net.selvotro.feather;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Backend requests as the API client builds them: an endpoint's URL with its values filled in, and
 * paginated lists read page by page.
 */
class ApiEndpointTest {

    @Test
    void theValuesFillTheEndpointsPlaceholdersInOrder() throws Exception {
        String query = ApiClient.urlEncode("Steve & Alex+1");

        assertEquals(ApiEndpoint.getBaseUrl() + "/profile/search?query=Steve%20%26%20Alex%2B1&page.pageSize=20",
                ApiEndpoint.PROFILE_SEARCH.get(query, "20").toString());
        assertEquals(ApiEndpoint.getBaseUrl() + "/profile/by-username/a$1",
                ApiEndpoint.PROFILE_BY_NAME.get("a$1").toString());
    }

    @Test
    void anEndpointGivenTooFewValuesIsRefused() {
        assertThrows(IllegalArgumentException.class, () -> ApiEndpoint.SKIN.get("only-one"));
    }

    @Test
    void aPaginatedListIsReadUntilAPageHasNoNextToken() throws Exception {
        List<String> tokens = new ArrayList<>();
        List<Integer> items = ApiClient.fetchAll(token -> {
            tokens.add(token);
            return token == null ? ApiClient.Page.of(List.of(1, 2), "b")
                    : token.equals("b") ? ApiClient.Page.of(List.of(3), "c")
                    : ApiClient.Page.of(List.of(4), "");
        });

        assertEquals(List.of(1, 2, 3, 4), items);
        assertEquals(Arrays.asList(null, "b", "c"), tokens);
    }

    @Test
    void aListThatNeverEndsIsGivenUpOn() {
        assertThrows(IOException.class, () -> ApiClient.fetchAll(token -> ApiClient.Page.of(List.of(1), "next")));
    }
}
