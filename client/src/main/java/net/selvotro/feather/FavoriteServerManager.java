/*
 * Keeps a set of favorite strings saved in favorite_servers.json and, on each refresh, builds one
 * FavoriteServerModel for each saved class_642 entry whose field_3761 is in that set. Each model
 * is then pinged through PingTracker on a new four-thread daemon executor, and ping results write
 * into the model. After each update, notifyModels sends a snapshot to ModelSyncService and to a
 * BehaviorSubject. The model map is shared between the calling thread and ping threads, so
 * rebuilds and snapshots synchronize on it. refresh calls stopPinging before it clears the map,
 * which leaves only one executor alive at a time.
 */
package net.selvotro.feather;

import com.google.common.reflect.TypeToken;
import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.google.gson.annotations.SerializedName;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.subjects.BehaviorSubject;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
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
import net.minecraft.class_412;
import net.minecraft.class_639;
import net.minecraft.class_641;
import net.minecraft.class_642;

@Singleton
public class FavoriteServerManager {

    private final class_310 minecraft;

    private final ModelSyncService homepageDispatcher;

    private final Path favoritesFile;

    private final Set<String> favoriteAddresses;
    private final Map<class_642, FavoriteServerModel> serverModels;
    /**
     * Starts with an empty list, so a subscriber that arrives before the first refresh gets an
     * empty list at once instead of nothing.
     */
    private final BehaviorSubject<List<FavoriteServerModel>> modelsSubject = BehaviorSubject.createDefault(Collections.emptyList());

    /**
     * Null until the first refresh and again after stopPinging; each refresh replaces it with a
     * new executor.
     */
    private ThreadPoolExecutor pingExecutor;

    private final PingTracker pingTracker = new PingTracker();

    @Inject
    FavoriteServerManager(
        @FeatherPathModule.MiscDir Path path,
        class_310 minecraft,
        ModelSyncService loadHomepageServersDispatcher
    ) {
        this.minecraft = minecraft;
        this.homepageDispatcher = loadHomepageServersDispatcher;

        this.favoritesFile = path.resolve("favorite_servers.json");

        // Any read failure, including a malformed file, is swallowed and gives an empty set, as
        // does a missing file. LinkedHashSet keeps insertion order, so favorites are saved back in
        // the order they were added.
        LinkedHashSet<String> servers = null;
        try {
            if (Files.exists(this.favoritesFile)) {
                servers = (LinkedHashSet<String>) Sources.fromPath(this.favoritesFile).read(new TypeToken<LinkedHashSet<String>>() {}.getType());
            }
        } catch (Exception ignored) {

        }

        this.favoriteAddresses = servers != null ? servers : new LinkedHashSet<>();

        this.serverModels = new LinkedHashMap<>();
    }

    public void refresh() {
        // Icons are captured by field_3761 before the map is cleared, so a re-listed server shows
        // its previous icon while its new ping is pending. toMap would throw on duplicate keys,
        // but the check at the put below allows only one entry per field_3761.
        Map<String, String> existingIcons = this.serverModels.entrySet().stream()
            .filter(entry -> entry.getKey() != null && entry.getValue() != null && entry.getKey().field_3761 != null && entry.getValue().icon != null)
            .collect(Collectors.toMap(entry -> entry.getKey().field_3761, entry -> entry.getValue().icon));

        // Shuts down the previous executor and cancels the tracker before the field is replaced,
        // so an earlier run's executor is not left alive alongside the new one.
        this.stopPinging();
        this.pingExecutor = new ScheduledThreadPoolExecutor(4,
            new ThreadFactoryBuilder().setNameFormat("Wish Homepage Server Pinger #%d").setDaemon(true).build());

        // Load the saved server list
        class_641 serverList = new class_641(this.minecraft);
        serverList.method_2981();

        synchronized (this.serverModels) {
            this.serverModels.clear();

            // Visits entries in list order, and the LinkedHashMap keeps that order for the
            // published models.
            for (int serverIndex = 0; serverIndex < serverList.method_2984(); ++serverIndex) {
                class_642 serverData = serverList.method_2982(serverIndex);

                // Only the first entry with a given field_3761 gets a model. For list entries A, B
                // and A2, where A2 shares A's field_3761 and both are favorites, only A is added.
                // New models start as PINGING with color codes stripped from field_3752.
                if (this.favoriteAddresses.contains(serverData.field_3761) && !this.serverModels.keySet().stream().map(x -> x.field_3761).collect(Collectors.toSet()).contains(serverData.field_3761)) {
                    this.serverModels.put(serverData, new FavoriteServerModel(PingStatus.PINGING, TextFormatUtil.stripColorCodes(serverData.field_3752), serverData.field_3761));
                }
            }
        }

        this.serverModels.forEach((serverData, favoriteServerModel) -> {
            String existingIcon = existingIcons.get(serverData.field_3761);
            if (existingIcon != null) {
                favoriteServerModel.setIcon(existingIcon);
            }
        });

        // Publishes every model in the PINGING state before any ping has finished.
        this.notifyModels();

        for (Map.Entry<class_642, FavoriteServerManager.FavoriteServerModel> entry : serverModels.entrySet()) {
            class_642 serverData = entry.getKey();

            FavoriteServerModel model = entry.getValue();

            // The callback changes the model only when field_3758 is zero or more; otherwise the
            // model stays PINGING. An exception thrown by ping marks it OFFLINE with zero counts.
            Runnable pingRunnable = () -> {
                try {
                    this.pingTracker.ping(serverData, () -> {
                        if (serverData.field_3758 >= 0L) {
                            model.setStatus(PingStatus.ONLINE);

                            int playersOnline = 0;
                            int maxPlayers = 0;

                            if (serverData.field_3753 != null) {
                                try {
                                    // Splits field_3753's text on "/". For "12/100", the counts
                                    // become 12 and 100. For "12", playersOnline is set to 12 and
                                    // then split[1] throws, so maxPlayers stays 0 while the status
                                    // is still ONLINE.
                                    String[] split = serverData.field_3753.getString().split("/");
                                    playersOnline = Integer.parseInt(split[0]);
                                    maxPlayers = Integer.parseInt(split[1]);

                                } catch (Exception ignored) {
                                }
                            }

                            model.setPlayersOnline(playersOnline);
                            model.setMaxPlayers(maxPlayers);

                            if (serverData.method_49306() != null) {
                                // The icon is replaced only when method_49306 returns bytes;
                                // otherwise the icon restored earlier is kept.
                                model.setIcon(Base64.getEncoder().encodeToString(serverData.method_49306()).trim());
                            }

                            this.notifyModels();
                        }
                    });

                } catch (Exception e) {
                    model.setPlayersOnline(0);
                    model.setMaxPlayers(0);
                    model.setStatus(PingStatus.OFFLINE);

                    this.notifyModels();
                }
            };
            // Tasks run on at most four threads at once. Their callbacks call notifyModels from
            // those threads, so listeners can be invoked off the caller's thread.
            this.pingExecutor.submit(pingRunnable);
        }
    }

