/*
 * Drives hosting of the integrated world through remote proxies. It keeps per-world settings and a
 * whitelist, saved to one JSON file keyed by the world directory, and answers the server's
 * max-player and whitelist hooks while hosting is active. init must run first, since it registers
 * the join, leave and selection listeners and loads the saved file. Hosting counts as active
 * exactly while proxyConnector is non-null, which startOpenWorld and startLocalOpenWorld set and
 * stopOpenWorld clears.
 */
package net.selvotro.feather;

import com.google.common.reflect.TypeToken;
import com.google.gson.annotations.SerializedName;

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

import net.selvotro.feather.mixin.client.LevelDirAccessor;
import net.selvotro.feather.mixin.client.MinecraftServerAccessor;
import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;
import net.minecraft.class_1132;
import net.minecraft.class_310;

import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import static net.selvotro.feather.Loggers.LOGGER;

@Singleton
public class OpenWorldManager {

    /**
     * Replaced in place by refreshProxyList only after a successful read; getProxyList hands out
     * this same list.
     */
    private final List<ProxyInfo> proxyList = new ArrayList<>();
    private final static String PROXY_LIST_URL = DebugConfig.getString("WISH_PROXY_LIST_URL", "https://proxies.example/proxy_list.json");
    private final static long TOKEN_REFRESH_MILLIS = 1000 * 60 * 60 * 6; // 6 hours

    private final CoreApi authService;
    private final TaskScheduler taskScheduler;
    private final class_310 minecraftClient;
    private final OverlayController stateHolder;
    private final NotificationHandler notifier;
    private final OpenWorldPacketSender packetSender;
    private final WebUiScreen openWorldScreenHandler;
    private long lastTokenTime = 0;
    private String serverToken;
    private ProxyConnectionManager proxyConnector;
    private RepeatingTask proxyRefreshTask = null;
    private final File settingsFile;
    private final Map<String, SavedWorldSettings> savedSettings = new HashMap<>();
    /**
     * Null until a join loads world settings and reset to null on leave; setSettings and
     * startOpenWorld expect it to be set.
     */
    private OpenWorldSettings settings = null;
    private final List<UUID> friends = new ArrayList<>();
    /**
     * WhitelistEntry has no equals or hashCode, so this set compares by identity and may hold two
     * entries with the same mcId; removal by id drops all of them.
     */
    private final Set<WhitelistEntry> whitelist = new HashSet<>();

    @Inject
    OpenWorldManager(
            CoreApi authService,
            TaskScheduler taskScheduler,
            @FeatherPathModule.MiscDir Path miscDir,
            class_310 minecraftClient,
            NotificationHandler notifier,
            OpenWorldPacketSender packetSender,
            OverlayController stateHolder,
            WebUiScreen openWorldScreenHandler
    ) {
        this.authService = authService;
        this.taskScheduler = taskScheduler;
        this.minecraftClient = minecraftClient;
        this.notifier = notifier;
        this.packetSender = packetSender;
        this.stateHolder = stateHolder;
        this.openWorldScreenHandler = openWorldScreenHandler;

        this.settingsFile = miscDir.resolve("open_world_settings.json").toFile();
    }

    public void init() {
        PlayerHandlerListener.leaveEvent.register((connection, clientPlayNetworkHandler) -> {
            // Leaving stops hosting and forgets this world's settings and whitelist in memory; the
            // saved file keeps them.
            stopOpenWorld();
            this.settings = null;
            this.whitelist.clear();
        });
        PlayerHandlerListener.joinEvent.register((connection, clientPlayNetworkHandler) -> {
            stateHolder.resetLayout();

            // Settings are loaded and sent to the frontend only when method_47392() is true; the
            // layout is reset again after the packets are sent.
            if (minecraftClient.method_47392()) {
                loadSettingsFromWorld();

                if (this.settings != null) {
                    packetSender.sendSettings(false, settings);
                    packetSender.sendWhitelist(this.whitelist);
                }
                stateHolder.resetLayout();
            }
        });
        SelectionListener.SELECTION_EVENT.register(id -> {
            if (id.equals("openWorld")) {
                this.minecraftClient.method_1507(this.openWorldScreenHandler);
                packetSender.sendOpenWorldStart();
            }
        });

        loadSavedSettings();
    }

    void refreshProxyList() {
        try {
            List<ProxyInfo> list = Sources.fromUrlString(PROXY_LIST_URL)
                    .read(new TypeToken<List<ProxyInfo>>() {}.getType());
            // Clearing happens after the read, so a failed fetch keeps the previous list.
            this.proxyList.clear();
            this.proxyList.addAll(list);
        } catch (Exception e) {
            LOGGER.error("Failed to refresh feather proxy list");
        }
    }

