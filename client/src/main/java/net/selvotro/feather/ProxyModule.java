/*
 * Shares the integrated-server world with remote players through relay proxies. start refreshes
 * the relay list, calls method_3763 with the stored game mode, cheats flag and local port, then
 * creates a ProxyManager and schedules a repeating proxy sync; stop tears all of that down.
 * Per-world settings and whitelists live in memory, keyed by the world directory path, and are
 * stored as JSON in the misc directory. Join and leave events load or clear them. Each change
 * pushes the SharedHolder instance through a serialized subject. While running, the override
 * methods replace the player-slot and whitelist answers given to mixin callbacks. register must
 * run first to load saved settings and subscribe to events.
 */
package net.selvotro.feather;

import com.google.common.reflect.TypeToken;
import com.google.gson.annotations.SerializedName;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.subjects.PublishSubject;
import io.reactivex.rxjava3.subjects.Subject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;
import net.minecraft.class_1132;
import net.minecraft.class_310;

import org.apache.logging.log4j.Logger;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Singleton
public class ProxyModule {

    private static final Logger LOGGER = LoggerFactory2.createAllLevelLogger("ProxyModule");

    /** Open World proxies, as the relay list names them. */
    private final List<ProxyEntry> proxies = new ArrayList<>();

    /**
     * 360 minutes, which is 21,600,000 ms or six hours, before the cached server token is fetched
     * again.
     */
    private static final long SESSION_TOKEN_TTL_MS = 360 * 60 * 1000L;

    private final CoreApi coreApi;
    private final TaskScheduler scheduler;
    private final class_310 minecraft;
    private final OverlayController frontendDispatcher;
    private final NotificationManager notificationsHandler;
    private final StatusBroadcaster openWorldDispatcher;
    private final WishScreenRouter router;
    private final OpenWorldManager relayList;

    /**
     * Starting at 0 makes the first getServerToken call always fetch, because the current time
     * minus 0 exceeds the TTL.
     */
    private long tokenFetchedAt = 0;
    private String serverToken;

    /**
     * Non-null exactly while sharing is active; isRunning, stop and the override methods all test
     * it.
     */
    private ProxyManager proxyServer;

    private RepeatingTask scheduledRefresh = null;

    // Settings
    private final File settingsFile;
    /**
     * Entries for every world ever saved, keyed by the world directory path string that
     * getWorldIdentifier returns.
     */
    private final Map<String, SavedWorldSettings> savedSettings = new HashMap<>();

    private ServerSettings currentSettings = null;
    /**
     * Players in this list pass the whitelist check even when they are not in the world whitelist.
     */
    private final List<UUID> featherFriends = new ArrayList<>();
    private final Set<McAccount> whitelist = new HashSet<>();
    /**
     * Serialized, so emissions from different threads reach subscribers one at a time. As a
     * PublishSubject it gives late subscribers only the emissions that follow.
     */
    private final Subject<SharedHolder> stateSubject = PublishSubject.<SharedHolder>create().toSerialized();

    @Inject
    ProxyModule(CoreApi coreAPI, TaskScheduler featherScheduler, @FeatherPathModule.MiscDir Path miscPath,
                class_310 minecraft, NotificationManager notificationsHandler, StatusBroadcaster openWorldDispatcher,
                OverlayController frontendDispatcher, WishScreenRouter router, OpenWorldManager relayList) {
        this.coreApi = coreAPI;
        this.scheduler = featherScheduler;
        this.minecraft = minecraft;
        this.notificationsHandler = notificationsHandler;
        this.openWorldDispatcher = openWorldDispatcher;
        this.frontendDispatcher = frontendDispatcher;
        this.router = router;
        this.relayList = relayList;

        this.settingsFile = miscPath.resolve("open_world_settings.json").toFile();
    }

