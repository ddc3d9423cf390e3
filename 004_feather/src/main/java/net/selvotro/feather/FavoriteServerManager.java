/*
 * Keeps a saved set of favorite server addresses and builds a live status list for the favorites
 * found in the game's saved server list. pingAllServers saves known icons by address and stops any
 * earlier pinging. It then rebuilds the map from the saved list, pushes a list with every entry
 * PINGING, and submits one ping task per entry to a four-thread daemon pool. Each task updates its
 * own entry and pushes the list again. The servers map is shared by callers and pinger threads,
 * and pushServerList copies its values while holding a lock on it. Favorites load from
 * favorite_servers.json when the object is built and are written back on every setFavorite.
 */
package net.selvotro.feather;

import com.google.common.reflect.TypeToken;
import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.google.gson.annotations.SerializedName;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.stream.Collectors;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;
import net.minecraft.class_310;
import net.minecraft.class_641;
import net.minecraft.class_642;

@Singleton
public class FavoriteServerManager {

    private final class_310 client;
    private final Path favoritesFile;
    /**
     * A LinkedHashMap keeps entries in the order they appear in the saved server list.
     */
    private final Map<class_642, ServerEntry> servers;
    private final SocialListSender serverListStore;
    private ThreadPoolExecutor pingExecutor;
    /**
     * A LinkedHashSet holds addresses in insertion order, so the saved JSON array keeps the order
     * favorites were added.
     */
    private final Set<String> favorites;
    private final ServerPingerImpl pingQueue = new ServerPingerImpl();

    @Inject
    FavoriteServerManager(
            @MiscDirectory Path path,
            class_310 client,
            SocialListSender serverListStore) {
        this.client = client;
        this.serverListStore = serverListStore;
        this.favoritesFile = path.resolve("favorite_servers.json");

        // A missing file or any read failure leaves this null, and the line below then falls back
        // to an empty set.
        LinkedHashSet<String> favorites = null;
        try {
            if (Files.exists(this.favoritesFile)) {
                favorites = ResourceSources.ofPath(this.favoritesFile).read(new TypeToken<LinkedHashSet<String>>() {
                }.getType());
            }
        } catch (Exception e) {
        }

        this.favorites = favorites != null ? favorites : new LinkedHashSet<>();
        this.servers = new LinkedHashMap<>();
    }

    public void pingAllServers() {
        // Icons are saved by address before the map is cleared, so rebuilt entries show their old
        // icon until a new ping sends one. Addresses in the map are unique because of the check
        // below, so toMap meets no duplicate key.
        final Map<String, String> serverIcons = this.servers
                .entrySet()
                .stream()
                .filter(it -> it.getKey() != null && it.getValue() != null && it.getKey().field_3761 != null && it
                        .getValue().icon != null)
                .collect(Collectors.toMap(
                        e -> e.getKey().field_3761,
                        e -> e.getValue().icon
                ));

        // This shuts down the previous pool and cancels queued pings, so tasks from an earlier
        // call cannot update entries from the new map.
        this.stopPinging();
        this.pingExecutor = new ScheduledThreadPoolExecutor(
                4,
                new ThreadFactoryBuilder().setNameFormat("Feather Homepage Server Pinger #%d").setDaemon(true).build()
        );

        class_641 serverList = new class_641(this.client);
        serverList.method_2981();
        synchronized (this.servers) {
        this.servers.clear();

        for (int i = 0; i < serverList.method_2984(); i++) {
            class_642 server = serverList.method_2982(i);
            // Servers whose address is not a favorite are skipped.
            if (!this.favorites.contains(server.field_3761)) {
                continue;
            }

            // The first saved entry with a given address wins. For example, two saved servers at
            // the same address give one entry, named after the first.
            if (!this.servers.keySet().stream().map(k -> k.field_3761).collect(Collectors.toSet()).contains(server.field_3761)) {
                this.servers.put(
                        server,
                        new ServerEntry(ServerStatus.PINGING, ColorUtil.stripFormatting(server.field_3752), server.field_3761)
                );
            }
        }
        }

        this.servers.forEach((k, v) -> {
            final String icon = serverIcons.get(k.field_3761);
            if (icon != null) {
                v.setIcon(icon);
            }
        });

        // This first push shows every favorite as PINGING before any ping result arrives.
        this.pushServerList();

        for (final Map.Entry<class_642, ServerEntry> entry : this.servers.entrySet()) {
            final class_642 key = entry.getKey();
            final ServerEntry value = entry.getValue();
            final Runnable runnable = () -> {
                try {
                    this.pingQueue.ping(key, () -> {
                        // When this value is negative, the callback returns without changes and
                        // the entry stays PINGING.
                        if (key.field_3758 < 0) {
                            return;
                        }

                        value.setStatus(ServerStatus.ONLINE);

                        int playersOnline = 0;
                        int maxPlayers = 0;

                        if (key.field_3753 != null) {
                            try {
                                // The player text is split on "/". For example, "12/100" gives 12
                                // and 100. If the second part is missing or bad, playersOnline
                                // keeps its parsed value and maxPlayers stays 0.
                                String[] parts = key.field_3753.getString().split("/");
                                playersOnline = Integer.parseInt(parts[0]);
                                maxPlayers = Integer.parseInt(parts[1]);
                            } catch (Exception ignored) {
                            }
                        }

                        value.setPlayersOnline(playersOnline);
                        value.setMaxPlayers(maxPlayers);

                        if (key.method_49306() != null) {
                            // Icon bytes are sent as Base64 text.
                            value.setIcon(Base64.getEncoder().encodeToString(key.method_49306()).trim());
                        }

                        this.pushServerList();
                    });
                } catch (Exception exception) {
                    value.setPlayersOnline(0);
                    value.setMaxPlayers(0);
                    value.setStatus(ServerStatus.OFFLINE);
                    this.pushServerList();
                }
            };
            this.pingExecutor.submit(runnable);
        }
    }

