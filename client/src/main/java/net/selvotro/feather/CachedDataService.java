/*
 * Wraps the partner, streak, Discord-link, news and store-collection services so that each remote
 * call runs as a task on FlowDataTasks and its result goes through a per-kind TimedCache. Kinds
 * with a single value use the empty-string key, and news is keyed by its limit. Refresh and unlink
 * methods run the remote call and then write the result into the matching cache, so later reads
 * see it. getStreak and refreshStreak also push the streak into an observable value. Any
 * AuthListener event clears every cache.
 */
package net.selvotro.feather;

import io.reactivex.rxjava3.core.Observable;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

import org.jetbrains.annotations.Nullable;

@Singleton
public class CachedDataService {
  /**
   * 5 * 60 * 1000 = 300000 ms; every cache below is given this value and the Platform2::millis
   * clock.
   */
  static final long CACHE_TTL_MILLIS = 5 * 60 * 1000L;
  private static final String EMPTY_KEY = "";

  private final PartnerZoneService partnerApi;
  private final DailyStreakService streakApi;
  private final DiscordLinkService discordApi;
  private final CommunityNewsService newsApi;
  private final StoreCollectionClient collectionApi;
  private final FlowDataTasks taskExecutor;

  /**
   * Starts as Optional.empty() and is set only by getStreak and refreshStreak; clearCaches does
   * not reset it, so observers keep the last streak after an auth event.
   */
  private final ObservedValue<Optional<ApiModels.ClaimResult>> streakSubject =
      new ObservedValue<>(Optional.empty());
  private final TimedCache<String, List<String>> partnerIdsCache =
      new TimedCache<>(CACHE_TTL_MILLIS, Platform2::millis);
  private final TimedCache<String, List<ApiModels.PartnerInfo>> zonePartnersCache =
      new TimedCache<>(CACHE_TTL_MILLIS, Platform2::millis);
  private final TimedCache<String, ApiModels.ClaimResult> streakCache =
      new TimedCache<>(CACHE_TTL_MILLIS, Platform2::millis);
  private final TimedCache<String, Optional<ApiModels.Account>> accountCache =
      new TimedCache<>(CACHE_TTL_MILLIS, Platform2::millis);
  private final TimedCache<Integer, List<ApiModels.NewsItem>> newsCache =
      new TimedCache<>(CACHE_TTL_MILLIS, Platform2::millis);
  private final TimedCache<String, Optional<ApiModels.CollectionItem>> collectionsCache =
      new TimedCache<>(CACHE_TTL_MILLIS, Platform2::millis);

  @Inject
  CachedDataService(
      PartnerZoneService partners,
      DailyStreakService streaks,
      DiscordLinkService discord,
      CommunityNewsService news,
      StoreCollectionClient collections,
      FlowDataTasks tasks) {
    partnerApi = partners;
    streakApi = streaks;
    discordApi = discord;
    newsApi = news;
    collectionApi = collections;
    taskExecutor = tasks;
    // The listener ignores its user argument and clears all six caches on every auth event.
    AuthListener.EVENT.register((AuthListener) user -> clearCaches());
  }

  public void clearCaches() {
    partnerIdsCache.clear();
    zonePartnersCache.clear();
    streakCache.clear();
    accountCache.clear();
    newsCache.clear();
    collectionsCache.clear();
  }

  public CompletableFuture<List<String>> getPartnerIds() {
    return partnerIdsCache.get(EMPTY_KEY, () -> taskExecutor.enqueue(partnerApi::getPartnerZones));
  }

  public CompletableFuture<List<ApiModels.PartnerInfo>> getPartnersInZone(@Nullable String zone) {
    // A null zone maps to the empty-string key, so null and "" share one entry, but the loader
    // still passes the original zone, possibly null, to getZoneServers.
    return zonePartnersCache.get(zone == null ? EMPTY_KEY : zone, () -> taskExecutor.enqueue(() -> partnerApi.getZoneServers(zone)));
  }

  public Observable<Optional<ApiModels.ClaimResult>> observeStreak() {
    return streakSubject.observeValue();
  }