    public void register() {
        // Leaving a world stops sharing and drops that world's settings and whitelist before
        // notifying subscribers.
        PlayerHandlerListener.leaveEvent.subscribe((player, handler) -> {
            stop();
            currentSettings = null;
            whitelist.clear();
            stateSubject.onNext(SharedHolder.getInstance());
        });
        PlayerHandlerListener.joinEvent.subscribe((player, handler) -> {
            frontendDispatcher.resetLayout();
            // Settings load only when method_47392 returns true; otherwise only the layout reset
            // above happens.
            if (minecraft.method_47392()) {
                loadWorldSettings();

                stateSubject.onNext(SharedHolder.getInstance());
                // currentSettings can still be null here when loadWorldSettings returned early, so
                // the status and player messages are skipped.
                if (currentSettings != null) {
                    openWorldDispatcher.sendStatus(false, currentSettings);
                    openWorldDispatcher.sendPlayers(whitelist);
                }

                frontendDispatcher.resetLayout();
            }
        });
        SelectionListener.SELECTION_EVENT.subscribe(selection -> {
            if (selection.equals("openWorld")) {
                this.router.open(WishUiDestination.OPEN_WORLD);
            }
        });

        // Runs after the subscriptions are set up, so the saved map is filled before any later
        // join event looks up a world.
        loadSavedSettings();
    }

    private void refreshProxyList() {
        // Fetched as OpenWorldManager fetches it; a failed fetch keeps the last list.
        this.relayList.refreshProxyList();
        // Cleared and rebuilt each time, so an empty relay list leaves proxies empty.
        this.proxies.clear();
        this.relayList.getProxyList().forEach(relay -> this.proxies.add(new ProxyEntry(relay.communicationHostname, relay.connectionHostname)));
    }

    private void syncProxies() {
        refreshProxyList();
        // An empty list skips the sync, so the ProxyManager keeps its current connections.
        if (!this.proxies.isEmpty()) {
            this.proxyServer.syncConnections(this.proxies);
        }
    }

    public ServerSettings getSettings() {
        return currentSettings;
    }

    public Set<McAccount> getWhitelist() {
        // Returns a copy, so callers cannot change the live whitelist without going through add or
        // remove, which save.
        return new HashSet<>(whitelist);
    }

    public Observable<SharedHolder> getStateObservable() {
        return stateSubject;
    }

    private void loadWorldSettings() {
        String worldIdentifier = getWorldIdentifier();
        // Without a world path or server, the current settings and whitelist are left as they
        // were.
        if (worldIdentifier == null || minecraft.method_1576() == null) return;

        SavedWorldSettings settingsAndWhitelist = savedSettings.get(worldIdentifier);

        // A world with no saved entry gets new settings built from 20, two true flags, and the
        // server's difficulty, game mode and one more value read from the server. The whitelist is
        // emptied.
        if (settingsAndWhitelist == null) {
            class_1132 server = this.minecraft.method_1576();
            this.currentSettings = new ServerSettings(
                    20,
                    true,
                    true,
                    ServerSettings.Difficulty.fromVanillaType(server.method_27728().method_207()),
                    ServerSettings.GameMode.fromVanillaType(server.method_3790()),
                    server.method_27728().method_194()
            );
            this.whitelist.clear();
        } else {
            this.currentSettings = settingsAndWhitelist.settings;
            this.whitelist.clear();
            this.whitelist.addAll(settingsAndWhitelist.whitelist);
        }
    }

    public void updateSettings(ServerSettings settings) {
        class_1132 server = this.minecraft.method_1576();
        if (server != null) {
            // Only differing values are pushed to the running server. currentSettings must be set
            // whenever a server exists.
            if (this.currentSettings.getDifficulty() != settings.getDifficulty()) {
                server.method_3776(settings.getDifficulty().getDifficulty(), true);
            }
            if (this.currentSettings.getGamemode() != settings.getGamemode()) {
                server.method_3838(settings.getGamemode().getGameType());
            }
        }

        this.currentSettings = settings;

        saveSettings();
    }

    public void removeFromWhitelist(UUID mcID) {
        // Removes every entry whose mcId matches, then persists.
        this.whitelist.removeIf(player -> player.mcId.equals(mcID));
        saveSettings();
    }

