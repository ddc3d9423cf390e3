package net.selvotro.feather;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Transport-level HTTP client for the web API. The base URL lives on
 * {@link ApiEndpoint}.
 */
@Singleton
public class ApiClient2 {

    /**
     * Applied separately to connecting and to reading.
     */
    private static final int TIMEOUT_MS = 10_000;
    private static final String USER_AGENT = "WishClient/1.0.0";

    @NotNull
    private final Gson gson;
    @NotNull
    private final WishAccessTokenManager tokenSupplier;

    @Inject
    ApiClient2(@NotNull WishAccessTokenManager jwtTokenSupplier) {
        this.gson = GsonProvider.getGson();
        this.tokenSupplier = jwtTokenSupplier;
    }

    /**
     * Sends the request described by {@code endpoint}, deserialises the JSON
     * response into {@code responseClass}, and throws on an error status.
     */
    @NotNull
    public <T> T request(@NotNull Class<T> responseClass, @NotNull ApiEndpoint endpoint, @NotNull String... variables) throws IOException {
        return this.requestWithBody(responseClass, endpoint, null, variables);
    }

    /**
     * Sends the request described by {@code endpoint} with a JSON body and
     * deserialises the response into {@code responseClass}.
     */
    @NotNull
    public <T> T requestWithBody(@NotNull Class<T> responseClass, @NotNull ApiEndpoint endpoint, @Nullable Object body, @NotNull String... variables) throws IOException {
        // An expected status of 0 means no exact status is required; only 4xx and 5xx responses
        // fail.
        String json = this.requestText(endpoint, body, 0, variables);
        return this.gson.fromJson(json, responseClass);
    }

    /**
     * Sends the request described by {@code endpoint}, requires the response
     * status to equal {@code expectedStatusCode}, and deserialises the JSON
     * into {@code responseClass}.
     */
    @NotNull
    public <T> T requestExpecting(@NotNull Class<T> responseClass, @NotNull ApiEndpoint endpoint, @Nullable Object body, int expectedStatusCode, @NotNull String... variables) throws IOException {
        String json = this.requestText(endpoint, body, expectedStatusCode, variables);
        return this.gson.fromJson(json, responseClass);
    }

    /**
     * Sends the request described by {@code endpoint}, requires the response
     * status to equal {@code expectedStatusCode}, and returns the body as text.
     */
    @NotNull
    public String requestText(@NotNull ApiEndpoint endpoint, @Nullable Object body, int expectedStatusCode, @NotNull String... variables) throws IOException {
        return this.sendRequest(endpoint.get(variables), endpoint.getMethod(), endpoint.isPublicAuth(), body, expectedStatusCode, ApiClient2.this::readBody);
    }

    /**
     * Issues a request against an explicit base-URL-relative {@code pathAndQuery}
     * and returns the response body as text.
     */
    @NotNull
    public String requestPath(@NotNull HttpMethod2 method, @NotNull String pathAndQuery, @Nullable Object body, int expectedStatusCode) throws IOException {
        return this.requestAs(method, pathAndQuery, body, expectedStatusCode, ApiClient2.this::readBody);
    }

    /**
     * Resolves {@code pathAndQuery} against the API base, sends the request and
     * decodes the response through {@code reader}.
     */
    @NotNull
    public <T> T requestAs(@NotNull HttpMethod2 method, @NotNull String pathAndQuery, @Nullable Object body, int expectedStatusCode, ResponseReader<T> reader) throws IOException {
        // A missing leading slash is added, so "v1/items" becomes "/v1/items".
        String relativePath = pathAndQuery.startsWith("/") ? pathAndQuery : "/" + pathAndQuery;
        URL url = new URL(ApiEndpoint.getBaseUrl() + relativePath);
        // Path-based requests are never marked public.
        return this.sendRequest(url, method, false, body, expectedStatusCode, reader);
    }

    /**
     * Sends the request without a bound authorization header and decodes the
     * response with {@code reader}.
     */
    @NotNull
    private <T> T sendRequest(@NotNull URL url, @NotNull HttpMethod2 method, boolean isPublic, @Nullable Object body, int expectedStatusCode, ResponseReader<T> reader) throws IOException {
        return this.sendRequest(url, method, isPublic, body, expectedStatusCode, reader, null);
    }

    /**
     * Sends an activity report under the owner's own token: a token minted for another account, or a session that
     * ended while the report was queued, sends nothing and throws IllegalStateException.
     */
    public void sendIfAllowed(@NotNull ApiEndpoint endpoint, @NotNull Object body, @NotNull UUID ownerUuid, @NotNull BooleanSupplier stillAuthorized) throws IOException {
        String token = this.tokenSupplier.getJwtToken();
        if (token == null || !ownerUuid.toString().equals(this.parseSubject(token)) || !stillAuthorized.getAsBoolean()) {
            throw new IllegalStateException("No access token of the reporting account");
        }
        this.sendRequest(endpoint.get(), endpoint.getMethod(), false, body, 0, this::readBody, "Bearer " + token);
    }