    private void refreshAndPushProxies() {
        refreshProxyList();

        // An empty list, whether fetched empty or never filled, leaves existing connections
        // untouched instead of syncing them to nothing.
        if (this.proxyList.isEmpty()) {
            return;
        }

        proxyConnector.syncConnections(this.proxyList);
    }

    public OpenWorldSettings getSettings() {
        return this.settings;
    }

    private void loadSettingsFromWorld() {
        String worldKey = getWorldKey();
        // With no world key or no server, the current settings and whitelist stay as they were.
        if (worldKey == null || this.minecraftClient.method_1576() == null) {
            return;
        }

        SavedWorldSettings savedWorldSettings = this.savedSettings.get(worldKey);
        if (savedWorldSettings == null) {
            class_1132 server = this.minecraftClient.method_1576();

            // Defaults for a world with no saved entry: 20 slots, whitelist and friends options
            // on, and difficulty, game mode and cheats taken from the running server.
            this.settings = new OpenWorldSettings(
                    20,
                    true,
                    true,
                    OpenWorldSettings.Difficulty.fromVanillaType(server.method_27728().method_207()),
                    OpenWorldSettings.GameMode.fromVanillaType(server.method_3790()),
                    server.method_27728().method_194()
            );
            this.whitelist.clear();
        } else {
            this.settings = savedWorldSettings.settings;
            this.whitelist.clear();
            this.whitelist.addAll(savedWorldSettings.whitelist);
        }
    }

    public void setSettings(OpenWorldSettings settings) {
        class_1132 server = this.minecraftClient.method_1576();
        if (server != null) {
            // Only changed values are pushed to the server; the comparison needs the previous
            // settings, so they must be non-null whenever a server exists.
            if (this.settings.getDifficulty() != settings.getDifficulty()) {
                server.method_3776(settings.getDifficulty().getDifficulty(), true);
            }
            if (this.settings.getGameMode() != settings.getGameMode()) {
                server.method_3838(settings.getGameMode().getGameType());
            }
        }

        this.settings = settings;

        saveSettings();
    }

    public void removeWhitelistEntry(UUID uuid) {
        this.whitelist.removeIf(s -> s.mcId.equals(uuid));
        saveSettings();
    }

    public void addWhitelistEntry(WhitelistEntry player) {
        this.whitelist.add(player);
        saveSettings();
    }

    // Load and save settings for world
    private void loadSavedSettings() {
        try {
            // Cleared first, so a missing or unreadable file leaves an empty map, with the error
            // swallowed.
            this.savedSettings.clear();
            Map<String, SavedWorldSettings> loadedSavedSettings = Sources.fromFile(settingsFile)
                    .read(new TypeToken<Map<String, SavedWorldSettings>>() {}.getType());

            this.savedSettings.putAll(loadedSavedSettings);
        } catch (Exception ignored) {
        }
    }

    /**
     * Does nothing when no world is loaded. The stored entry holds a copy of the live whitelist
     * set.
     */
    public void saveSettings() {
        String worldName = getWorldKey();
        if (worldName == null) {
            return;
        }

        // The whole map is written on each save, so entries for other worlds stay in the file;
        // write errors are ignored, so memory can be ahead of the file.
        this.savedSettings.put(worldName, new SavedWorldSettings(new HashSet<>(this.whitelist), this.settings));

        try {
            Sources.fromFile(settingsFile)
                    .writeJson(savedSettings);
        } catch (Exception ignored) {
        }
    }


    // Listeners / Mixin Handlers
    public void onGetMaxPlayers(CallbackInfoReturnable<Integer> cir) {
        // Leaving cir untouched keeps the game's own value; while hosting with default settings
        // the override returns 20.
        if (!this.isOpenWorldActive()) {
            return;
        }

        if (this.getSettings() == null) {
            return;
        }
        cir.setReturnValue(this.getSettings().getSlots());
    }

    public void onIsWhitelisted(UUID profileId, CallbackInfoReturnable<Boolean> cir) {
        if (!this.isOpenWorldActive()) {
            return;
        }

        if (this.isOpenWorldActive() && !this.getSettings().isWhitelistEnabled()) {
            return;
        }

        // With the whitelist flag on, a player passes if their UUID is in the friends list or
        // matches any entry's mcId; everyone else gets false.
        cir.setReturnValue(this.friends.contains(profileId) || this.whitelist.stream()
                .map(w -> w.mcId)
                .anyMatch(id -> id.equals(profileId)));
    }

    public void setFriends(Collection<UUID> friendIds) {
        this.friends.clear();
        this.friends.addAll(friendIds);
    }

