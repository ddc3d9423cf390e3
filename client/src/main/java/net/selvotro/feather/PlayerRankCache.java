/*
 * Caches each tracked player's rank by UUID for lookups, registering itself with the
 * tracked-player store so add and render events refresh an entry and emote stops remove it; each
 * actual change bumps ChangeCounter.
 */
package net.selvotro.feather;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Singleton
class PlayerRankCache implements PlayerLookup, PlayerEmoteListener {
  /**
   * Ranks of tracked players, keyed by Minecraft UUID.
   */
  private final Map<UUID, PlayerRank> ranksByUuid = new ConcurrentHashMap<>();

  @Inject
  PlayerRankCache(TrackedPlayerStore tracker) {
    tracker.addListener(this);
  }

  @Override
  @Nullable
  public PlayerRank findByUuid(@NotNull UUID mcUuid) {
    return this.ranksByUuid.get(mcUuid);
  }

  @Override
  public void onPlayerAdded(PlayerInfo info) {
    this.refreshRank(info);
  }

  @Override
  public void onPlayerRendered(PlayerInfo info) {
    this.refreshRank(info);
  }

  @Override
  public void onEmoteStopped(UUID mcUuid) {
    if (this.ranksByUuid.remove(mcUuid) != null)
      ChangeCounter.increment();
  }

  private void refreshRank(PlayerInfo info) {
    PlayerRank rank = info.getRank();
    PlayerRank old;
    // ConcurrentHashMap rejects null values, so a missing rank or dawn id removes the entry
    // instead of storing null.
    if (!info.hasDawnId() || rank == null) {
      rank = null;
      old = this.ranksByUuid.remove(info.getMcUuid());
    } else {
      old = this.ranksByUuid.put(info.getMcUuid(), rank);
    }
    // Compared by reference: putting the same rank object again counts as no change, but an equal
    // rank in another object does.
    if (old != rank)
      ChangeCounter.increment();
  }
}