    /**
     * Returns the JWT {@code sub} claim or {@code null} if the token payload
     * cannot be parsed.
     */
    @Nullable
    private String parseSubject(@NotNull String jwtToken) {
        try {
            String[] parts = jwtToken.split("\\.");
            String payload = new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8);
            JsonObject claims = this.gson.fromJson(payload, JsonObject.class);
            return claims.get("sub").getAsString();
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * A non-null {@code boundAuthorization} is sent as the Authorization header,
     * disables redirect-following, and makes any non-2xx status fail.
     */
    @NotNull
    private <T> T sendRequest(@NotNull URL url, @NotNull HttpMethod2 method, boolean isPublic, @Nullable Object body, int expectedStatusCode, ResponseReader<T> reader, @Nullable String boundAuthorization) throws IOException {
        // The connection is disconnected in finally, so the reader must consume everything it
        // needs before returning.
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod(method.getName());
            connection.setRequestProperty("User-Agent", USER_AGENT);
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            if (boundAuthorization != null) {
                connection.setInstanceFollowRedirects(false);
            }

            if (!isPublic) {
                String authorizationHeader = boundAuthorization;
                if (boundAuthorization == null) {
                    authorizationHeader = this.tokenSupplier.isAuthenticated() ? this.tokenSupplier.getAuthorizationHeader() : null;
                }
                if (authorizationHeader != null) {
                    connection.setRequestProperty("Authorization", authorizationHeader);
                }
            }

            // A body on a method that does not permit one is dropped silently, and no Content-Type
            // is set.
            boolean sendsBody = body != null && method.permitsRequestBody();
            if (sendsBody) {
                // Output mode and headers must be set before connect(). HttpURLConnection throws
                // if they are set after connecting.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
            }

            connection.connect();

            if (sendsBody) {
                String requestBody = this.gson.toJson(body);
                try (OutputStream os = connection.getOutputStream()) {
                    os.write(requestBody.getBytes(StandardCharsets.UTF_8));
                    os.flush();
                }
            }

            // Status checks run in a fixed order: the bound-authorization 2xx rule first, then an
            // exact expected status, then the generic error rule.
            int statusCode = connection.getResponseCode();
            if (boundAuthorization != null && (statusCode < 200 || statusCode >= 300)) {
                throw new StatusException(statusCode, "Activity report returned HTTP " + statusCode);
            }
            // Only values above 100 count as an exact expectation. For example, an expectation of
            // 201 rejects a 200 response.
            if (expectedStatusCode > 100 && statusCode != expectedStatusCode) {
                throw new StatusException(statusCode, String.format("HTTP Status Code did not match, expected %d, got %d: %s", expectedStatusCode, statusCode, this.readErrorBody(connection)));
            }
            // With no exact expected status, any error status (4xx/5xx) fails the
            // request instead of reaching the reader.
            if (expectedStatusCode <= 100 && statusCode >= 400) {
                String errorBody = this.readErrorBody(connection);
                throw new StatusException(statusCode, ApiClient2.extractErrorCode(errorBody), String.format("HTTP request failed with status %d: %s", statusCode, errorBody));
            }

            String rotatedToken = connection.getHeaderField("Authorization");
            if (rotatedToken != null && boundAuthorization == null) {
                WishAccessTokenManager tokenSupplier = this.tokenSupplier;
            }

            return reader.read(connection);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @NotNull
    private String readBody(@NotNull HttpURLConnection connection) throws IOException {
        // A status of 400 or above reads the error stream. A missing stream yields an empty body
        // rather than an error.
        InputStream stream = connection.getResponseCode() >= 400 ? connection.getErrorStream() : connection.getInputStream();
        if (stream == null) {
            return "";
        }
        try (InputStream is = stream) {
            return Sources.fromStream(is).readString();
        }
    }

    @NotNull
    private String readErrorBody(@NotNull HttpURLConnection connection) {
        try {
            return this.readBody(connection);
        } catch (IOException e) {
            return "<unreadable>";
        }
    }

    /**
     * Pulls the {@code code} field from a JSON error body, or null if absent
     * or unparseable.
     */
    @Nullable
    static String extractErrorCode(String errorBody) {
        // Returns null for non-object JSON or a non-primitive code. A numeric code of 42 comes
        // back as "42".
        try {
            com.google.gson.JsonElement element = com.google.gson.JsonParser.parseString(errorBody);
            if (!element.isJsonObject()) {
                return null;
            }
            com.google.gson.JsonElement code = element.getAsJsonObject().get("code");
            return code != null && code.isJsonPrimitive() ? code.getAsString() : null;
        } catch (com.google.gson.JsonParseException ignored) {
            return null;
        }
    }

    /**
     * Decodes a response on the still-open connection into a value.
     */
    @FunctionalInterface
    public interface ResponseReader<T> {
        T read(HttpURLConnection connection) throws IOException;
    }
}