    private void saveFavorites() {
        // Creates the parent directory first, then rewrites the whole set as JSON.
        this.favoritesFile.getParent().toFile().mkdirs();

        Sources.fromPath(this.favoritesFile).writer().writeJson(this.favoriteAddresses);
    }

    public boolean isFavorite(String ip) {
        return this.favoriteAddresses.contains(ip);
    }

    /**
     * Saves the file on every call, even when the set does not change. The current models are not
     * rebuilt, so the change shows up only after the next refresh.
     */
    public void setFavorite(String ip, boolean favorited) {
        if (favorited) {
            this.favoriteAddresses.add(ip);
        } else {
            this.favoriteAddresses.remove(ip);
        }

        this.saveFavorites();
    }

    /**
     * Reuses the class_642 held by the current models when one matches. Otherwise it builds a new
     * one that uses the address for both of its string arguments.
     */
    public void connectTo(String address) {
        class_642 serverData = this.findServer(address);

        if (serverData == null) {
            serverData = new class_642(address, address, class_642.class_8678.field_45611);

            serverData.method_2995(class_642.class_643.field_3768);
        }

        class_412.method_36877(MinecraftHelper.getCurrentScreen(), this.minecraft, class_639.method_2950(serverData.field_3761), serverData, false, null);
    }

    /**
     * Searches only the models from the last refresh and returns null for any address not listed
     * there.
     */
    public class_642 findServer(String serverAddress) {
        return this.serverModels.keySet().stream()
            .filter(server -> server.field_3761.equals(serverAddress))
            .findFirst()
            .orElse(null);
    }

    private void notifyModels() {
        // The copy is taken under the lock so listeners get a stable list. Dispatch happens
        // outside the lock, so slow listeners do not block refresh.
        List<FavoriteServerModel> snapshot;
        synchronized (this.serverModels) {
            snapshot = new ArrayList<>(this.serverModels.values());
        }
        this.homepageDispatcher.sendModels(snapshot);
        this.modelsSubject.onNext(snapshot);
    }

    public Observable<List<FavoriteServerModel>> observeModels() {
        return this.modelsSubject;
    }

    public void stopPinging() {
        // Returns at once when no executor exists; in that case the tracker is not cancelled.
        if (this.pingExecutor == null) {
            return;
        }

        this.pingExecutor.shutdownNow();
        this.pingExecutor = null;
        this.pingTracker.cancel();
    }

    /**
     * Separate from stopPinging, which only cancels the tracker, so the tracker is released only
     * when this is called.
     */
    public void releasePingTracker() {
        this.pingTracker.release();
    }

    /**
     * Gson-serialized view of one favorite. Name and address are fixed at creation; status, icon
     * and counts are set later by refresh and by ping callbacks.
     */
    public static class FavoriteServerModel {

        @SerializedName("status")
        private PingStatus status;

        /**
         * Package-private so refresh can read it directly when carrying icons over.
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

        public FavoriteServerModel(PingStatus status, String name, String address) {
            this.status = status;
            this.name = name;
            this.address = address;
        }

        public void setStatus(PingStatus status) {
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

        public PingStatus getStatus() {
            return status;
        }

        public String getIcon() {
            return icon;
        }

        public int getPlayersOnline() {
            return playersOnline;
        }

        public int getMaxPlayers() {
            return maxPlayers;
        }

        public String getName() {
            return name;
        }

        public String getAddress() {
            return address;
        }

    }

    public enum PingStatus {
        @SerializedName("online")
        ONLINE,
        @SerializedName("pinging")
        PINGING,
        @SerializedName("offline")
        OFFLINE
    }
}
