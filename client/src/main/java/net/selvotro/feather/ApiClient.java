package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

import org.jetbrains.annotations.Nullable;

/**
 * Service that performs requests against the API, unless canned responses are registered.
 */
@Singleton
public class ApiClient {
    /**
     * Upper bound on pages that fetchAll follows. After 50 pages that all carry a next token it
     * throws instead of looping on a server that never ends the list.
     */
    static final int maxPages = 50;

    /**
     * Volatile so a replacement set on one thread is seen by requests on other threads. While it
     * is null, every request goes to the network.
     */
    private static volatile @Nullable CannedResponses cannedResponses;

    private final ApiClient2 httpClient;
    private final CoreApi coreApi;

    @Inject
    ApiClient(ApiClient2 client, CoreApi coreAPI) {
        this.httpClient = client;
        this.coreApi = coreAPI;
    }

    public static void setCannedResponses(@Nullable CannedResponses replacement) {
        cannedResponses = replacement;
    }

    /**
     * Performs a request with no body. The returned type corresponds to the top-level object type
     * in the response.
     * @param type the class of the expected result
     * @param endpoint the specification of the request
     * @param variables values to insert into the path (as per {@link ApiEndpoint})
     * @return the server's response
     */
    @Nullable
    public <T> T request(Class<T> type, ApiEndpoint endpoint, String... variables)
          throws IOException {
        // Read the field once into a local, so matches and respond use the same instance even if
        // setCannedResponses runs between them.
        CannedResponses canned = cannedResponses;
        if (canned != null && canned.matches(endpoint)) {
            return canned.respond(type, endpoint, variables);
        }
        // Only the network path calls load; a matching canned response skips it.
        coreApi.load();
        return httpClient.requestExpecting(type, endpoint, null, 0, variables);
    }

    /**
     * Performs a request with a body. The returned type corresponds to the top-level object
     * type in the response.
     * @param type the class of the expected result
     * @param endpoint the specification of the request
     * @param body the request body
     * @param variables values to insert into the path (as per {@link ApiEndpoint})
     * @return the server's response
     */
    @Nullable
    public <T> T requestWithBody(
          Class<T> type,
          ApiEndpoint endpoint,
          @Nullable Object body,
          String... variables
    ) throws IOException {
        CannedResponses canned = cannedResponses;
        if (canned != null && canned.matches(endpoint)) {
            return canned.respond(type, endpoint, variables);
        }
        coreApi.load();
        return httpClient.requestExpecting(type, endpoint, body, 0, variables);
    }

    /**
     * Performs a request without returning any data.
     * @param endpoint the specification of the request
     * @param body the request body
     * @param variables values to insert into the path (as per {@link ApiEndpoint})
     */
    public void send(ApiEndpoint endpoint, @Nullable Object body, String... variables)
          throws IOException {
        CannedResponses canned = cannedResponses;
        if (canned != null && canned.matches(endpoint)) {
            // The default execute does nothing, so a canned responder that only overrides respond
            // turns a matching send into a no-op.
            canned.execute(endpoint, variables);
            return;
        }
        coreApi.load();
        httpClient.requestText(endpoint, body, 0, variables);
    }

    public String getZeroUuid() throws IOException {
        return "00000000-0000-0000-0000-000000000000";
    }

    /**
     * Requests all pages of a cursor-based paginated list, followed by concatenating the results.
     * @param fetcher a function that fetches one page of data when given the last page's token
     * @param <T> the type of the items
     * @return the combined items from all requested pages. This list is not safe to mutate
     */
    public static <T> List<T> fetchAll(PageFetcher<T> fetcher)
          throws IOException {
        // The first fetch gets a null token, and the loop ends on the first page without a next
        // token. Example: pages of 3, 3 and 2 items with tokens "a", "b", null make three fetches
        // and an 8-item list.
        List<T> result = new ArrayList<>();
        String token = null;
        for (int page = 0; page < maxPages; page++) {
            Page<T> next = fetcher.fetch(token);
            result.addAll(next.getItems());
            // Page.of turns an empty token into null, so such a page ends the loop. A Page built
            // with the constructor keeps "" and causes one more fetch.
            token = next.getNextPageToken();
            if (token == null) {
                return Collections.unmodifiableList(result);
            }
        }
        // Reached only when all 50 pages had a next token; the items gathered so far are dropped.
        throw new IOException("Too many pages (more than " + maxPages + ")");
    }

