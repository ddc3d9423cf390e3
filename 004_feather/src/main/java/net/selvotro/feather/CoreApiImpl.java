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

import javax.net.ssl.HttpsURLConnection;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;
import net.minecraft.class_310;
import net.minecraft.class_320;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * HTTPS client for the core backend. It holds the authenticated user and caches name and UUID
 * lookups in both directions. The session token is kept current from response headers.
 */
@Singleton
class CoreApiImpl implements FeatherApi {
   private static final Logger LOGGER = DevLog.getLogger("CoreAPIImpl");
   private static final int TIMEOUT_MS = 10000;
   @NotNull
   private final Gson gson;
   @NotNull
   private final class_310 client;
   @NotNull
   private final SessionStore sessionStore;
   @NotNull
   private final Map<UUID, String> uuidToName;
   @NotNull
   private final Map<String, UUID> nameToUuid;
   @NotNull
   private final AccountSettings accountSettings;
   /**
    * Null until the handshake in clearSession succeeds. isConnected reports exactly this.
    */
   private AuthenticatedUser session;

   @Inject
   CoreApiImpl(@NotNull class_310 client, @NotNull SessionStore sessionStore, @NotNull AccountSettings accountSettings) {
      this.gson = GsonProvider.getGson();
      this.uuidToName = new HashMap<>();
      // Keys ignore case, so a lookup for "steve" finds an entry cached as "Steve".
      this.nameToUuid = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
      this.client = client;
      this.sessionStore = sessionStore;
      this.accountSettings = accountSettings;
   }

   @Override
   public void reset() throws IOException, LoadException {
      // clearSession runs first. If it throws, the store is not initialized and no account-change
      // listener is registered.
      this.clearSession();
      this.sessionStore.initialize();
      AccountChangeListener.listeners.register(this::disconnect);
   }

   @Override
   public void disconnect() {
      try {
         // Does nothing when no user is authenticated.
         if (this.isConnected()) {
            this.sessionStore.invalidate();
            this.clearSession();
            this.accountSettings.reload();

            // An IOException from this check is swallowed, so it cannot undo the new session.
            try {
               if (this.isLoggedIn()) {
                  LOGGER.error("User is banned");
               }
            } catch (IOException ignored) {
            }
         }
      } catch (IOException | LoadException e) {
         LOGGER.error("Failed to authenticate with core backend", e);
         e.printStackTrace();
         // Any failure to re-authenticate or reload leaves the client disconnected with an empty
         // store.
         this.sessionStore.clear();
         this.session = null;
      }
   }

   @Override
   @Nullable
   public String getUsername(@NotNull UUID uuid) {
      // Null when the UUID is unknown to the backend or the search fails.
      return this.getUsernames(uuid).values().stream().findAny().orElse(null);
   }

   @Override
   @NotNull
   public Map<UUID, String> getUsernames(@NotNull UUID... uuids) {
      List<UUID> uncached = new ArrayList<>();
      Map<UUID, String> result = new HashMap<>(uuids.length);

      for (UUID uuid : uuids) {
         String cached = this.uuidToName.get(uuid);
         if (cached != null) {
            result.put(uuid, cached);
         } else {
            uncached.add(uuid);
         }
      }

      // Only entries missing from the cache are sent, all in one search request.
      if (!uncached.isEmpty()) {
         AccountIdentifiers request = new AccountIdentifiers(null, uncached, null);

         PlayerSearchResponse response;
         try {
            response = this.requestAsWithBody(PlayerSearchResponse.class, Endpoint.ACCOUNT_SEARCH, request);
         } catch (IOException e) {
            LOGGER.error("Error while making an account search request", e);
            // A failed search returns an empty map, dropping even the cached hits found above.
            return new HashMap<>();
         }

         // Each returned entry is cached both ways, so later lookups skip the request.
         for (PlayerSearchResponse.PlayerEntry entry : response.getResults()) {
            this.cacheProfile(entry);
            result.put(entry.getMcId(), entry.getMcUsername());
         }
      }

      return result;
   }

   @Override
   @Nullable
   public UUID getUuid(@NotNull String username) {
      return this.getUuids(username).values().stream().findAny().orElse(null);
   }