    private void saveFavorites() {
        this.favoritesFile.getParent().toFile().mkdirs();
        // The whole favorites set is written again on each save.
        ResourceSources.ofPath(this.favoritesFile).toWriter().write(this.favorites);
    }

    public boolean isFavorite(String address) {
        return this.favorites.contains(address);
    }

    /**
     * The file is written even when the set did not change, for example when adding an address
     * that is already a favorite.
     */
    public void setFavorite(String address, boolean favorite) {
        if (favorite) {
            this.favorites.add(address);
        } else {
            this.favorites.remove(address);
        }
        this.saveFavorites();
    }

    /**
     * Only entries from the last pingAllServers are searched, and the method returns null when
     * none matches.
     */
    public class_642 findServerByAddress(String address) {
        return this.servers.keySet().stream().filter(it -> it.field_3761.equals(address)).findFirst().orElse(null);
    }

    private void pushServerList() {
        final List<ServerEntry> entries;
        synchronized (this.servers) {
            // Values are copied under the lock, so the sender gets a snapshot that later pings do
            // not change.
            entries = this.servers.values().stream().collect(Collectors.toList());
        }
        this.serverListStore.sendSocialList(entries);
    }

    public void stopPinging() {
        // Returns early when no pool exists, so it can be called before any ping or twice in a
        // row.
        if (this.pingExecutor == null) {
            return;
        }

        this.pingExecutor.shutdownNow();
        this.pingExecutor = null;

        this.pingQueue.cancelPending();
    }

    public void resetPingQueue() {
        this.pingQueue.tick();
    }

    /**
     * The SerializedName keys set the JSON field names that the social list sender receives.
     */
    public static class ServerEntry {

        @SerializedName("status")
        private ServerStatus status;
        @SerializedName("icon")
        String icon;
        @SerializedName("playersOnline")
        private int playersOnline;
        @SerializedName("maxPlayers")
        private int maxPlayers;
        @SerializedName("name")
        private final String name;
        @SerializedName("address")
        private final String address;

        public ServerEntry(ServerStatus status, String name, String address) {
            this.status = status;
            this.name = name;
            this.address = address;
        }

        public void setStatus(ServerStatus status) {
            this.status = status;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public void setPlayersOnline(int playersOnline) {
            this.playersOnline = playersOnline;
        }

        public void setMaxPlayers(int maxPlayers) {
            this.maxPlayers = maxPlayers;
        }
    }

    /**
     * Statuses serialize as lowercase strings.
     */
    public static enum ServerStatus {
        @SerializedName("online")
        ONLINE,
        @SerializedName("pinging")
        PINGING,
        @SerializedName("offline")
        OFFLINE;
    }
}
