/*
 * Turns a stored Microsoft refresh token into a Minecraft services access token by chaining four
 * HTTP calls, each returned as a CompletableFuture. The form and JSON helpers build a request,
 * send it through one shared Apache client, and map the reply body onto the nested response
 * classes with Gson. loginWithRefreshToken composes the stages in order and carries the Xbox Live
 * user hash forward to the final login. All state is static and shared, and any failure surfaces
 * as exceptional completion of the returned future rather than as a thrown exception.
 */
package net.selvotro.feather;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.NameValuePair;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * HTTP helpers for the login chain: Microsoft OAuth refresh, Xbox Live, XSTS, then Minecraft
 * services.
 */
public class AuthHttpClient {

    /**
     * Sent as client_id in the refresh-token form.
     */
    private static final String CLIENT_ID = "YOUR_CLIENT_ID";

    /**
     * One shared client. Connecting, getting a pooled connection and waiting on the socket each
     * time out after 5000 ms.
     */
    private static final CloseableHttpClient HTTP_CLIENT = HttpClientBuilder.create()
            .setDefaultRequestConfig(
                    RequestConfig.custom()
                            .setConnectTimeout(5000)
                            .setConnectionRequestTimeout(5000)
                            .setSocketTimeout(5000)
                            .build()
            )
            .setUserAgent("Feather/1.0.0")
            .build();

    private static final Gson GSON = new Gson();