    public void addToWhitelist(McAccount player) {
        this.whitelist.add(player);
        saveSettings();
    }

    private void loadSavedSettings() {
        try {
            // Cleared before reading, so a missing or unreadable file leaves the map empty rather
            // than stale.
            savedSettings.clear();
            Map<String, SavedWorldSettings> settings = Sources.fromFile(settingsFile)
                    .read(new TypeToken<Map<String, SavedWorldSettings>>() {}.getType());
            savedSettings.putAll(settings);
        } catch (Exception e) {
            // No settings saved, keep the map empty
        }
    }

    public void saveSettings() {
        // With no server there is nothing to store, but subscribers are still notified below.
        String identifier = getWorldIdentifier();
        if (identifier != null) {
            // The whitelist is copied, so later changes to the live set do not alter the stored
            // entry until the next save.
            savedSettings.put(identifier, new SavedWorldSettings(new HashSet<>(whitelist), currentSettings));

            try {
                // The whole map, covering every world, is rewritten on each save.
                Sources.fromFile(settingsFile).writeJson(savedSettings);
            } catch (Exception e) {
                // Ignore write failures
            }
        }
        stateSubject.onNext(SharedHolder.getInstance());
    }

    public void overrideMaxPlayers(CallbackInfoReturnable<Integer> cir) {
        if (this.isRunning() && this.getSettings() != null) {
            // Player slots are replaced only while running with settings present; otherwise the
            // callback keeps its own value.
            cir.setReturnValue(this.getSettings().getSlots());
        }
    }

    public void overrideWhitelisted(UUID playerId, CallbackInfoReturnable<Boolean> cir) {
        // Acts only while running with the whitelist flag set. A player then passes if listed
        // among friends or in the whitelist by mcId.
        if (this.isRunning() && (!this.isRunning() || this.getSettings().isWhitelist())) {
            boolean whitelisted = this.featherFriends.contains(playerId)
                    || this.whitelist.stream().map(player -> player.mcId).anyMatch(id -> id.equals(playerId));
            cir.setReturnValue(whitelisted);
        }
    }

    public void setFeatherFriends(Collection<UUID> featherFriends) {
        this.featherFriends.clear();
        this.featherFriends.addAll(featherFriends);
    }

    public void start(int localPort) {
        // Stopping first shuts down any earlier proxy and its repeating sync before a new one
        // starts.
        stop();
        refreshProxyList();
        // With no relays it shows a toast and returns before the server, the token or the
        // scheduler is touched.
        if (this.proxies.isEmpty()) {
            this.notificationsHandler.enqueue(new Toast("wish.selection.openWorld", "Wish Open World proxy is not available yet"));
            return;
        }

        // Called to refresh the cached token when it is older than six hours.
        getServerToken();

        class_1132 server = minecraft.method_1576();
        // With no integrated server it returns after stop, so nothing is left running.
        if (server == null) {
            return;
        }

        LOGGER.info("Starting Wish Open World");
        // Needs currentSettings to be non-null, as set on join by loadWorldSettings.
        server.method_3763(currentSettings.getGamemode().getGameType(), currentSettings.isCheats(), localPort);
        server.method_3776(currentSettings.getDifficulty().getDifficulty(), true);

        proxyServer = new ProxyManager(this, localPort);
        // Syncs proxies with delay 0 and period 6000 in the scheduler's units. stop cancels the
        // returned task.
        this.scheduledRefresh = this.scheduler.scheduleRepeating(this::syncProxies, 0, 6000);

        // The public address is the session's Minecraft username followed by a fixed domain; it is
        // also copied to the clipboard.
        String serverAddress = this.coreApi.getSession().minecraftUsername + ".mc.openworld.example";
        String startMessage = String.format(TextUtils.translate("wish.notifications.openWorldStart"), serverAddress);

        Platform2.setClipboardText(serverAddress);

        Toast notification = new Toast("wish.selection.openWorld", startMessage);
        this.notificationsHandler.enqueue(notification);

        LOGGER.info("Wish Open World has been started");
        stateSubject.onNext(SharedHolder.getInstance());
    }