    /**
     * Encodes one parameter value to be substituted into one part of the URL. UTF-8 is used, and
     * the query-encoded "+"s are replaced by "%20"s.
     * @param value the value to be encoded
     */
    public static String urlEncode(String value) {
        try {
            // URLEncoder does form encoding, turning a space into "+" and a literal "+" into "%2B"
            // first. So the replace only touches spaces: "a b+c" becomes "a%20b%2Bc".
            return URLEncoder.encode(value, StandardCharsets.UTF_8.name())
                  .replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            // Every JVM supports UTF-8, so this branch only satisfies the checked exception.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Callback that fetches one page, given the optional page token.
     */
    @FunctionalInterface
    public interface PageFetcher<T> {
        Page<T> fetch(@Nullable String pageToken) throws IOException;
    }

    /**
     * Implementations registered via {@link #setCannedResponses} intercept the requests made by
     * an {@link ApiClient}.
     */
    public interface CannedResponses {
        /**
         * Called by {@link ApiClient} to test if the request should be answered here.
         */
        boolean matches(ApiEndpoint endpoint);

        /**
         * Called by {@link ApiClient} to return a response, if {@link #matches} returned true.
         */
        @Nullable
        <T> T respond(Class<T> returnType, ApiEndpoint endpoint, String... variables)
              throws IOException;

        /**
         * Called by {@link ApiClient} for a request that returns nothing, if {@link #matches}
         * returned true.
         */
        default void execute(ApiEndpoint endpoint, String... variables) throws IOException {
        }
    }

    /**
     * The result of a paginated list endpoint.
     */
    public static final class Page<T> {
        private final List<T> items;
        private final @Nullable String nextPageToken;

        /**
         * Wraps the items in an unmodifiable view and maps an empty token to null, so callers only
         * need to test for null.
         */
        public static <T> Page<T> of(List<T> items, @Nullable String nextPageToken) {
            return new Page<>(
                  Collections.unmodifiableList(items),
                  nextPageToken == null || nextPageToken.isEmpty() ? null : nextPageToken
            );
        }

        /**
         * Stores both values as given, without wrapping the list or normalizing the token.
         */
        public Page(List<T> items, @Nullable String nextPageToken) {
            this.items = items;
            this.nextPageToken = nextPageToken;
        }

        public List<T> getItems() {
            return items;
        }

        public @Nullable String getNextPageToken() {
            return nextPageToken;
        }

        /**
         * Two pages are equal when their item lists are equal element by element and their tokens
         * are equal, with null equal to null.
         */
        public boolean equals(final Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof Page<?>)) {
                return false;
            }
            final Page<?> other = (Page<?>) o;
            final Object this$items = this.getItems();
            final Object other$items = other.getItems();
            if (this$items == null ? other$items != null : !this$items.equals(other$items)) {
                return false;
            }
            final Object this$nextPageToken = this.getNextPageToken();
            final Object other$nextPageToken = other.getNextPageToken();
            if (this$nextPageToken == null
                  ? other$nextPageToken != null
                  : !this$nextPageToken.equals(other$nextPageToken)) {
                return false;
            }
            return true;
        }

        /**
         * Uses the same two fields as equals, with 43 standing in for a null field, so equal pages
         * hash alike.
         */
        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            final Object $items = this.getItems();
            result = result * PRIME + ($items == null ? 43 : $items.hashCode());
            final Object $nextPageToken = this.getNextPageToken();
            result = result * PRIME + ($nextPageToken == null ? 43 : $nextPageToken.hashCode());
            return result;
        }

        public String toString() {
            return "WishRequests.Page(items=" + this.getItems() + ", nextPageToken=" + this.getNextPageToken() + ")";
        }
    }

    /**
     * Either key fills nextPageToken; the field stays null when neither key is present.
     */
    public static class PageResponse {
        // Accepts both spellings of the key
        @SerializedName(value = "nextPageToken", alternate = "next_page_token")
        public String nextPageToken;
    }
}
