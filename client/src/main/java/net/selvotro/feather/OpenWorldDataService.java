/*
 * Exposes the ProxyModule's settings, whitelist and running flag as immutable snapshots and runs
 * each change as a task on the executor, returning a future. getOpenWorldState returns empty
 * whenever the module has no settings. observeOpenWorldState rebuilds a snapshot on the executor
 * for each state change. Settings and whitelist writes first require settings to be present,
 * checked inside the task. lookupPlayer resolves a username to an account over HTTP, also on the
 * executor.
 */
package net.selvotro.feather;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

@Singleton
public class OpenWorldDataService {
  
  private static final String PROXY_BASE_URL = "https://player-lookup.example/";
  
  /**
   * Used for both the connect and read timeouts, so each phase can wait up to 10 seconds.
   */
  private static final int TIMEOUT_MS = 10_000;
  
  private static final Gson gson = new Gson();
  
  private final ProxyModule openWorldData;
  
  private final FlowDataTasks taskExecutor;
  
  @Inject
  OpenWorldDataService(
      ProxyModule proxy, FlowDataTasks tasks) {
    this.openWorldData = proxy;
    this.taskExecutor = tasks;
  }
  
  /**
   * No settings means no snapshot. The whitelist is wrapped in a read-only view, so holders of a
   * snapshot cannot change the module's set through it.
   */
  public Optional<OpenWorldState> getOpenWorldState() {
    ServerSettings settings = this.openWorldData.getSettings();
    if (settings == null) {
      return Optional.empty();
    }
    return Optional.of(
        new OpenWorldState(
            settings,
            Collections.unmodifiableSet(this.openWorldData.getWhitelist()),
            this.openWorldData.isRunning()
        )
    );
  }
  
  public Observable<Optional<OpenWorldState>> observeOpenWorldState() {
    // startWithItem emits once before any state change, so a subscriber gets a snapshot right
    // away. Each emitted item is ignored and only triggers a fresh getOpenWorldState on the
    // executor. concatMapSingle waits for each snapshot before starting the next, so snapshots
    // arrive in emission order.
    return this.openWorldData.getStateObservable()
        .startWithItem(SharedHolder.getInstance())
        .concatMapSingle(
            shared -> Single.fromCompletionStage(
                this.taskExecutor
                    .submit(this::getOpenWorldState)
            )
        );
  }
  
  public CompletableFuture<Void> reset() {
    // Unlike the other writes, reset runs stop without the settings check.
    return this.taskExecutor.submit(this.openWorldData::stop);
  }
  
  public CompletableFuture<Void> saveSettings(ServerSettings settings) {
    return this.taskExecutor.submit(
        () -> {
          // The check runs inside the task, so it sees the module's state when the task runs, and
          // a missing-settings failure is thrown from the task rather than from this call.
          this.ensureSingleplayer();
          this.openWorldData.updateSettings(settings);
        }
    );
  }
  
  public CompletableFuture<Void> addWhitelisted(UUID minecraftId, String minecraftName) {
    return this.taskExecutor.submit(
        () -> {
          this.ensureSingleplayer();
          this.openWorldData.addToWhitelist(new McAccount(minecraftId, minecraftName));
        }
    );
  }
  
  public CompletableFuture<Void> removeWhitelisted(UUID minecraftId) {
    return this.taskExecutor.submit(
        () -> {
          this.ensureSingleplayer();
          this.openWorldData.removeFromWhitelist(minecraftId);
        }
    );
  }
  
