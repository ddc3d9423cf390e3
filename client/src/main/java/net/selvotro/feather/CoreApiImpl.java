/*
 * Talks to the core backend over HTTP. Each backend request goes through sendRequest, which opens
 * a connection to the endpoint's URL, adds the stored session token, sends an optional JSON body,
 * checks the status when one is expected and returns the response text, which the typed helpers
 * parse with Gson. Login is a join handshake in refreshTokens that fills the session field, and
 * isLoggedIn, load and clearCache all branch on that field. Name and UUID lookups share two
 * caches, filled from bulk profile searches and emptied by reset.
 */
package net.selvotro.feather;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mojang.authlib.exceptions.AuthenticationException;
import com.mojang.authlib.minecraft.MinecraftSessionService;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import java.net.HttpURLConnection;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;
import net.minecraft.class_310;
import net.minecraft.class_320;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Singleton
class CoreApiImpl implements CoreApi {
   private static final Logger LOGGER = DevLog.getLogger("CoreAPIImpl");
   private static final int TIMEOUT_MS = 10000;
   @NotNull
   private final Gson gson;
   @NotNull
   private final class_310 client;
   @NotNull
   private final SessionStore sessionStore;
   /**
    * Maps each UUID to the username last returned for it.
    */
   @NotNull
   private final Map<UUID, String> uuidToName;
   /**
    * The same data keyed by name; it is built case-insensitively, so lookups for "Steve" and
    * "steve" hit the same entry.
    */
   @NotNull
   private final Map<String, UUID> nameToUuid;
   @NotNull
   private final SocialModule accountSettings;
   /**
    * Null until the handshake in refreshTokens succeeds. isLoggedIn reports exactly this.
    */
   private AuthenticatedUser session;

   @Inject
   CoreApiImpl(@NotNull class_310 client, @NotNull SessionStore sessionStore, @NotNull SocialModule accountSettings) {
      this.gson = GsonProvider.getGson();
      this.uuidToName = new HashMap<>();
      this.nameToUuid = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
      this.client = client;
      this.sessionStore = sessionStore;
      this.accountSettings = accountSettings;
   }

   @Override
   public void reload() throws IOException, FeatherException3 {
      // refreshTokens runs first. If it throws, the store is not initialized and no account-change
      // listener is registered.
      this.refreshTokens();
      this.sessionStore.initialize();
      // Account switches then run clearCache, which re-authenticates only while a session is held.
      AccountSwitchEvents.EVENT.register(this::clearCache);
   }

   @Override
   public void clearCache() {
      // Does nothing when logged out. When logged in, it drops the stored session data, redoes the
      // handshake and refreshes social settings. An IOException or FeatherException3 at any of
      // those steps clears the store and the session, leaving the client logged out. The name
      // caches are not touched; reset empties those.
      try {
         if (this.isLoggedIn()) {
            this.sessionStore.invalidate();
            this.refreshTokens();
            this.accountSettings.refreshSettings();

            try {
               // A non-empty suspension list is only logged and the session stays in place; a
               // failure of this check alone is swallowed and does not log the user out.
               if (this.hasPendingUpdate()) {
                  LOGGER.error("User is banned");
               }
            } catch (IOException ignored) {
            }
         }
      } catch (IOException | FeatherException3 e) {
         LOGGER.error("Failed to authenticate with core backend", e);
         e.printStackTrace();
         this.sessionStore.clear();
         this.session = null;
      }
   }

   @Override
   @Nullable
   public String getNameForUuid(@NotNull UUID uuid) {
      // Delegates to the bulk lookup with a single UUID; an unknown UUID or a failed request gives
      // an empty map and therefore null.
      return this.getNamesForUuids(uuid).values().stream().findAny().orElse(null);
   }

