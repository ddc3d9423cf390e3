/*
 * Keeps the favourite server addresses in favorite_servers.json and pings those servers to publish
 * their live status. pingAll reloads the saved server list, keeps only entries whose address is a
 * favourite, and submits one ping task per server to a fresh thread pool. Each ping callback fills
 * in status, player counts and icon, then pushes the whole list to the PresetUpdater. The servers
 * map is shared between the caller and the pool threads, and every snapshot is taken under its
 * lock.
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
public class ServerPingManager {

    private ThreadPoolExecutor pingExecutor;
    private final VanillaServerPinger pingScheduler = new VanillaServerPinger();
    private final class_310 client;
    private final PresetUpdater serverListStore;

    private final Path favoritesFile;
    /**
     * An insertion-ordered set of addresses, loaded once in the constructor and rewritten in full
     * by every setFavorite call.
     */
    private final Set<String> favorites;
    /**
     * Insertion-ordered, so the published list follows the saved server list. pingAll keeps at
     * most one key per address.
     */
    private final Map<class_642, ServerStatusEntry> servers;

    @Inject
    ServerPingManager(@FeatherPathModule.MiscDir Path path, class_310 client, PresetUpdater serverListStore) {
        this.client = client;
        this.serverListStore = serverListStore;
        favoritesFile = path.resolve("favorite_servers.json");

        // A missing or unreadable file leaves set null, and an empty set is used in its place. A
        // failed read is not reported.
        LinkedHashSet<String> set = null;
        try {
            if (Files.exists(favoritesFile)) {
                set = (LinkedHashSet<String>) Sources.fromPath(favoritesFile).read(new TypeToken<LinkedHashSet<String>>() {}.getType());
            }
        } catch (Exception e) {
            // Unreadable file: start with an empty set
        }
        favorites = set != null ? set : new LinkedHashSet<>();
        servers = new LinkedHashMap<>();
    }

    /**
     * Icons are carried over by address from the previous round, so a server shows its old icon
     * while pinging until a new favicon arrives. Tasks still running from the old pool are
     * interrupted by stopPinging first.
     */
    public void pingAll() {
        // Remember the icons of the previous ping so they can be restored on the new entries.
        Map<String, String> icons = servers.entrySet().stream()
                .filter(e -> e.getKey() != null && e.getValue() != null && e.getKey().field_3761 != null && e.getValue().icon != null)
                .collect(Collectors.toMap(e -> e.getKey().field_3761, e -> e.getValue().icon));

        stopPinging(); // Reset

        // Four core threads, numbered by name and marked daemon so they do not keep the JVM
        // running.
        pingExecutor = new ScheduledThreadPoolExecutor(4, new ThreadFactoryBuilder().setNameFormat("Client Homepage Server Pinger #%d").setDaemon(true).build());
        class_641 serverList = new class_641(client);
        serverList.method_2981();
        synchronized (servers) {
            servers.clear();
            for (int i = 0; i < serverList.method_2984(); i++) {
                class_642 entry = serverList.method_2982(i);
                // Only favourites are added, and the address check drops later list entries whose
                // address is already present. With entries A, B, A2 where A2 has A's address and
                // only A is a favourite, just A is kept, so the icon map never sees duplicate
                // keys.
                if (favorites.contains(entry.field_3761) && !servers.keySet().stream().map(e -> e.field_3761).collect(Collectors.toSet()).contains(entry.field_3761)) {
                    // Each entry starts as PINGING, with its name stripped of colour codes.
                    servers.put(entry, new ServerStatusEntry(ServerStatus.PINGING, ColorUtil.stripColorCodes(entry.field_3752), entry.field_3761));
                }
            }
        }

        // Restore the remembered icons
        servers.forEach((entry, status) -> {
            String icon = icons.get(entry.field_3761);
            if (icon != null) status.setIcon(icon);
        });

        // Publishes the PINGING entries before any ping answers.
        notifyServers();

        for (Map.Entry<class_642, ServerStatusEntry> entry : servers.entrySet()) {
            class_642 entry2 = entry.getKey();
            ServerStatusEntry entry3 = entry.getValue();

            Runnable runnable = () -> {
                try {
                    pingScheduler.ping(entry2, () -> {
                        // A negative field_3758 returns before any update, so the entry stays
                        // PINGING.
                        if (entry2.field_3758 < 0) {
                            return;
                        }
                        entry3.setStatus(ServerStatus.ONLINE);
                        int playersOnline = 0;
                        int maxPlayers = 0;
                        if (entry2.field_3753 != null) {
                            try {
                                // Splits field_3753's text on "/", so "12/100" gives 12 online and
                                // 100 max. "12" alone keeps 12 online but leaves max at 0, and
                                // unparsable text leaves both at 0.
                                String[] players = entry2.field_3753.getString().split("/");
                                playersOnline = Integer.parseInt(players[0]);
                                maxPlayers = Integer.parseInt(players[1]);
                            } catch (Exception ignored) {
                            }
                        }
                        entry3.setPlayersOnline(playersOnline);
                        entry3.setMaxPlayers(maxPlayers);

                        // Override favicon
                        if (entry2.method_49306() != null) {
                            // The favicon bytes are stored Base64-encoded, replacing any icon
                            // carried over from the previous round.
                            entry3.setIcon(Base64.getEncoder().encodeToString(entry2.method_49306()).trim());
                        }

                        notifyServers(); // Publish the entries after every ping response
                    });
                } catch (Exception exc) {
                    // If ping itself throws, the entry is marked OFFLINE with zero players and the
                    // list is published again.
                    entry3.setPlayersOnline(0);
                    entry3.setMaxPlayers(0);
                    entry3.setStatus(ServerStatus.OFFLINE);
                    notifyServers();
                }
            };
            pingExecutor.submit(runnable);
        }
    }

    /**
     * Creates any missing parent directories, then writes the whole set as JSON.
     */
    private void saveFavorites() {
        // failsafe, basically a mkdir -p
        favoritesFile.getParent().toFile().mkdirs();
        // Write the favorites to the favorites file
        Sources.fromPath(favoritesFile).writer().writeJson(favorites);
    }

    public boolean isFavorite(String address) {
        return favorites.contains(address);
    }

    /**
     * Saves to the file on every call, even when the add or remove left the set unchanged.
     */
    public void setFavorite(String address, boolean isFavorite) {
        if (isFavorite) {
            favorites.add(address);
        } else {
            favorites.remove(address);
        }
        saveFavorites();
    }

    /**
     * Searches only the servers from the last pingAll and returns the first key whose address
     * matches, or null if none does.
     */
    public class_642 findServer(String address) {
        return servers.keySet().stream().filter(e -> e.field_3761.equals(address)).findFirst().orElse(null);
    }

    /**
     * Builds a new list under the lock, so the copy is never taken while pingAll is clearing or
     * filling the map.
     */
    private void notifyServers() {
        synchronized (servers) {
            serverListStore.updatePresets(servers.values().stream().collect(Collectors.toList()));
        }
    }

    /**
     * Interrupts running ping tasks, drops the pool and cancels the pinger's pings. With no pool
     * it does nothing at all, not even the cancelPings call.
     */
    public void stopPinging() {
        if (pingExecutor == null) return; // Already stopped
        pingExecutor.shutdownNow();
        pingExecutor = null;
        pingScheduler.cancelPings();
    }

    public void cancelPings() {
        pingScheduler.tickConnections();
    }

    public enum ServerStatus {
        @SerializedName("online")
        ONLINE,
        @SerializedName("pinging")
        PINGING,
        @SerializedName("offline")
        OFFLINE
    }

    /**
     * The status of one favourite server. Name and address are fixed, while status, icon and
     * player counts change as pings answer.
     */
    public static class ServerStatusEntry {

        @SerializedName("status")
        private ServerStatus status;
        /**
         * Package-private so that pingAll can read the previous icon directly.
         */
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

        public ServerStatusEntry(ServerStatus status, String name, String address) {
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

}