   @Override
   @NotNull
   public Map<String, UUID> getUuids(@NotNull String... usernames) {
      List<String> uncached = new ArrayList<>();
      Map<String, UUID> result = new HashMap<>(usernames.length);

      for (String username : usernames) {
         UUID cached = this.nameToUuid.get(username);
         if (cached != null) {
            // Cached hits are keyed by the caller's spelling and fetched ones by the backend's,
            // because the cache ignores case.
            result.put(username, cached);
         } else {
            uncached.add(username);
         }
      }

      if (!uncached.isEmpty()) {
         AccountIdentifiers request = new AccountIdentifiers(null, null, uncached);

         PlayerSearchResponse response;
         try {
            response = this.requestAsWithBody(PlayerSearchResponse.class, Endpoint.ACCOUNT_SEARCH, request);
         } catch (IOException e) {
            LOGGER.error("Error while making an account search request", e);
            return new HashMap<>();
         }

         for (PlayerSearchResponse.PlayerEntry entry : response.getResults()) {
            this.cacheProfile(entry);
            result.put(entry.getMcUsername(), entry.getMcId());
         }
      }

      return result;
   }

   private void cacheProfile(@NotNull PlayerSearchResponse.PlayerEntry entry) {
      this.uuidToName.put(entry.getMcId(), entry.getMcUsername());
      this.nameToUuid.put(entry.getMcUsername(), entry.getMcId());
   }

   @Override
   public AuthenticatedUser getProfile() {
      return this.session;
   }

   @Override
   public boolean isConnected() {
      return this.session != null;
   }

   @Override
   public CommunicationSettings getStatus() throws IOException {
      return this.requestAs(CommunicationSettings.class, Endpoint.COMMUNICATION_SETTINGS);
   }

   @Override
   public void setStatus(CommunicationSettings status) throws IOException {
      this.requestTextWithBody(Endpoint.UPDATE_COMMUNICATION_SETTINGS, status);
   }

   @Override
   public void setServerAddress(@Nullable String serverAddress) throws IOException {
      this.requestAsWithBody(LocationHolder.class, Endpoint.UPDATE_LOCATION, new LocationHolder(serverAddress));
   }

   @Override
   public void flush() throws IOException {
      // Succeeds only on HTTP 204. Any other status throws.
      this.requestAsWithStatus(FlaggedText.class, Endpoint.UPDATE_TOKEN, null, 204);
   }

   @Override
   public Map<String, Object> getSettingsMap() throws IOException {
      return this.requestAsWithStatus(FlattenedData.class, Endpoint.PLAYER_PERMISSIONS, null, 200).getFlatten();
   }

   @Override
   public String getSessionToken() {
      return this.sessionStore.getSessionToken();
   }

   @Override
   public String getRefreshToken() {
      return this.sessionStore.getRefreshToken();
   }

   @NotNull
   @Override
   public String getAccountId() throws IOException {
      return this.requestAsWithStatus(String.class, Endpoint.AUTH_TOKEN, null, 200);
   }

   @Override
   public String getLocale() throws IOException {
      return this.requestAsWithStatus(String.class, Endpoint.DYNAMIC_SERVER_TOKEN, null, 200);
   }

   @Override
   public boolean isLoggedIn() throws IOException {
      // True when the list from the BANS endpoint is non-empty.
      return this.getFriends().size() > 0;
   }

   @Override
   public List<ExpiringReason> getFriends() throws IOException {
      String json = this.sendRequest(Endpoint.BANS, null, 200);
      return this.gson.fromJson(json, new TypeToken<List<ExpiringReason>>() {
      }.getType());
   }

   @Override
   public void clearSession() throws IOException, LoadException {
      MinecraftSessionService service = this.client.method_73361().comp_837();
      if (service == null) {
         throw new LoadException("session service not available");
      } else {
         class_320 session = this.client.method_1548();
         if (session == null) {
            throw new LoadException("session not available");
         } else {
            boolean success = false;

            // Join handshake: fetch a server id, join it through the session service, then let the backend verify it
            for(int i = 0; i < 2; ++i) {
               // Each attempt fetches a fresh server id, which must come back with status 201. At
               // most two attempts are made.
               String serverId = this.requestAsWithStatus(String.class, Endpoint.SERVER_ID, null, 201);

               try {
                  service.joinServer(PlayerIdentity.getProfileId(), session.method_1674(), serverId);
               } catch (AuthenticationException e) {
                  // A session-service failure ends the handshake at once, with no second attempt.
                  throw new LoadException(e);
               }

               String json = this.sendRequest(Endpoint.HAS_JOINED, null, 200, session.method_1676(), serverId);
               // Success is detected only by this field name in the raw body. Otherwise the loop
               // tries again.
               if (json.contains("mcUsername")) {
                  UserProfile profile = this.gson.fromJson(json, UserProfile.class);
                  this.session = new AuthenticatedUser(profile.getId(), profile.getMcId(), profile.getMcUsername(), profile.getCountry());
                  success = true;
                  break;
               }
            }

            if (!success) {
               throw new LoadException("Failed to authenticate with core backend");
            } else {
               // The flag is kept in step with the permission and is toggled only when it differs.
               if (this.getProfile().hasPermission("removeSponsored")) {
                  if (!FeatureFlags.isEnabled("hideSponsored")) {
                     FeatureFlags.enable("hideSponsored");
                  }
               } else if (FeatureFlags.isEnabled("hideSponsored")) {
                  FeatureFlags.disable("hideSponsored");
               }

               LOGGER.info("Authenticated with core backend");
               // Listeners run after the session field is set, so they can read getProfile.
               AuthenticationListener.EVENT.get().authenticated(this.session);
            }
         }
      }
   }

