package net.selvotro.feather;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The players followed on the {@code players.tracked} channel, keyed by Minecraft UUID; every
 * change is passed on to the registered listeners.
 */
@Singleton
public class TrackedPlayerStore {
    private final Map<UUID, PlayerInfo> players = new ConcurrentHashMap<>();
    private final List<PlayerEmoteListener> listeners = new CopyOnWriteArrayList<>();

    @Inject
    TrackedPlayerStore() {
    }

    public void addListener(@NotNull PlayerEmoteListener listener) {
        this.listeners.add(listener);
    }

    /**
     * A snapshot replaces the whole entry: a new player is reported as added, a known one as
     * rendered again.
     */
    public void updatePlayer(@NotNull UUID mcUuid, @Nullable String dawnId, @Nullable String username, @Nullable PlayerRank rank, @Nullable Map<String, String> equipped) {
        PlayerInfo info = new PlayerInfo(mcUuid, dawnId, username, rank, equipped);
        PlayerInfo old = this.players.put(mcUuid, info);
        for (PlayerEmoteListener listener : this.listeners) {
            if (old == null) {
                listener.onPlayerAdded(info);
            } else {
                listener.onPlayerRendered(info);
            }
        }
    }

    /**
     * Ignored for a player without a snapshot.
     */
    public void updateRank(@NotNull UUID mcUuid, @Nullable PlayerRank rank) {
        PlayerInfo info = this.players.get(mcUuid);
        if (info == null) {
            return;
        }

        info.setRank(rank);
        this.notifyRendered(info);
    }

    /**
     * Ignored for a player without a snapshot.
     */
    public void updateEquipped(@NotNull UUID mcUuid, @NotNull Map<String, String> equipped) {
        PlayerInfo info = this.players.get(mcUuid);
        if (info == null) {
            return;
        }

        info.setEquipped(equipped);
        this.notifyRendered(info);
    }

    public void onRemoteEmote(@NotNull UUID mcUuid, @NotNull String emoteSlug) {
        for (PlayerEmoteListener listener : this.listeners) {
            listener.onEmoteStarted(mcUuid, emoteSlug);
        }
    }

    @Nullable
    public UUID findPlayerByDawnId(@NotNull String dawnId) {
        for (PlayerInfo info : this.players.values()) {
            if (dawnId.equals(info.getDawnId())) {
                return info.getMcUuid();
            }
        }

        return null;
    }

    private void notifyRendered(@NotNull PlayerInfo info) {
        for (PlayerEmoteListener listener : this.listeners) {
            listener.onPlayerRendered(info);
        }
    }
}