    public void startOpenWorld(int port) {
        // Any running session is shut down first, so repeated starts do not leave two connection
        // managers.
        stopOpenWorld();

        refreshProxyList();
        getServerToken();

        class_1132 minecraftServer = minecraftClient.method_1576();
        if (minecraftServer == null) {
            return;
        }

        LOGGER.info("Starting Feather Open World");

        minecraftServer.method_3763(
                settings.getGameMode().getGameType(),
                settings.isCheats(),
                port
        );
        minecraftServer.method_3776(settings.getDifficulty().getDifficulty(), true);

        proxyConnector = new ProxyConnectionManager(this, port);
        // Starts at once and repeats every 60 × 5 × 20 = 6000 units; at the 20 per second used for
        // ProxyConnector's reconnect delay, that is five minutes.
        proxyRefreshTask = taskScheduler.scheduleRepeating(this::refreshAndPushProxies, 0, 60 * 5 * 20);

        // The shared address is the session's username plus a fixed suffix; it is copied to the
        // clipboard and formatted into the start notification.
        String openWorldAddress = authService.getSession().minecraftUsername + ".world.example";
        String message = String.format(TextUtil.translate("feather.notifications.openWorldStart"), openWorldAddress);

        DesktopHelper.setClipboard(openWorldAddress);

        Notification notification = new Notification("feather.selection.openWorld", message);
        notifier.show(notification);

        LOGGER.info("Feather Open World has been started");
    }

    public void stopOpenWorld() {
        // Does nothing when not hosting, so extra calls, such as from the leave listener, have no
        // effect.
        if (proxyConnector != null) {
            LOGGER.info("Shutting down Feather Open World");
            proxyConnector.shutdown();

            packetSender.sendClosed();

            if (proxyRefreshTask != null) {
                this.proxyRefreshTask.cancel();
                this.proxyRefreshTask = null;
            }

            this.proxyConnector = null;

            Notification notification = new Notification("feather.selection.openWorld", "feather.notifications.openWorldStop");
            notifier.show(notification);
        }
    }

    public boolean isOpenWorldActive() {
        return this.proxyConnector != null;
    }

    public String getWorldKey() {
        class_1132 server = this.minecraftClient.method_1576();
        if (server == null) {
            return null;
        }

        // The key is the string form of the level directory's comp_732() value, reached through
        // the accessor mixins; it is null whenever method_1576() returns null.
        return ((LevelDirAccessor) ((MinecraftServerAccessor) server).getStorageSource())
                .getLevelDir()
                .comp_732()
                .toString();
    }

    public List<ProxyInfo> getProxyList() {
        return proxyList;
    }

    public static class ProxyInfo {
        @SerializedName("server_communication_hostname")
        public final String communicationHostname;
        @SerializedName("server_connection_hostname")
        public final String connectionHostname;

        public ProxyInfo(
                String communicationHostname,
                String connectionHostname
        ) {
            this.communicationHostname = communicationHostname;
            this.connectionHostname = connectionHostname;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            ProxyInfo proxyInfo = (ProxyInfo) o;

            // Equal only when both hostnames are non-null and match, so distinct instances with a
            // null hostname are unequal; hashCode counts null as 0, which stays consistent with
            // that.
            return communicationHostname != null && communicationHostname.equals(proxyInfo.communicationHostname)
                    && connectionHostname != null && connectionHostname.equals(proxyInfo.connectionHostname);
        }

        @Override
        public int hashCode() {
            int result = communicationHostname != null ? communicationHostname.hashCode() : 0;
            result = 31 * result + (connectionHostname != null ? connectionHostname.hashCode() : 0);
            return result;
        }
    }

    /**
     * One value in the saved-settings map, keyed by the world directory string and stored as JSON
     * with whitelist and settings fields.
     */
    static class SavedWorldSettings {
        @SerializedName("whitelist")
        Set<WhitelistEntry> whitelist;
        @SerializedName("settings")
        OpenWorldSettings settings;

        public SavedWorldSettings(Set<WhitelistEntry> whitelist, OpenWorldSettings settings) {
            this.whitelist = whitelist;
            this.settings = settings;
        }
    }

    public String getServerToken() {
        // Refetches only when more than TOKEN_REFRESH_MILLIS have passed; since lastTokenTime
        // starts at 0 the first call always fetches. On IOException the time is not updated, so
        // the next call retries, and the old token, or null if none was ever fetched, is returned.
        if (System.currentTimeMillis() - this.lastTokenTime > TOKEN_REFRESH_MILLIS) {
            try {
                serverToken = authService.getStatus();
                lastTokenTime = System.currentTimeMillis();
            } catch (IOException e) {
                LOGGER.error("Failed to get dynamic server token", e);
            }
        }
        return serverToken;
    }

    public void startLocalOpenWorld() {
        // Uses fixed port 25565 and connectDefaults without starting the server, the refresh task
        // or notifications, yet still counts as active for the hooks.
        this.proxyConnector = new ProxyConnectionManager(this, 25565);
        this.proxyConnector.connectDefaults();
    }
}