   @Override
   @NotNull
   public Map<UUID, String> getNamesForUuids(@NotNull UUID... uuids) {
      List<UUID> uncached = new ArrayList<>();
      Map<UUID, String> result = new HashMap<>(uuids.length);

      // Cached UUIDs are answered locally, and only the misses go to the backend, together in one
      // bulk request.
      for (UUID uuid : uuids) {
         String cached = this.uuidToName.get(uuid);
         if (cached != null) {
            result.put(uuid, cached);
         } else {
            uncached.add(uuid);
         }
      }

      if (!uncached.isEmpty()) {
         // The middle argument carries UUIDs; getUuidsForNames puts names in the last one instead.
         AccountIdentifiers request = new AccountIdentifiers(null, uncached, null);

         PlayerSearchResponse response;
         try {
            response = this.requestAsWithBody(PlayerSearchResponse.class, ApiEndpoint.PROFILE_BULK, request);
         } catch (IOException e) {
            LOGGER.error("Error while making an account search request", e);
            // On failure, cached hits already collected are discarded too, and an empty map is
            // returned.
            return new HashMap<>();
         }

         // Each entry is cached and added under the UUID the backend reports; UUIDs it leaves out
         // are simply absent from the result.
         for (PlayerSearchResponse.PlayerEntry entry : response.getResults()) {
            this.cacheProfile(entry);
            result.put(entry.getMcId(), entry.getMcUsername());
         }
      }

      return result;
   }

   @Override
   @Nullable
   public UUID getUuidForName(@NotNull String username) {
      return this.getUuidsForNames(username).values().stream().findAny().orElse(null);
   }

   @Override
   @NotNull
   public Map<String, UUID> getUuidsForNames(@NotNull String... usernames) {
      List<String> uncached = new ArrayList<>();
      Map<String, UUID> result = new HashMap<>(usernames.length);

      for (String username : usernames) {
         UUID cached = this.nameToUuid.get(username);
         if (cached != null) {
            result.put(username, cached);
         } else {
            uncached.add(username);
         }
      }

      if (!uncached.isEmpty()) {
         AccountIdentifiers request = new AccountIdentifiers(null, null, uncached);

         PlayerSearchResponse response;
         try {
            response = this.requestAsWithBody(PlayerSearchResponse.class, ApiEndpoint.PROFILE_BULK, request);
         } catch (IOException e) {
            LOGGER.error("Error while making an account search request", e);
            return new HashMap<>();
         }

         for (PlayerSearchResponse.PlayerEntry entry : response.getResults()) {
            this.cacheProfile(entry);
            // Fetched results are keyed by the spelling the backend returns, so asking for "steve"
            // may give the key "Steve", while cached hits keep the caller's spelling.
            result.put(entry.getMcUsername(), entry.getMcId());
         }
      }

      return result;
   }

   private void cacheProfile(@NotNull PlayerSearchResponse.PlayerEntry entry) {
      // Both directions are written so either lookup hits afterwards; a renamed player's old name
      // stays mapped in nameToUuid until reset.
      this.uuidToName.put(entry.getMcId(), entry.getMcUsername());
      this.nameToUuid.put(entry.getMcUsername(), entry.getMcId());
   }

   @Override
   public AuthenticatedUser getSession() {
      return this.session;
   }

   @Override
   public boolean isLoggedIn() {
      return this.session != null;
   }

   @Override
   public PrivacySettings readAccount() throws IOException {
      // No status is expected, so any code is accepted until the body is read.
      return this.requestAs(PrivacySettings.class, ApiEndpoint.COMMUNICATION_SETTINGS);
   }

   @Override
   public void writeAccount(PrivacySettings status) throws IOException {
      // The response text is discarded.
      this.requestTextWithBody(ApiEndpoint.UPDATE_COMMUNICATION_SETTINGS, status);
   }

   @Override
   public void setActiveProfile(@Nullable String serverAddress) throws IOException {
      // The address may be null; it is sent wrapped in a LocationHolder and the parsed reply is
      // dropped.
      this.requestAsWithBody(LocationHolder.class, ApiEndpoint.UPDATE_LOCATION, new LocationHolder(serverAddress));
   }

   @Override
   public void save() throws IOException {
      // Only status 204 is accepted; any other code throws IOException.
      this.requestAsWithStatus(FlaggedText.class, ApiEndpoint.REFRESH, null, 204);
   }

   public Map<String, Object> getSettingsMap() throws IOException {
      // Requires status 200 and returns the flattened settings map from the parsed reply.
      return this.requestAsWithStatus(FlattenedData.class, ApiEndpoint.PLAYER_EFFECTIVE_PERMISSIONS, null, 200).getFlatten();
   }

   @Override
   public String getAccessToken() {
      // Reads from the store, which sendRequest updates whenever a response carries an
      // Authorization header.
      return this.sessionStore.getSessionToken();
   }