  public CompletableFuture<ApiModels.ClaimResult> getStreak() {
    // thenApply runs on every call, cache hits included, so each read republishes the value to
    // streakSubject.
    return streakCache.get(EMPTY_KEY, () -> taskExecutor.enqueue(streakApi::getStreak))
        .thenApply(value -> {
          streakSubject.set(Optional.of(value));
          return value;
        });
  }

  /**
   * Claims the streak rather than reading it, then stores the claim result in streakCache and
   * streakSubject inside the same task, so a following getStreak sees the fresh value.
   */
  public CompletableFuture<ApiModels.ClaimResult> refreshStreak() {
    return taskExecutor.enqueue(() -> {
      ApiModels.ClaimResult streak = streakApi.claimStreak();
      streakCache.put(EMPTY_KEY, streak);
      streakSubject.set(Optional.of(streak));
      return streak;
    });
  }

  public CompletableFuture<Optional<ApiModels.Account>> getAccount() {
    // A null from fetchLinkedAccount is stored as Optional.empty(), so "no linked account" is
    // cached like any other result.
    return accountCache.get(EMPTY_KEY, () -> taskExecutor.enqueue(() -> Optional.ofNullable(discordApi.fetchLinkedAccount())));
  }

  public CompletableFuture<Optional<ApiModels.Account>> refreshAccount() {
    return taskExecutor.enqueue(() -> {
      Optional<ApiModels.Account> account = Optional.ofNullable(discordApi.fetchLinkedAccount());
      accountCache.put(EMPTY_KEY, account);
      return account;
    });
  }

  /**
   * Uncached: every call enqueues a new request, as do getUserId and getLinkStatus.
   */
  public CompletableFuture<String> getUsername() {
    return taskExecutor.enqueue(discordApi::getOauthUrl);
  }

  public CompletableFuture<Optional<ApiModels.Account>> refreshLinkedAccount() {
    return taskExecutor.enqueue(() -> {
      Optional<ApiModels.Account> account = Optional.ofNullable(discordApi.fetchDiscordProfile());
      // When EditionFlags.isMcpvpEdition() is true the fetched profile is returned but not written
      // to accountCache, so getAccount keeps its previous entry.
      if (!EditionFlags.isMcpvpEdition()) {
        accountCache.put(EMPTY_KEY, account);
      }
      return account;
    });
  }

  public CompletableFuture<String> getUserId() {
    return taskExecutor.enqueue(discordApi::getDiscordOauthUrl);
  }

  public CompletableFuture<ApiModels.LinkStatus> getLinkStatus() {
    return taskExecutor.enqueue(discordApi::createLinkCode);
  }

  public CompletableFuture<Void> unlinkAccount() {
    return taskExecutor.enqueue(() -> {
      discordApi.unlink();
      // Runs only after unlink() returns; if unlink throws, the put is skipped and the cached
      // account stays as it was.
      accountCache.put(EMPTY_KEY, Optional.empty());
    });
  }

  public CompletableFuture<List<ApiModels.NewsItem>> getNews(int limit) {
    // Keyed by limit, so getNews(5) and getNews(10) are cached and fetched separately.
    return newsCache.get(limit, () -> taskExecutor.enqueue(() -> newsApi.fetchLatestThreads(limit)));
  }

  public CompletableFuture<Optional<ApiModels.CollectionItem>> getCollections() {
    // now is captured once, before the cache lookup, and the predicate below compares against that
    // instant.
    long now = Platform2.millis();
    // The third argument is true only when a cached item is present and isStartReached(now) holds;
    // an empty Optional gives false.
    return collectionsCache.getOrLoad(EMPTY_KEY,
        () -> taskExecutor.enqueue(() -> {
          ApiModels.CollectionItem live = collectionApi.getStoreCollection();
          // Falls back to the next collection when no current one is returned; if both are null
          // the result is Optional.empty().
          return Optional.ofNullable(live != null ? live : collectionApi.getNextStoreCollection());
        }),
        cached -> cached.map(value -> value.isStartReached(now)).orElse(false));
  }
}