    /**
     * Shared pool for form and JSON posts. Its threads are daemons and idle ones expire.
     */
    private static final ExecutorService REQUEST_EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "AuthHttpClient-request");
        // Daemon threads do not keep the JVM alive at exit, so a request still in flight cannot
        // block shutdown.
        thread.setDaemon(true);
        return thread;
    });

    /**
     * Created eagerly when the class loads, and getInstance always returns this object. Because
     * every field is static, any other instance would share the same client, pool and Gson anyway.
     */
    private static final AuthHttpClient INSTANCE = new AuthHttpClient();

    public static AuthHttpClient getInstance() {
        return INSTANCE;
    }

    /**
     * Each helper parses the response body with Gson into responseClass. An IOException is wrapped
     * in a RuntimeException, which completes the future exceptionally.
     */
    public <T> CompletableFuture<T> getJson(String url, Class<T> responseClass) {
        return CompletableFuture.supplyAsync(() -> {
            try {
                HttpGet request = new HttpGet(url);
                request.setHeader("Accept", "application/json");

                // Try-with-resources closes the response once the body has been read, which
                // releases its connection back to the shared client.
                try (CloseableHttpResponse response = HTTP_CLIENT.execute(request)) {
                    String responseBody = EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
                    return GSON.fromJson(responseBody, responseClass);
                }
            } catch (IOException e) {
                throw new RuntimeException("Failed to execute request: " + e.getMessage(), e);
            }
        }, Executors.newCachedThreadPool());
    }

    /**
     * Each map entry becomes one form field, in the map's iteration order. For the HashMap built
     * in refreshMicrosoftToken that order is unspecified.
     */
    public <T> CompletableFuture<T> postForm(String url, Map<String, String> formData, Class<T> responseClass) {
        return CompletableFuture.supplyAsync(() -> {
            try {
                HttpPost request = new HttpPost(url);
                request.setHeader("Content-Type", "application/x-www-form-urlencoded");
                request.setHeader("Accept", "application/json");

                List<NameValuePair> params = new ArrayList<>();
                for (Map.Entry<String, String> entry : formData.entrySet()) {
                    params.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
                }
                // Form fields are URL-encoded as UTF-8.
                request.setEntity(new UrlEncodedFormEntity(params, StandardCharsets.UTF_8));

                try (CloseableHttpResponse response = HTTP_CLIENT.execute(request)) {
                    int statusCode = response.getStatusLine().getStatusCode();
                    // Any status outside 200–299, such as 400 or 302, throws before the body is
                    // read. An OAuth error reply therefore fails the future instead of being
                    // parsed into responseClass.
                    if (statusCode < 200 || statusCode >= 300) {
                        throw new RuntimeException("Request failed with status " + statusCode);
                    }
                    String responseBody = EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
                    return GSON.fromJson(responseBody, responseClass);
                }
            } catch (IOException e) {
                // The lambda is a Supplier, which cannot throw a checked IOException, so it is
                // rethrown unchecked. supplyAsync then completes the future with a
                // CompletionException that wraps it.
                throw new RuntimeException("Failed to execute request: " + e.getMessage(), e);
            }
        }, REQUEST_EXECUTOR);
    }

    /**
     * OAuth refresh_token grant. The access token in the response feeds authenticateXboxLive.
     */
    public CompletableFuture<OAuthTokenResponse> refreshMicrosoftToken(String refreshToken) {
        // Both scopes travel as one space-separated value. UTF-8 form encoding turns that space
        // into '+' in the body.
        Map<String, String> params = new HashMap<>();
        params.put("client_id", CLIENT_ID);
        params.put("refresh_token", refreshToken);
        params.put("grant_type", "refresh_token");
        params.put("redirect_uri", "https://login.live.com/oauth20_desktop.srf");
        params.put("scope", "XboxLive.SignIn XboxLive.offline_access");

        return postForm(
            "https://login.live.com/oauth20_token.srf",
            params,
            OAuthTokenResponse.class
        );
    }

    public CompletableFuture<XboxAuthResponse> authenticateXboxLive(String accessToken) {
        // Gson serializes these nested maps as JSON objects, giving
        // {"Properties":{"AuthMethod":…,"SiteName":…,"RpsTicket":…},"RelyingParty":…,"TokenType":"JWT"}.
        Map<String, Object> properties = new HashMap<>();
        properties.put("AuthMethod", "RPS");
        properties.put("SiteName", "user.auth.xboxlive.com");
        // The ticket has the form d=<token>, so token abc gives "d=abc".
        properties.put("RpsTicket", String.format("d=%s", accessToken));

        Map<String, Object> body = new HashMap<>();
        body.put("Properties", properties);
        body.put("RelyingParty", "http://auth.xboxlive.com");
        body.put("TokenType", "JWT");

        return postJson(
            "https://user.auth.xboxlive.com/user/authenticate",
            body,
            XboxAuthResponse.class
        );
    }

    public CompletableFuture<XstsAuthResponse> authorizeXsts(String xboxToken) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("SandboxId", "RETAIL");
        // UserTokens is an array holding the single Xbox Live token.
        properties.put("UserTokens", new String[]{xboxToken});

        Map<String, Object> body = new HashMap<>();
        body.put("Properties", properties);
        // This relying party asks for an XSTS token that loginMinecraftWithXbox can use.
        body.put("RelyingParty", "rp://api.minecraftservices.com/");
        body.put("TokenType", "JWT");

        return postJson(
            "https://xsts.auth.xboxlive.com/xsts/authorize",
            body,
            XstsAuthResponse.class
        );
    }

    /**
     * userHash is the uhs taken from the Xbox Live reply; loginWithRefreshToken passes that value,
     * not the one from XSTS.
     */
    public CompletableFuture<MinecraftLoginResponse> loginMinecraftWithXbox(String userHash, String xstsToken) {
        Map<String, Object> body = new HashMap<>();
        // Format "XBL3.0 x=<uhs>;<token>", so uhs 123 and token T give "XBL3.0 x=123;T".
        body.put("identityToken", "XBL3.0 x=" + userHash + ";" + xstsToken);

        return postJson(
            "https://api.minecraftservices.com/authentication/login_with_xbox",
            body,
            MinecraftLoginResponse.class
        );
    }

    public <T> CompletableFuture<T> postJson(String url, Object body, Class<T> responseClass) {
        return CompletableFuture.supplyAsync(() -> {
            try {
                HttpPost request = new HttpPost(url);
                request.setHeader("Content-Type", "application/json");
                request.setHeader("Accept", "application/json");

                // A Map<String, Object> serializes as a JSON object, and a String[] value such as
                // UserTokens becomes a JSON array.
                String jsonBody = GSON.toJson(body);
                request.setEntity(new StringEntity(jsonBody, StandardCharsets.UTF_8));

                try (CloseableHttpResponse response = HTTP_CLIENT.execute(request)) {
                    String responseBody = EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
                    return GSON.fromJson(responseBody, responseClass);
                }
            } catch (IOException e) {
                throw new RuntimeException("Failed to execute request: " + e.getMessage(), e);
            }
        }, REQUEST_EXECUTOR);
    }

    /**
     * expires_in is read as an int; the refresh token in this response is not used by
     * loginWithRefreshToken.
     */
    public static class OAuthTokenResponse {
        @SerializedName("access_token") private String accessToken;
        @SerializedName("token_type") private String tokenType;
        /**
         * A JSON number is read into this int. If the field is absent, it keeps its default of 0.
         */
        @SerializedName("expires_in") private int expiresIn;
        @SerializedName("refresh_token") private String refreshToken;

        public String getAccessToken() { return accessToken; }
        public String getTokenType() { return tokenType; }
        public int getExpiresIn() { return expiresIn; }
        public String getRefreshToken() { return refreshToken; }
    }

    public static class XboxAuthResponse {
        /**
         * The chain reads only Token and the uhs of the first xui entry from this reply.
         */
        @SerializedName("Token") private String token;
        @SerializedName("DisplayClaims") private XboxDisplayClaims displayClaims;

        public String getToken() { return token; }
        public XboxDisplayClaims getDisplayClaims() { return displayClaims; }

        public static class XboxDisplayClaims {
            /**
             * An array of user entries; extractUserHash reads only index 0.
             */
            @SerializedName("xui") private XboxUserInfo[] xui;
            public XboxUserInfo[] getXui() { return xui; }
        }

        public static class XboxUserInfo {
            @SerializedName("uhs") private String uhs;
            public String getUhs() { return uhs; }
        }
    }

    public static class XstsAuthResponse {
        @SerializedName("Token") private String token;
        @SerializedName("DisplayClaims") private XstsDisplayClaims displayClaims;

        public String getToken() { return token; }
        public XstsDisplayClaims getDisplayClaims() { return displayClaims; }

        public static class XstsDisplayClaims {
            @SerializedName("xui") private XstsUserInfo[] xui;
            public XstsUserInfo[] getXui() { return xui; }
        }

        public static class XstsUserInfo {
            @SerializedName("uhs") private String uhs;
            public String getUhs() { return uhs; }
        }
    }

    /**
     * Has no refresh token, so callers must keep the one they already have.
     */
    public static class MinecraftLoginResponse {
        @SerializedName("access_token") private String accessToken;
        @SerializedName("token_type") private String tokenType;
        /**
         * AccountManager.refreshToken adds this value to Instant.now() to build the expiry it
         * saves with the account.
         */
        @SerializedName("expires_in") private int expiresIn;

        public String getAccessToken() { return accessToken; }
        public String getTokenType() { return tokenType; }
        public int getExpiresIn() { return expiresIn; }
    }

    /**
     * Returns the uhs of the first xui entry. Missing or empty claims throw, which fails the
     * composed future.
     */
    private String extractUserHash(XboxAuthResponse xboxResponse) {
        // Each link is null-checked in turn, so a reply with no DisplayClaims, no xui or an empty
        // xui reaches the throw below rather than a NullPointerException. The uhs it returns may
        // itself still be null.
        if (xboxResponse.getDisplayClaims() != null &&
            xboxResponse.getDisplayClaims().getXui() != null &&
            xboxResponse.getDisplayClaims().getXui().length > 0) {
            return xboxResponse.getDisplayClaims().getXui()[0].getUhs();
        }
        throw new RuntimeException("User hash not found in Xbox Live response");
    }

    private String extractUserHash(XstsAuthResponse xstsResponse) {
        if (xstsResponse.getDisplayClaims() != null &&
            xstsResponse.getDisplayClaims().getXui() != null &&
            xstsResponse.getDisplayClaims().getXui().length > 0) {
            return xstsResponse.getDisplayClaims().getXui()[0].getUhs();
        }
        throw new RuntimeException("User hash not found in XSTS response");
    }

    /**
     * Order is refresh, Xbox Live, XSTS, Minecraft login. The user hash is taken from the Xbox
     * Live response and reused for the final call. Any failed stage fails the whole future.
     */
    public CompletableFuture<MinecraftLoginResponse> loginWithRefreshToken(String refreshToken) {
        // The later stages are nested inside the Xbox Live callback so that userHash stays in
        // scope for the final call. A flat chain would lose access to xboxResponse.
        return refreshMicrosoftToken(refreshToken)
            .thenCompose(oauthResponse ->
                authenticateXboxLive(oauthResponse.getAccessToken())
                    .thenCompose(xboxResponse -> {
                        // The hash is taken before XSTS starts, so a reply without one fails the
                        // chain without making the XSTS request.
                        String userHash = extractUserHash(xboxResponse);
                        // XSTS is given the Xbox Live token, not the Microsoft access token from
                        // the first stage.
                        return authorizeXsts(xboxResponse.getToken())
                            .thenCompose(xstsResponse ->
                                loginMinecraftWithXbox(userHash, xstsResponse.getToken())
                            );
                    })
            );
    }
}