   @Override
   public String getRefreshToken() {
      return this.sessionStore.getRefreshToken();
   }

   /**
    * Runs before each backend request: authenticates first when no session is held.
    */
   @Override
   public void load() throws IOException {
      if (!this.isLoggedIn()) {
         try {
            // A FeatherException3 from the handshake is wrapped, so callers handle only
            // IOException.
            this.refreshTokens();
         } catch (FeatherException3 e) {
            throw new IOException(e);
         }
      }
   }

   /**
    * Drops the cached name and UUID lookups.
    */
   @Override
   public void reset() {
      this.uuidToName.clear();
      this.nameToUuid.clear();
   }

   /**
    * The core backend has no route for renaming.
    */
   @Override
   public void setDisplayName(@NotNull String displayName) throws IOException {
      throw new IOException("Changing the display name is not supported by the core backend");
   }

   @NotNull
   public String getAccountId() throws IOException {
      // The body is parsed as a JSON string and status 200 is required.
      return this.requestAsWithStatus(String.class, ApiEndpoint.AUTH_TOKEN, null, 200);
   }

   @Override
   public String getStatus() throws IOException {
      // Same handling as getAccountId, on a different endpoint.
      return this.requestAsWithStatus(String.class, ApiEndpoint.DYNAMIC_SERVER_TOKEN, null, 200);
   }

   @Override
   public boolean hasPendingUpdate() throws IOException {
      // True when the suspension list has at least one entry.
      return this.getProfiles().size() > 0;
   }

   @Override
   public List<Suspension> getProfiles() throws IOException {
      String json = this.sendRequest(ApiEndpoint.BANS, null, 200);
      // The anonymous TypeToken subclass keeps the List<Suspension> element type, which List.class
      // alone would lose.
      return this.gson.fromJson(json, new TypeToken<List<Suspension>>() {
      }.getType());
   }

   @Override
   public void refreshTokens() throws IOException, FeatherException3 {
      MinecraftSessionService service = this.client.method_73361().comp_837();
      // Both the session service and the current session are required; if either is missing,
      // FeatherException3 is thrown before any request is sent.
      if (service == null) {
         throw new FeatherException3("session service not available");
      } else {
         class_320 session = this.client.method_1548();
         if (session == null) {
            throw new FeatherException3("session not available");
         } else {
            boolean success = false;

            // Join handshake: fetch a server id, join it through the session service, then let the backend verify it
            for(int i = 0; i < 2; ++i) {
               // Up to two attempts; each fetches a fresh server id (status 201) and joins it, but
               // an AuthenticationException ends the loop at once without a retry.
               String serverId = this.requestAsWithStatus(String.class, ApiEndpoint.MINECRAFT_SERVER_ID, null, 201);

               try {
                  service.joinServer(MinecraftAccess.getProfileId(MinecraftAccess.getGameProfile(this.client)), session.method_1674(), serverId);
               } catch (AuthenticationException e) {
                  throw new FeatherException3(e);
               }

               // Asks the backend to confirm the join, passing the player name and server id; a
               // reply containing "mcUsername" counts as success, anything else moves on to the
               // next attempt.
               String json = this.sendRequest(ApiEndpoint.MINECRAFT_HAS_JOINED, null, 200, session.method_1676(), serverId);
               if (json.contains("mcUsername")) {
                  FeatherAccount profile = this.gson.fromJson(json, FeatherAccount.class);
                  // The session is set before the permission check and the listener call, which
                  // both read it back.
                  this.session = new AuthenticatedUser(profile.getAccountId(), profile.getMcId(), profile.getMcUsername(), profile.getCountry(), null);
                  success = true;
                  break;
               }
            }

            // After two misses the session field is left as it was; clearCache clears it in its
            // catch.
            if (!success) {
               throw new FeatherException3("Failed to authenticate with core backend");
            } else {
               // Keeps the hideSponsored flag in step with the removeSponsored permission: added
               // when the permission is granted, removed when it is not.
               if (this.getSession().hasPermission("removeSponsored")) {
                  if (!FeatureFlags.hasFlag("hideSponsored")) {
                     FeatureFlags.addFlag("hideSponsored");
                  }
               } else if (FeatureFlags.hasFlag("hideSponsored")) {
                  FeatureFlags.removeFlag("hideSponsored");
               }

               LOGGER.info("Authenticated with core backend");
               // Listeners hear about authentication only after a successful handshake.
               AuthListener.EVENT.get().authenticated(this.session);
            }
         }
      }
   }

