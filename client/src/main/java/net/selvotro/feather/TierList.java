/*
 * Holds a list of player tier profiles and a list of UUIDs, deserialized from the "players" and
 * "unknown" fields. fetchTierList reads the list from the TierTagger service's API URL with "/all"
 * appended, on another thread. It returns a future that logs any failure through the service and
 * still completes with the same result or error.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

public class TierList {

  /**
   * Resolved lazily through the module registry. The service is looked up on the calling thread
   * when fetchTierList runs, before the async work starts.
   */
  private static final ValueHolder<TierTagger> tierTaggerService = ModuleRegistry2
    .lazy(TierTagger.class);

  @SerializedName("players")
  public final List<PlayerTierProfile> players;

  @SerializedName("unknown")
  public final List<UUID> unknownIds;

  public TierList(List<PlayerTierProfile> players, List<UUID> unknown) {
    this.players = players;
    this.unknownIds = unknown;
  }

  public static CompletableFuture<TierList> fetchTierList() {
    TierTagger tierTagger = tierTaggerService.getValue();
    String endpoint = tierTagger.getApiUrl() + "/all";
    CompletableFuture<TierList> completableFuture = new CompletableFuture<>();

    // completeAsync without an executor runs the supplier on CompletableFuture's default async
    // executor. An IOException is rethrown unchecked, so the future completes exceptionally.
    completableFuture.completeAsync(() -> {
      try {
        StreamSource resource = Sources.fromUrlString(endpoint);
        TierList tierList = resource.read(TierList.class);
        resource.close();
        return tierList;
      } catch (IOException e) {
        throw new RuntimeException(e);
      }
    });

    // whenComplete returns a new future that carries the original outcome, so callers still see
    // the failure after it is logged.
    return completableFuture.whenComplete((result, throwable) -> {
      if (throwable != null) {
        tierTagger.logError("Error fetching tier list", throwable);
      }
    });
  }

}