    public void stop() {
        // Does nothing when not running, so repeated calls give no extra toast or emission.
        if (this.proxyServer != null) {
            LOGGER.info("Shutting down Wish Open World");
            this.proxyServer.shutdown();
            this.openWorldDispatcher.sendStopped();

            // The repeating sync is cancelled so it stops calling syncProxies after shutdown.
            if (this.scheduledRefresh != null) {
                this.scheduledRefresh.cancel();
                this.scheduledRefresh = null;
            }

            this.proxyServer = null;

            Toast notification = new Toast("wish.selection.openWorld", "wish.notifications.openWorldStop");
            this.notificationsHandler.enqueue(notification);
            stateSubject.onNext(SharedHolder.getInstance());
        }
    }

    public boolean isRunning() {
        return this.proxyServer != null;
    }

    public String getWorldIdentifier() {
        class_1132 server = minecraft.method_1576();
        // Returns null with no integrated server; loadWorldSettings and saveSettings then skip
        // their work.
        if (server == null) return null;
        net.selvotro.feather.mixin.client.StorageSourceAccessor minecraftServer = (net.selvotro.feather.mixin.client.StorageSourceAccessor) server;
        // Reaches the level directory through the server's storage source; its string form is the
        // key in savedSettings and in the JSON file.
        Path worldPath = ((net.selvotro.feather.mixin.client.LevelDirAccessor) minecraftServer.getStorageSource()).getLevelDir().comp_732();

        return worldPath.toString();
    }

    public List<ProxyEntry> getProxies() {
        // Returns the live list, which refreshProxyList clears and refills.
        return this.proxies;
    }

    public static class ProxyEntry {
        @SerializedName("server_communication_hostname")
        public final String communicationHostname;

        @SerializedName("server_connection_hostname")
        public final String connectionHostname;

        public ProxyEntry(String communicationHostname, String connectionHostname) {
            this.communicationHostname = communicationHostname;
            this.connectionHostname = connectionHostname;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (obj == null || getClass() != obj.getClass()) return false;

            ProxyEntry other = (ProxyEntry) obj;
            // Two entries are equal only when both hostnames are non-null and match.
            return communicationHostname != null && communicationHostname.equals(other.communicationHostname) &&
                    connectionHostname != null && connectionHostname.equals(other.connectionHostname);
        }

        @Override
        public int hashCode() {
            int result = communicationHostname != null ? communicationHostname.hashCode() : 0;
            result = 31 * result + (connectionHostname != null ? connectionHostname.hashCode() : 0);
            return result;
        }
    }

    public String getServerToken() {
        // Example: with tokenFetchedAt at 0, any current time exceeds the TTL, so a fetch happens.
        // On IOException the timestamp stays as it was, so the next call retries and the previous
        // token, possibly null, is returned.
        if (System.currentTimeMillis() - tokenFetchedAt > SESSION_TOKEN_TTL_MS) {
            try {
                this.serverToken = coreApi.getStatus();
                this.tokenFetchedAt = System.currentTimeMillis();
            } catch (IOException exception) {
                LOGGER.error("Failed to get dynamic server token", exception);
            }
        }
        return serverToken;
    }

    public void startLocalServer() {
        // Uses fixed port 25565 and calls refresh once, without scheduling the repeating sync that
        // start sets up.
        this.proxyServer = new ProxyManager(this, 25565);
        this.proxyServer.refresh();
    }

    /**
     * The stored form of one world: its whitelist and settings under the JSON keys "whitelist" and
     * "settings".
     */
    static class SavedWorldSettings {
        @SerializedName("whitelist")
        Set<McAccount> whitelist;

        @SerializedName("settings")
        ServerSettings settings;

        public SavedWorldSettings(Set<McAccount> whitelist, ServerSettings settings) {
            this.whitelist = whitelist;
            this.settings = settings;
        }
    }
}