   @NotNull
   private <T> T requestAs(@NotNull Class<T> type, @NotNull ApiEndpoint endpoint, @NotNull String... params) throws IOException {
      return this.requestAsWithBody(type, endpoint, null, params);
   }

   @NotNull
   private <T> T requestAsWithBody(@NotNull Class<T> type, @NotNull ApiEndpoint endpoint, @Nullable Object dataToSend, @NotNull String... params) throws IOException {
      String rawResponse = this.requestTextWithBody(endpoint, dataToSend, params);
      return this.gson.fromJson(rawResponse, type);
   }

   @NotNull
   private <T> T requestAsWithStatus(@NotNull Class<T> type, @NotNull ApiEndpoint endpoint, @Nullable Object dataToSend, int statuscode, @NotNull String... params) throws IOException {
      // The status is checked inside sendRequest before any parsing happens.
      String rawResponse = this.sendRequest(endpoint, dataToSend, statuscode, params);
      return this.gson.fromJson(rawResponse, type);
   }

   @NotNull
   private String requestText(@NotNull ApiEndpoint endpoint, @NotNull String... params) throws IOException {
      return this.requestTextWithBody(endpoint, null, params);
   }

   @NotNull
   private String requestTextWithBody(@NotNull ApiEndpoint endpoint, @Nullable Object dataToSend, @NotNull String... params) throws IOException {
      // Passing 0 as the expected status turns off the status check in sendRequest.
      return this.sendRequest(endpoint, dataToSend, 0, params);
   }

   @NotNull
   private String sendRequest(@NotNull ApiEndpoint endpoint, @Nullable Object dataToSend, int expectedStatusCodes, @NotNull String... params) throws IOException {
      // The endpoint builds the URL from params and also supplies the HTTP method.
      HttpURLConnection connection = (HttpURLConnection)endpoint.get(params).openConnection();
      connection.setRequestMethod(endpoint.getMethod().name());
      connection.setRequestProperty("User-Agent", "Feather Client/1.0.0");
      // Connecting and reading each time out after 10 seconds.
      connection.setConnectTimeout(10000);
      connection.setReadTimeout(10000);
      // The join handshake endpoints are called without the session token
      if (endpoint != ApiEndpoint.MINECRAFT_SERVER_ID && endpoint != ApiEndpoint.MINECRAFT_HAS_JOINED) {
         String sessionToken = this.sessionStore.getSessionToken();
         // With no stored token, the request goes out without an Authorization header.
         if (sessionToken != null) {
            connection.setRequestProperty("Authorization", sessionToken);
         }
      }

      if (dataToSend != null) {
         // Output must be enabled before connect for the body to be writable afterwards.
         connection.setDoOutput(true);
         connection.setRequestProperty("Content-Type", "application/json");
      }

      connection.connect();
      if (dataToSend != null) {
         String jsonData = this.gson.toJson(dataToSend);

         try (OutputStream outputStream = connection.getOutputStream()) {
            outputStream.write(jsonData.getBytes(StandardCharsets.UTF_8));
            outputStream.flush();
         }
      }

      // Only values above 100 are checked, so the 0 from the untyped helpers accepts any status;
      // for example, expecting 201 and getting 200 throws.
      if (expectedStatusCodes > 100 && connection.getResponseCode() != expectedStatusCodes) {
         int responseCode = connection.getResponseCode();
         connection.disconnect();
         throw new IOException(String.format("HTTP Status Code did not match, expected %d, got %d", expectedStatusCodes, responseCode));
      } else {
         // A token in the response header replaces the stored one, including on the handshake
         // endpoints.
         String rawSessionToken = connection.getHeaderField("Authorization");
         if (rawSessionToken != null) {
            this.sessionStore.setSessionToken(rawSessionToken);
         }

         // HttpURLConnection.getInputStream throws IOException for 4xx and 5xx responses, so calls
         // without an expected status still fail on error codes.
         return ResourceSources.ofStream(connection.getInputStream()).readString();
      }
   }
}