  public CompletableFuture<McAccount> lookupPlayer(String username) {
    return this.taskExecutor.enqueue(
        () -> {
          // The username is URL-encoded before being appended, so spaces and reserved characters
          // cannot break the path.
          URL url = new URL(PROXY_BASE_URL + URLEncoder.encode(username, StandardCharsets.UTF_8.name()));
          HttpURLConnection connection = (HttpURLConnection) url.openConnection();
          try {
            connection.setRequestProperty("User-Agent", "WishClient");
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            int status = connection.getResponseCode();
            // Any status outside 200–299 counts as not found, and so does 204, because it carries
            // no body to parse.
            if (status < 200 || status >= 300 || status == HttpURLConnection.HTTP_NO_CONTENT) {
              throw new IllegalStateException("Player not found");
            }
            MojangProfile profile;
            // try-with-resources closes the reader before the profile is checked; the finally
            // below disconnects whether parsing succeeds or throws.
            try (Reader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
              profile = gson.fromJson(reader, MojangProfile.class);
            }
            // An empty response or a missing id or name field is treated the same as an unknown
            // player.
            if (profile == null || profile.playerId == null || profile.name == null) {
              throw new IllegalStateException("Player not found");
            }
            String id = profile.playerId;
            // Insert dashes into a bare 32-character hex id so UUID can parse it
            if (!id.contains("-") && id.length() == 32) {
              // Splits the id 8-4-4-4-12 at positions 8, 12, 16 and 20. Ids that already contain a
              // dash or have another length go to UUID.fromString unchanged, which throws on
              // malformed input.
              id = id.substring(0, 8) + "-" + id.substring(8, 12) + "-" + id.substring(12, 16) + "-"
                  + id.substring(16, 20) + "-" + id.substring(20);
            }
            return new McAccount(UUID.fromString(id), profile.name);
          } finally {
            connection.disconnect();
          }
        }
    );
  }
  
  private void ensureSingleplayer() {
    if (this.openWorldData.getSettings() == null) {
      throw new IllegalStateException("Not in a singleplayer world");
    }
  }
  
  /**
   * Gson target for the lookup response; the private no-arg constructor is enough because Gson
   * instantiates it reflectively.
   */
  static class MojangProfile {
    
    @SerializedName("id")
    String playerId;
    
    @SerializedName("name")
    String name;
    
    private MojangProfile() {
    }
  }
  
  /**
   * Immutable snapshot built by getOpenWorldState; equality and hash cover running, settings and
   * whitelist, each compared null-safely.
   */
  public static final class OpenWorldState {
    
    private final ServerSettings settings;
    
    private final Set<McAccount> whitelist;
    
    private final boolean running;
    
    public OpenWorldState(
        ServerSettings settings,
        Set<McAccount> whitelist,
        boolean running) {
      this.settings = settings;
      this.whitelist = whitelist;
      this.running = running;
    }
    
    public ServerSettings getSettings() {
      return this.settings;
    }
    
    public Set<McAccount> getWhitelist() {
      return this.whitelist;
    }
    
    public boolean isRunning() {
      return this.running;
    }
    
    @Override
    public boolean equals(final Object o) {
      if (o == this) {
        return true;
      }
      if (!(o instanceof OpenWorldState)) {
        return false;
      }
      final OpenWorldState other = (OpenWorldState) o;
      if (this.isRunning() != other.isRunning()) {
        return false;
      }
      final Object this$settings = this.getSettings();
      final Object other$settings = other.getSettings();
      if (this$settings == null ? other$settings != null : !this$settings.equals(other$settings)) {
        return false;
      }
      final Object this$whitelist = this.getWhitelist();
      final Object other$whitelist = other.getWhitelist();
      return !(this$whitelist == null ? other$whitelist != null : !this$whitelist.equals(other$whitelist));
    }
    
    @Override
    public int hashCode() {
      // Each field is folded in with 59 as multiplier; running adds 79 or 97 and a null field adds
      // 43. For running true with both fields null: (59 + 79) * 59 + 43 = 8185, then 8185 * 59 +
      // 43 = 482958.
      final int PRIME = 59;
      int result = 1;
      result = result * PRIME + (this.isRunning() ? 79 : 97);
      final Object $settings = this.getSettings();
      result = result * PRIME + ($settings == null ? 43 : $settings.hashCode());
      final Object $whitelist = this.getWhitelist();
      result = result * PRIME + ($whitelist == null ? 43 : $whitelist.hashCode());
      return result;
    }
    
    @Override
    public String toString() {
      return "OpenWorldDataService.OpenWorldState(settings=" + this.getSettings()
          + ", whitelist=" + this.getWhitelist() + ", running=" + this.isRunning() + ")";
    }
  }
}