   @NotNull
   private <T> T requestAs(@NotNull Class<T> type, @NotNull Endpoint endpoint, @NotNull String... params) throws IOException {
      return this.requestAsWithBody(type, endpoint, null, params);
   }

   @NotNull
   private <T> T requestAsWithBody(@NotNull Class<T> type, @NotNull Endpoint endpoint, @Nullable Object dataToSend, @NotNull String... params) throws IOException {
      String rawResponse = this.requestTextWithBody(endpoint, dataToSend, params);
      return this.gson.fromJson(rawResponse, type);
   }

   @NotNull
   private <T> T requestAsWithStatus(@NotNull Class<T> type, @NotNull Endpoint endpoint, @Nullable Object dataToSend, int statuscode, @NotNull String... params) throws IOException {
      String rawResponse = this.sendRequest(endpoint, dataToSend, statuscode, params);
      return this.gson.fromJson(rawResponse, type);
   }

   @NotNull
   private String requestText(@NotNull Endpoint endpoint, @NotNull String... params) throws IOException {
      return this.requestTextWithBody(endpoint, null, params);
   }

   @NotNull
   private String requestTextWithBody(@NotNull Endpoint endpoint, @Nullable Object dataToSend, @NotNull String... params) throws IOException {
      // A status of 0 skips the check in sendRequest, since only codes above 100 are compared.
      return this.sendRequest(endpoint, dataToSend, 0, params);
   }

   @NotNull
   private String sendRequest(@NotNull Endpoint endpoint, @Nullable Object dataToSend, int expectedStatusCodes, @NotNull String... params) throws IOException {
      HttpsURLConnection connection = (HttpsURLConnection)endpoint.get(params).openConnection();
      connection.setRequestMethod(endpoint.getMethod().name());
      connection.setRequestProperty("User-Agent", "Feather Client/1.0.0");
      // Connect and read each time out after 10 seconds.
      connection.setConnectTimeout(10000);
      connection.setReadTimeout(10000);
      // The join handshake endpoints are called without the session token
      if (endpoint != Endpoint.SERVER_ID && endpoint != Endpoint.HAS_JOINED) {
         String sessionToken = this.sessionStore.getSessionToken();
         if (sessionToken != null) {
            connection.setRequestProperty("Authorization", sessionToken);
         }
      }

      if (dataToSend != null) {
         // This must be set before connect(), because HttpURLConnection rejects request properties
         // and output mode afterwards.
         connection.setDoOutput(true);
         connection.setRequestProperty("Content-Type", "application/json");
      }

      connection.connect();
      // The body is written after connect() and before getResponseCode, which sends the request
      // and reads the reply.
      if (dataToSend != null) {
         String jsonData = this.gson.toJson(dataToSend);

         try (OutputStream outputStream = connection.getOutputStream()) {
            outputStream.write(jsonData.getBytes(StandardCharsets.UTF_8));
            outputStream.flush();
         }
      }

      // For example, an expected 201 with a reply of 200 throws. An expected 0 accepts any status,
      // but getInputStream still throws for error statuses.
      if (expectedStatusCodes > 100 && connection.getResponseCode() != expectedStatusCodes) {
         throw new IOException(String.format("HTTP Status Code did not match, expected %d, got %d", expectedStatusCodes, connection.getResponseCode()));
      } else {
         // A returned Authorization header replaces the stored token, even on requests sent
         // without one.
         String rawSessionToken = connection.getHeaderField("Authorization");
         if (rawSessionToken != null) {
            this.sessionStore.setSessionToken(rawSessionToken);
         }

         return ResourceSources.ofStream(connection.getInputStream()).asString();
      }
   }
}
