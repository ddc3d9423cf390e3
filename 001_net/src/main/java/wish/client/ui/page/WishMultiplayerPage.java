package wish.client.ui.page;

import it.unimi.dsi.fastutil.ints.IntConsumer;

import java.io.File;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import net.selvotro.feather.cv;
import net.selvotro.feather.ey;
import net.selvotro.feather.gom;
import net.selvotro.feather.gp;
import net.selvotro.feather.hdc;
import net.selvotro.feather.hh;
import net.selvotro.feather.no;
import net.selvotro.feather.ul;
import net.selvotro.feather.vg;
import net.selvotro.feather.wh;
import net.selvotro.feather.xvj;
import net.selvotro.feather.xx;
import net.selvotro.feather.yi;
import net.selvotro.feather.ys;
import net.selvotro.feather.ytr;
import net.minecraft.class_12239;
import net.minecraft.class_310;
import net.minecraft.class_412;
import net.minecraft.class_424;
import net.minecraft.class_437;
import net.minecraft.class_442;
import net.minecraft.class_639;
import net.minecraft.class_641;
import net.minecraft.class_642;
import net.minecraft.class_644;

import wish.client.ui.WishLoadingScreen;

public class WishMultiplayerPage extends xvj {

    private final class_437 screen;
    private final class_437 parentScreen;
    private final class_310 client;

    private final class_644 serverPinger = new class_644();

    private final List<ServerEntry> allServers = new ArrayList<>();
    private final List<ServerEntry> filteredServers = new ArrayList<>();
    private final Set<String> favoriteServers = new HashSet<>();
    /**
     * Favourites are stored one address per line. They are read back trimmed, and blank lines are
     * skipped.
     */
    private static final File FAV_FILE = new File(class_310.method_1551().field_1697, "wish_favorites.json");
    private static ys cachedItemTemplate = null;

    private class_641 serverListStorage = null;



    private no serverListPanel;
    private no noServersPanel;
    private vg searchInput;
    private hdc<hh> sortSelect;
    private ytr directBtn;
    private ytr refreshBtn;
    private ytr addServerBtn;

    private ytr backBtn;

    private ytr allTabBtn;
    private ytr favTabBtn;

    private cv onlineCount;


    private no serverModalOverlay;
    private no directModalOverlay;
    private no confirmModalOverlay;
    private boolean serverModalOpen = false;
    private boolean directModalOpen = false;
    private boolean confirmModalOpen = false;


    private cv esTitle;

    private vg serverNameInput;

    private vg serverAddressInput;
    private hdc<hh> resourcePackSelect;

    private class_642.class_643 resourceMode = class_642.class_643.field_3767;
    private ServerEntry editingServer = null;


    private cv dcTitle;

    private vg dcAddressInput;

    private cv cdTitle;
    private cv cdMessage;
    private ServerEntry deletingServer = null;


    private static final List<ServerEntry> STATIC_SERVERS_CACHE = new ArrayList<>();
    private static final Set<String> STATIC_FAVORITES_CACHE = Collections.synchronizedSet(new HashSet<>());
    private static final ExecutorService PING_EXECUTOR = Executors.newFixedThreadPool(4, r -> {
        Thread t = new Thread(r, "WishServerPinger");
        t.setDaemon(true);
        return t;
    });
    private volatile boolean disposed = false;
    private final List<ServerRowHolder> renderedHolders = new ArrayList<>();
    private ys cachedSkeletonTemplate;

    /** Keeps references to the widgets of one rendered row so live values can be patched in place. */
    private class ServerRowHolder {
        final yi row;
        final gom serverThumb;
        final cv nameText;
        final cv catText;
        final no metaSep;
        final cv ipText;
        final cv motdText;
        final cv playersText;
        final cv pingText;
        final ytr favBtn;
        final yi favIcon;
        ServerEntry boundEntry;

        ServerRowHolder(yi row, gom serverThumb, cv nameText, cv catText, no metaSep, cv ipText, cv motdText,
                cv playersText, cv pingText, ytr favBtn, yi favIcon, ServerEntry boundEntry) {
            this.row = row;
            this.serverThumb = serverThumb;
            this.nameText = nameText;
            this.catText = catText;
            this.metaSep = metaSep;
            this.ipText = ipText;
            this.motdText = motdText;
            this.playersText = playersText;
            this.pingText = pingText;
            this.favBtn = favBtn;
            this.favIcon = favIcon;
            this.boundEntry = boundEntry;
        }

        /**
         * Refreshes only the icon, favourite state, MOTD, players and ping. Name, IP and category
         * keep the values set when the row was built.
         */
        void updateLiveValues(ServerEntry e) {
            this.boundEntry = e;
            if (serverThumb != null) {
                serverThumb.bqy(e.iconUri);
            }
            if (favBtn != null) {
                boolean isFav = favoriteServers.contains(e.ip);
                if (isFav) {
                    favBtn.ecv().kj("active");
                } else {
                    favBtn.ecv().fn("active");
                }
                
                if (favIcon instanceof gom imgEl) {
                    imgEl.bqy(isFav ? "resource:/assets/wishclient/textures/gui/icon/shiftmenu/star_active.svg" : "resource:/assets/wishclient/textures/gui/icon/shiftmenu/star_5point.svg");
                } else if (favIcon instanceof cv textEl) {
                    cv textNode = textEl;
                    WishPageHelper.setGlyph(textNode, '\uF005');
                    if (isFav) textNode.ecv().kj("active");
                    else textNode.ecv().fn("active");
                }
            }
            if (motdText != null) {
                if (e.serverInfo != null && e.serverInfo.field_3757 != null) {
                    motdText.ky(hh.cd(e.serverInfo.field_3757));
                } else {
                    String currentMotd = (e.motd != null && !e.motd.trim().isEmpty()) ? e.motd : "A Minecraft Server";
                    motdText.ky(hh.kx(currentMotd));
                }
            }
            if (playersText != null) {
                playersText.ky(hh.kx(e.playerCount));
            }
            if (pingText != null) {
                // Ping encoding: 0 or more is a time in ms, -1 is offline, and any other negative
                // value means no answer yet. The same rule appears where rows are built.
                if (e.pingMs >= 0) {
                    pingText.ky(hh.kx(e.pingMs + " ms"));
                } else if (e.pingMs == -1) {
                    pingText.ky(hh.kx("Offline"));
                } else {
                    pingText.ky(hh.kx("Pinging..."));
                }
            }
        }
    }

    private boolean isLoading = true;


    private int sortMode = 0;


    private String currentSearch = "";


    private int selectedIndex = 0;


    private long lastClickTime = 0;


    private int activeFilterTab = 0;


    private volatile long lastScheduleTime = 0L;


    private final AtomicBoolean updateScheduled =
        new AtomicBoolean(false);

    private final AtomicBoolean hasPendingTrailingUpdate =
        new AtomicBoolean(false);

    public WishMultiplayerPage(class_437 screen, class_437 parentScreen) {
        super("Multiplayer");
        this.screen = screen;
        this.parentScreen = parentScreen;
        this.client = class_310.method_1551();

        ys template = ul.hv("wish:ui/menu/multiplayer.xml");
        wh tree = template.qs(this);
        bindHeaderAndControls(tree);

        synchronized (STATIC_FAVORITES_CACHE) {
            this.favoriteServers.addAll(STATIC_FAVORITES_CACHE);
        }

        // A cached list is shown at once and then replaced by the reload below. Without a cache
        // the page shows skeleton rows until the reload lands.
        synchronized (STATIC_SERVERS_CACHE) {
            if (!STATIC_SERVERS_CACHE.isEmpty()) {
                allServers.addAll(STATIC_SERVERS_CACHE);
                isLoading = false;
                applySortAndFilter();
            } else {
                updateServerListDisplay();
            }
        }

        loadServersAsync();
    }

    private void bindHeaderAndControls(wh tree) {
        try {
            cv mpTitleEl = tree.yp("mpTitle", cv.class);
            if (mpTitleEl != null) {
                mpTitleEl.ky(hh.kx("Multiplayer"));
            }
            cv mpSubEl = tree.yp("mpSubtitle", cv.class);
            if (mpSubEl != null) {
                mpSubEl.ky(hh.kx("Connect to your friends or join a server and play together."));
            }

            backBtn = tree.yp("backBtn", ytr.class);
            if (backBtn != null) {
                backBtn.cd(hh.kx("Back"));
                WishPageHelper.setupButtonIcon(backBtn, "backIcon", '\uF060', tree);
                backBtn.aq(() -> {
                    // Stops pending pings before leaving the page. A null parent, or a parent of
                    // the listed types, is replaced by a new ey screen.
                    cleanup();
                    if (parentScreen == null || parentScreen instanceof class_442 || parentScreen instanceof WishLoadingScreen || parentScreen instanceof class_424) {
                        client.method_1507(new ey());
                    } else {
                        client.method_1507(parentScreen);
                    }
                });
            }

            try {
                cv searchIconEl = tree.yp("searchIcon", cv.class);
                if (searchIconEl != null) {
                    WishPageHelper.setGlyph(searchIconEl, '\uF002');
                }
            } catch (Throwable e) {
            }

            searchInput = tree.yp("searchInput", vg.class);
            if (searchInput != null) {
                try {
                    String cleanPlaceholder = "Search servers...";
                    searchInput.ky(vg.cpn, hh.kx(cleanPlaceholder));
                } catch (Throwable e) {
                }
                try {
                    searchInput.rqi().subscribe(event -> {
                        String raw = WishPageHelper.getInputValue(searchInput);
                        String cleaned = raw != null ? raw.trim().toLowerCase() : "";
                        // Refilters only when the normalised text actually changes.
                        if (!cleaned.equals(currentSearch)) {
                            currentSearch = cleaned;
                            applySortAndFilter();
                        }
                    });
                } catch (Throwable e) {
                }
            }

            sortSelect = tree.yp("sortSelect", hdc.class);
            if (sortSelect != null) {
                List<hh> options = Arrays.asList(
                    hh.kx("Sort: Featured"),
                    hh.kx("Sort: Ping (Lowest)"),
                    hh.kx("Sort: Name (A-Z)")
                );
                sortSelect.pk(options);
                sortSelect.qa(320f);
                sortSelect.gy(sortMode);

                try {
                        for (cv textNode : sortSelect.yp(cv.class)) {
                            if (textNode.ecv() != null && textNode.ecv().wh("select-arrow-icon")) {
                                WishPageHelper.setSelectArrow(textNode);
                            }
                        }
                } catch (Throwable e) {
                }

                sortSelect.el((IntConsumer) index -> {
                    sortMode = index;
                    applySortAndFilter();
                });
            }

            directBtn = tree.yp("directBtn", ytr.class);
            if (directBtn != null) {
                directBtn.cd(hh.kx("Direct"));
                WishPageHelper.setupButtonIcon(directBtn, "directIcon", '\uF0AC', tree);
                directBtn.aq(this::openDirectConnect);
            }

            refreshBtn = tree.yp("refreshBtn", ytr.class);
            if (refreshBtn != null) {
                refreshBtn.cd(hh.kx("Refresh"));
                WishPageHelper.setupButtonIcon(refreshBtn, "refreshIcon", '\uF021', tree);
                refreshBtn.aq(this::loadServers);
            }

            addServerBtn = tree.yp("addServerBtn", ytr.class);
            if (addServerBtn != null) {
                addServerBtn.cd(hh.kx("Add Server"));
                WishPageHelper.setupButtonIcon(addServerBtn, "addServerIcon", '+', tree);
                addServerBtn.aq(this::openAddServer);
            }

            allTabBtn = tree.yp("allTabBtn", ytr.class);
            if (allTabBtn != null) {
                allTabBtn.cd(hh.kx("All Servers"));
                allTabBtn.aq(() -> {
                    activeFilterTab = 0;
                    if (allTabBtn != null) allTabBtn.ecv().kj("active");
                    if (favTabBtn != null) favTabBtn.ecv().fn("active");
                    applySortAndFilter();
                });
            }

            favTabBtn = tree.yp("favTabBtn", ytr.class);
            if (favTabBtn != null) {
                favTabBtn.cd(hh.kx("★ Favorites"));
                favTabBtn.aq(() -> {
                    // Clicking Favorites again switches back to all servers. The All button always
                    // selects tab 0.
                    activeFilterTab = (activeFilterTab == 1) ? 0 : 1;
                    if (activeFilterTab == 1) {
                        favTabBtn.ecv().kj("active");
                        if (allTabBtn != null) allTabBtn.ecv().fn("active");
                    } else {
                        favTabBtn.ecv().fn("active");
                        if (allTabBtn != null) allTabBtn.ecv().kj("active");
                    }
                    applySortAndFilter();
                });
            }

            serverListPanel = tree.yp("serverList", no.class);
            noServersPanel = tree.yp("noServers", no.class);
            if (noServersPanel != null) {
                noServersPanel.ba(false);
            }

            serverModalOverlay = findElement(tree, "serverModalOverlay", no.class);
            if (serverModalOverlay != null) serverModalOverlay.ba(false);

            no serverModalScrim = findElement(tree, "serverModalScrim", no.class);
            bindClickable(serverModalScrim, this::closeModal);

            no cancelBtn = findElement(tree, "cancelBtn", no.class);
            bindClickable(cancelBtn, this::closeModal);

            no doneBtn = findElement(tree, "doneBtn", no.class);
            bindClickable(doneBtn, this::saveServer);

            esTitle = findElement(tree, "esTitle", cv.class);

            setLabel(tree, "lblServerName", "Server Name");
            setLabel(tree, "lblServerAddress", "Server Address");

            setLabel(tree, "doneLabel", "Done");

            setLabel(tree, "cancelIcon", "✕");
            setLabel(tree, "cancelLabel", "Cancel");

            serverNameInput = findElement(tree, "serverNameInput", vg.class);

            serverAddressInput = findElement(tree, "serverAddressInput", vg.class);

            resourcePackSelect = findElement(tree, "resourcePackSelect", hdc.class);
            if (resourcePackSelect != null) {
                List<hh> options = Arrays.asList(
                    hh.kx("Server Resource Packs: Prompt"),
                    hh.kx("Server Resource Packs: Enabled"),
                    hh.kx("Server Resource Packs: Disabled")
                );
                resourcePackSelect.pk(options);
                resourcePackSelect.qa(320f);
                try {
                        for (cv textNode : resourcePackSelect.yp(cv.class)) {
                            if (textNode.ecv() != null && textNode.ecv().wh("select-arrow-icon")) {
                                WishPageHelper.setGlyph(textNode, '\uF078');
                            }
                        }
                } catch (Throwable e) {
                }
                // Index order must match the option list above and the reverse mapping in
                // openServerOptions: 0 is field_3767, 1 is field_3768, 2 is field_3764.
                resourcePackSelect.el((IntConsumer) index -> {
                    resourceMode = index == 1 ? class_642.class_643.field_3768
                        : index == 2 ? class_642.class_643.field_3764
                        : class_642.class_643.field_3767;
                });
            }

            directModalOverlay = findElement(tree, "directModalOverlay", no.class);
            if (directModalOverlay != null) directModalOverlay.ba(false);

            no directModalScrim = findElement(tree, "directModalScrim", no.class);
            bindClickable(directModalScrim, this::closeModal);

            no dcCancelBtn = findElement(tree, "dcCancelBtn", no.class);
            bindClickable(dcCancelBtn, this::closeModal);

            no dcJoinBtn = findElement(tree, "dcJoinBtn", no.class);
            bindClickable(dcJoinBtn, this::joinDirectConnect);

            dcTitle = findElement(tree, "dcTitle", cv.class);
            if (dcTitle != null) dcTitle.ky(hh.kx("Direct Connection"));

            setLabel(tree, "lblDcAddress", "Server Address");

            setLabel(tree, "dcJoinLabel", "Join Server");

            setLabel(tree, "dcCancelIcon", "✕");
            setLabel(tree, "dcCancelLabel", "Cancel");

            dcAddressInput = findElement(tree, "dcAddressInput", vg.class);

            confirmModalOverlay = findElement(tree, "confirmModalOverlay", no.class);
            if (confirmModalOverlay != null) confirmModalOverlay.ba(false);

            no confirmModalScrim = findElement(tree, "confirmModalScrim", no.class);
            bindClickable(confirmModalScrim, this::closeModal);

            no cdCancelBtn = findElement(tree, "cdCancelBtn", no.class);
            bindClickable(cdCancelBtn, this::closeModal);

            no cdConfirmBtn = findElement(tree, "cdConfirmBtn", no.class);
            bindClickable(cdConfirmBtn, this::confirmDeleteServer);

            cdTitle = findElement(tree, "cdTitle", cv.class);
            if (cdTitle != null) cdTitle.ky(hh.kx("Delete Server"));

            cdMessage = findElement(tree, "cdMessage", cv.class);

            setLabel(tree, "cdConfirmLabel", "Delete");

            setLabel(tree, "cdCancelIcon", "✕");
            setLabel(tree, "cdCancelLabel", "Cancel");

        } catch (Throwable e) {
            System.err.println("[WishMultiplayerPage] Error binding controls: " + e.getMessage());
            e.printStackTrace();
        }
    }


    private void loadFavorites() {
        favoriteServers.clear();
        try {
            if (FAV_FILE.exists()) {
                List<String> lines = Files.readAllLines(FAV_FILE.toPath(), StandardCharsets.UTF_8);
                for (String line : lines) {
                    String trimmed = line.trim();
                    if (!trimmed.isEmpty()) favoriteServers.add(trimmed);
                }
            }
        } catch (Throwable e) {}
    }

    private void saveFavorites() {
        // The set is copied before the async write, so later toggles cannot change the list while
        // it is being written.
        final List<String> list = new ArrayList<>(favoriteServers);
        CompletableFuture.runAsync(() -> {
            try {
                Files.write(FAV_FILE.toPath(), list, StandardCharsets.UTF_8);
            } catch (Throwable e) {}
        });
    }

    /**
     * Favourites are keyed by the exact ip string. The list is re-sorted because the featured sort
     * puts favourites first.
     */
    private synchronized void toggleFavorite(ServerEntry e) {
        if (e == null || e.ip == null) return;
        if (favoriteServers.contains(e.ip)) {
            favoriteServers.remove(e.ip);
        } else {
            favoriteServers.add(e.ip);
        }
        saveFavorites();
        applySortAndFilter();
    }

    /** Throttles list refreshes to one per 150 ms, with a trailing refresh for calls inside the window. */
    public void scheduleUpdate() {
        long now = System.currentTimeMillis();
        long elapsed = now - lastScheduleTime;
        if (elapsed < 150) {

            if (hasPendingTrailingUpdate.compareAndSet(false, true)) {
                CompletableFuture
                    .delayedExecutor(Math.max(10, 150 - elapsed), TimeUnit.MILLISECONDS)
                    .execute(() -> {
                        hasPendingTrailingUpdate.set(false);
                        client.execute(this::updateServerListDisplay);
                    });
            }
            return;
        }
        // Only leading refreshes move the window. The trailing refresh does not, so a burst yields
        // at most one leading and one trailing update.
        lastScheduleTime = now;
        // Coalesces leading refreshes already queued on the client thread but not yet run.
        if (updateScheduled.compareAndSet(false, true)) {
            client.execute(() -> {
                updateScheduled.set(false);
                updateServerListDisplay();
            });
        }
    }




    public static void preloadAsync(class_310 client) {
        CompletableFuture.runAsync(() -> {
            try {
                ul.hv("wish:ui/menu/multiplayer.xml");
                ul.hv("wish:ui/menu/multiplayer-item.xml");
            } catch (Throwable t) {}
            try {
                if (FAV_FILE.exists()) {
                    List<String> lines = Files.readAllLines(FAV_FILE.toPath(), StandardCharsets.UTF_8);
                    synchronized (STATIC_FAVORITES_CACHE) {
                        STATIC_FAVORITES_CACHE.clear();
                        for (String line : lines) {
                            String trimmed = line.trim();
                            if (!trimmed.isEmpty()) STATIC_FAVORITES_CACHE.add(trimmed);
                        }
                    }
                }
            } catch (Throwable t) {}
            try {
                if (client == null) return;
                class_641 storage = new class_641(client);
                storage.method_2981();
                List<ServerEntry> temp = new ArrayList<>();
                int count = storage.method_2984();
                for (int i = 0; i < count; i++) {
                    class_642 info = storage.method_2982(i);
                    if (info != null) {
                        temp.add(new ServerEntry(info));
                    }
                }
                synchronized (STATIC_SERVERS_CACHE) {
                    // Fills the cache only when it is still empty, so a list already stored by
                    // loadServersAsync is not overwritten by this preload.
                    if (STATIC_SERVERS_CACHE.isEmpty() && !temp.isEmpty()) {
                        STATIC_SERVERS_CACHE.addAll(temp);
                    }
                }
            } catch (Throwable t) {}
        });
    }

    public void loadServers() {
        loadServersAsync();
    }

    private void loadServersAsync() {

        CompletableFuture.runAsync(() -> {
            try {
                loadFavorites();
                synchronized (STATIC_FAVORITES_CACHE) {
                    STATIC_FAVORITES_CACHE.clear();
                    STATIC_FAVORITES_CACHE.addAll(favoriteServers);
                }
                // serverListStorage is created only here. Until the first load reaches this point,
                // saveServer and confirmDeleteServer skip the storage.
                if (serverListStorage == null) {
                    serverListStorage = new class_641(client);
                }
                serverListStorage.method_2981();

                List<ServerEntry> temp = new ArrayList<>();
                int count = serverListStorage.method_2984();
                boolean needsSave = false;
                for (int i = 0; i < count; i++) {
                    class_642 info = serverListStorage.method_2982(i);
                    if (info != null) {
                        ServerEntry entry = new ServerEntry(info);

                        if (info.field_3752 != null && !info.field_3752.equals(entry.name)) {
                            info.field_3752 = entry.name;
                            needsSave = true;
                        }
                        temp.add(entry);
                    }
                }
                if (needsSave) {
                    try {
                        serverListStorage.method_2987();
                    } catch (Throwable e) {
                    }
                }
                // Checked before queueing and again on the client thread, because cleanup() can
                // run between the two.
                if (disposed) return;

                // allServers and the static cache are replaced only on the client thread. The
                // static cache lets the next page show this list immediately.
                client.execute(() -> {
                    if (disposed) return;
                    synchronized (allServers) {
                        allServers.clear();
                        allServers.addAll(temp);

                        synchronized (STATIC_SERVERS_CACHE) {
                            STATIC_SERVERS_CACHE.clear();
                            STATIC_SERVERS_CACHE.addAll(temp);
                        }

                        isLoading = false;
                        applySortAndFilter();
                    }

                    pingAllServers();
                });
            } catch (Throwable e) {
                System.err.println("[WishMultiplayerPage] Error loading servers: " + e.getMessage());
                e.printStackTrace();
                // On failure the list is emptied and loading ends, so the page shows the empty
                // panel rather than skeletons forever.
                client.execute(() -> {
                    if (disposed) return;
                    synchronized (allServers) {
                        allServers.clear();
                        isLoading = false;
                        applySortAndFilter();
                    }
                });
            }
        });
    }

    private void pingAllServers() {
        List<ServerEntry> currentServers;
        // Snapshot under the lock, so later reloads cannot change the list being iterated.
        synchronized (allServers) {
            currentServers = new ArrayList<>(allServers);
        }

        // Computed once for the whole batch.
        final class_12239 pingLevel = class_12239.method_75867(this.client.field_1690.method_1639());

        for (ServerEntry entry : currentServers) {
            if (entry.serverInfo == null) continue;

            // Each ping runs on the four-thread pool. The threads are daemons, so pending pings do
            // not keep the JVM alive.
            PING_EXECUTOR.execute(() -> {
                if (disposed) return;
                // Resolve the host off the client thread before the ping is started
                try {
                    String host = entry.ip != null ? entry.ip.trim() : "";
                    if (!host.isEmpty()) {

                        String ipNoPort = host;
                        int colon = ipNoPort.indexOf(':');
                        // Drops a port suffix before the lookup, for example "host:25565" becomes
                        // "host". A colon at index 0 is left as is.
                        if (colon > 0) ipNoPort = ipNoPort.substring(0, colon);
                        InetAddress.getByName(ipNoPort);
                    }
                } catch (Throwable t) {
                }

                if (disposed) return;

                // The ping itself is started on the client thread. Both callbacks copy the result
                // into the entry and throttle the list refresh.
                client.execute(() -> {
                    if (disposed) return;
                    try {
                        serverPinger.method_3003(
                            entry.serverInfo,
                            () -> {
                                entry.updateFromInfo();
                                scheduleUpdate();
                            },
                            () -> {
                                entry.updateFromInfo();
                                scheduleUpdate();
                            },
                            pingLevel
                        );
                    } catch (Throwable t) {
                        // A ping that fails to start is shown as offline (-1).
                        entry.serverInfo.field_3758 = -1;
                        entry.updateFromInfo();
                    }
                });
            });
        }
    }


    public void tick() {
        try {
            serverPinger.method_3000();
        } catch (Throwable t) {
        }
    }

    public void cleanup() {
        // Every async callback checks this flag, so results that arrive after leaving the page are
        // dropped.
        disposed = true;
        try {
            serverPinger.method_3004();
        } catch (Throwable t) {
        }
    }


    private void applySortAndFilter() {
        filteredServers.clear();

        for (ServerEntry e : allServers) {
            // Tab 1 shows favourites only. Any other value shows everything.
            if (activeFilterTab == 1 && !favoriteServers.contains(e.ip)) continue;

            // currentSearch is already trimmed and lower-cased by the search listener, so only the
            // fields are lower-cased here.
            if (!currentSearch.isEmpty()) {
                if (!e.name.toLowerCase().contains(currentSearch) &&
                    !e.ip.toLowerCase().contains(currentSearch) &&
                    !e.motd.toLowerCase().contains(currentSearch)) {
                    continue;
                }
            }
            filteredServers.add(e);
        }

        if (sortMode == 0) {
            // Favourites come first, then verified entries. List.sort is stable, so ties keep the
            // storage order.
            filteredServers.sort((first, second) -> {
                boolean favFirst = favoriteServers.contains(first.ip);
                boolean favSecond = favoriteServers.contains(second.ip);
                if (favFirst != favSecond) return Boolean.compare(favSecond, favFirst);
                return Boolean.compare(second.verified, first.verified);
            });
        } else if (sortMode == 1) {
            // A negative ping (offline or still pinging) sorts as 9999 ms, after every answered
            // server.
            filteredServers.sort(Comparator.comparingInt(entry -> entry.pingMs >= 0 ? entry.pingMs : 9999));
        } else if (sortMode == 2) {
            filteredServers.sort((first, second) -> first.name.compareToIgnoreCase(second.name));
        }

        updateServerListDisplay();
    }

    private void updateServerListDisplay() {
        if (serverListPanel == null) return;

        // renderedHolders is cleared so the next non-empty list rebuilds rather than patches.
        if (filteredServers.isEmpty()) {
            renderedHolders.clear();
            serverListPanel.cfy();

            if (isLoading) {
                if (noServersPanel != null) {
                    noServersPanel.ba(false);
                }

                if (cachedSkeletonTemplate == null) {
                    cachedSkeletonTemplate = ul.hv("wish:ui/menu/multiplayer-skeleton-item.xml");
                }
                // Four placeholder rows are shown while the first load is pending. No "no servers"
                // panel appears during this time.
                for (int i = 0; i < 4; i++) {
                    try {
                        wh skelTree = cachedSkeletonTemplate.fxf();
                        serverListPanel.ew(skelTree.aei());
                    } catch (Throwable t) {}
                }
                return;
            }

            if (noServersPanel != null) {
                noServersPanel.ba(true);
            }
            return;
        }

        if (noServersPanel != null) noServersPanel.ba(false);

        // Same entries in the same order: patch the existing rows instead of rebuilding them
        if (renderedHolders.size() == filteredServers.size()) {
            boolean canPatch = true;
            for (int i = 0; i < filteredServers.size(); i++) {
                if (renderedHolders.get(i).boundEntry != filteredServers.get(i)) {
                    canPatch = false;
                    break;
                }
            }
            if (canPatch) {
                for (int i = 0; i < filteredServers.size(); i++) {
                    renderedHolders.get(i).updateLiveValues(filteredServers.get(i));
                }
                return;
            }
        }

        serverListPanel.cfy();
        renderedHolders.clear();

        // The item template is static and shared by all pages. The skeleton template is cached per
        // page.
        if (cachedItemTemplate == null) {
            cachedItemTemplate = ul.hv("wish:ui/menu/multiplayer-item.xml");
        }

        for (int i = 0; i < filteredServers.size(); i++) {
            final int idx = i;
            final ServerEntry entry = filteredServers.get(i);

            try {
                wh itemTree = cachedItemTemplate.fxf();
                yi row = itemTree.aei();

                if (idx == selectedIndex) {
                    row.ecv().kj("selected");
                }

                gom serverThumb = itemTree.yp("serverThumb", gom.class);
                if (serverThumb != null) {
                    serverThumb.bqy(entry.iconUri);
                }

                cv nameText = itemTree.yp("serverName", cv.class);
                if (nameText != null) {
                    nameText.ky(hh.kx(entry.name));
                }

                no verifiedBadge = itemTree.yp("verifiedBadge", no.class);
                if (verifiedBadge != null) {
                    verifiedBadge.ba(entry.verified);
                    cv verifiedIcon = itemTree.yp("verifiedIcon", cv.class);
                    if (verifiedIcon != null) {
                        WishPageHelper.setGlyph(verifiedIcon, '\uF00C');
                    }
                }

                cv catText = itemTree.yp("serverCategory", cv.class);
                no metaSep = itemTree.yp("metaSep", no.class);
                boolean hasCat = entry.category != null && !entry.category.trim().isEmpty();

                if (catText != null) {
                    catText.ba(hasCat);
                    if (hasCat) {
                        catText.ky(hh.kx(entry.category));
                    }
                }
                if (metaSep != null) {
                    metaSep.ba(hasCat);
                }

                cv ipText = itemTree.yp("serverIp", cv.class);
                if (ipText != null) {
                    ipText.ky(hh.kx(entry.ip));
                }

                cv motdText = itemTree.yp("serverMotd", cv.class);
                if (motdText != null) {
                    if (entry.serverInfo != null && entry.serverInfo.field_3757 != null) {
                        motdText.ky(hh.cd(entry.serverInfo.field_3757));
                    } else {
                        String currentMotd = (entry.motd != null && !entry.motd.trim().isEmpty()) ? entry.motd : "A Minecraft Server";
                        motdText.ky(hh.kx(currentMotd));
                    }
                }

                ytr favBtn = itemTree.yp("favBtn", ytr.class);
                yi favIcon = itemTree.hh("favIcon");
                if (favBtn != null) {
                    boolean isFav = favoriteServers.contains(entry.ip);
                    if (favIcon instanceof gom imgEl) {
                        imgEl.bqy(isFav ? "resource:/assets/wishclient/textures/gui/icon/shiftmenu/star_active.svg" : "resource:/assets/wishclient/textures/gui/icon/shiftmenu/star_5point.svg");
                        if (favBtn.ltd() != null) {
                            favBtn.ltd().ba(true);
                        }
                    } else if (favIcon instanceof cv) {
                        WishPageHelper.setupButtonIcon(favBtn, "favIcon", '\uF005', itemTree);
                    }

                    if (isFav) {
                        favBtn.ecv().kj("active");
                    } else {
                        favBtn.ecv().fn("active");
                    }
                    favBtn.aq(() -> toggleFavorite(entry));
                }

                cv playerIconEl = itemTree.yp("playerIcon", cv.class);
                if (playerIconEl != null) {
                    WishPageHelper.setGlyph(playerIconEl, '\uF500');
                }

                cv playersText = itemTree.yp("playerCount", cv.class);
                if (playersText != null) {
                    playersText.ky(hh.kx(entry.playerCount));
                }

                cv pingIconEl = itemTree.yp("pingIcon", cv.class);
                if (pingIconEl != null) {
                    WishPageHelper.setGlyph(pingIconEl, '\uF012');
                }

                cv pingText = itemTree.yp("pingMs", cv.class);
                if (pingText != null) {
                    if (entry.pingMs >= 0) {
                        pingText.ky(hh.kx(entry.pingMs + " ms"));
                    } else if (entry.pingMs == -1) {
                        pingText.ky(hh.kx("Offline"));
                    } else {
                        pingText.ky(hh.kx("Pinging..."));
                    }
                }

                // The holder is registered before the click handlers, so row clicks can find it by
                // index.
                renderedHolders.add(new ServerRowHolder(row, serverThumb, nameText, catText, metaSep, ipText, motdText, playersText, pingText, favBtn, favIcon, entry));

                ytr joinBtn = itemTree.yp("joinBtn", ytr.class);
                if (joinBtn != null) {
                    joinBtn.cd(hh.kx("Join"));
                    WishPageHelper.setupButtonIcon(joinBtn, "playIcon", '\uF04B', itemTree);
                    joinBtn.aq(() -> connectToServer(entry));
                }

                ytr optionsBtn = itemTree.yp("optionsBtn", ytr.class);
                if (optionsBtn != null) {
                    WishPageHelper.setupButtonIcon(optionsBtn, "moreIcon", '\uF044', itemTree);
                    optionsBtn.aq(() -> openServerOptions(entry));
                }

                ytr deleteBtn = itemTree.yp("deleteBtn", ytr.class);
                if (deleteBtn != null) {
                    WishPageHelper.setupButtonIcon(deleteBtn, "deleteIcon", '\uF1F8', itemTree);
                    deleteBtn.aq(() -> deleteServer(entry));
                }

                if (row instanceof gp ie) {
                    ie.tk(true);
                    ie.rjo().subscribe(event -> {
                        xx pointerEvent = (xx) event;
                        if (pointerEvent.gkf()) return;
                        if (pointerEvent.otf() && pointerEvent.hkb()) {
                            long now = System.currentTimeMillis();
                            // A second click on the selected row within 400 ms joins the server
                            if (selectedIndex == idx && now - lastClickTime < 400) {

                                connectToServer(entry);
                                // Resetting the timestamp stops a third quick click from joining
                                // again.
                                lastClickTime = 0;
                            } else {
                                lastClickTime = now;
                                if (selectedIndex != idx) {
                                    int oldIdx = selectedIndex;
                                    selectedIndex = idx;

                                    // The range checks cover a selection left over from a longer
                                    // list.
                                    if (oldIdx >= 0 && oldIdx < renderedHolders.size()) {
                                        renderedHolders.get(oldIdx).row.ecv().fn("selected");
                                    }
                                    if (selectedIndex >= 0 && selectedIndex < renderedHolders.size()) {
                                        renderedHolders.get(selectedIndex).row.ecv().kj("selected");
                                    }
                                }
                            }
                        }
                    });
                }

                serverListPanel.ew(row);
            } catch (Throwable e) {
                System.err.println("[WishMultiplayerPage] Error creating server row " + i + ": " + e.getMessage());
            }
        }
    }



    private void connectToServer(ServerEntry entry) {
        if (entry == null) return;
        System.out.println("[WishMultiplayerPage] Connecting to server: " + entry.ip);

        WishLoadingScreen.markDisconnecting(false);
        WishLoadingScreen.setTargetServer(entry.name, entry.ip);
        // Stops pending pings and list updates before the connection starts.
        cleanup();
        try {
            class_642 info = entry.serverInfo;
            // Falls back to a new entry built from the shown name and address when none is
            // attached.
            if (info == null) {
                info = new class_642(entry.name, entry.ip, class_642.class_8678.field_45609);
            }
            final class_642 finalInfo = info;

            this.client.execute(() -> {

                // When field_1687 is set, method_18096 runs first. Its failure does not stop the
                // connection attempt.
                if (this.client.field_1687 != null) {
                    try {
                        this.client.method_18096(this.screen, false, false);
                    } catch (Throwable t) {}
                }
                class_412.method_36877(this.screen, this.client, class_639.method_2950(finalInfo.field_3761), finalInfo, false, null);
            });
        } catch (Throwable e) {
            System.err.println("[WishMultiplayerPage] Error connecting to server: " + e.getMessage());
            e.printStackTrace();
        }
    }




    public boolean isModalOpen() {
        return serverModalOpen || directModalOpen || confirmModalOpen;
    }

    public void closeModal() {
        serverModalOpen = false;
        directModalOpen = false;
        confirmModalOpen = false;
        editingServer = null;
        deletingServer = null;
        if (serverModalOverlay != null) serverModalOverlay.ba(false);
        if (directModalOverlay != null) directModalOverlay.ba(false);
        if (confirmModalOverlay != null) confirmModalOverlay.ba(false);
    }

    public void openAddServer() {
        editingServer = null;
        resourceMode = class_642.class_643.field_3767;
        if (esTitle != null) esTitle.ky(hh.kx("Add Server Info"));

        if (serverNameInput != null) {
            serverNameInput.fx("Minecraft Server");

            serverNameInput.ky(hh.kx("Minecraft Server"));
        }
        if (serverAddressInput != null) {
            serverAddressInput.fx("");
            serverAddressInput.ky(hh.kx(""));
        }
        if (resourcePackSelect != null) resourcePackSelect.gy(0);

        serverModalOpen = true;
        if (serverModalOverlay != null) serverModalOverlay.ba(true);
    }

    private void openServerOptions(ServerEntry entry) {
        if (entry == null) return;
        editingServer = entry;
        resourceMode = (entry.serverInfo != null && entry.serverInfo.method_2990() != null)
            ? entry.serverInfo.method_2990()
            : class_642.class_643.field_3767;

        if (esTitle != null) esTitle.ky(hh.kx("Edit Server Info"));
        if (serverNameInput != null) {
            String val = (entry.name != null && !entry.name.isEmpty()) ? entry.name : "Minecraft Server";
            serverNameInput.fx(val);

            serverNameInput.ky(hh.kx(val));
        }
        if (serverAddressInput != null) {
            String addr = entry.ip != null ? entry.ip : "";
            serverAddressInput.fx(addr);

            serverAddressInput.ky(hh.kx(addr));
        }
        // Reverse of the mapping in the resource-pack listener. Any other mode shows as index 0.
        if (resourcePackSelect != null) {
            int idx = 0;
            if (resourceMode == class_642.class_643.field_3768) idx = 1;
            else if (resourceMode == class_642.class_643.field_3764) idx = 2;
            resourcePackSelect.gy(idx);
        }

        serverModalOpen = true;
        if (serverModalOverlay != null) serverModalOverlay.ba(true);
    }

    private void saveServer() {
        try {
            String name = WishPageHelper.cleanRawValue(serverNameInput != null ? WishPageHelper.getInputValue(serverNameInput) : "");
            // An empty name falls back to the default, but an empty address is saved as is.
            if (name.isEmpty()) name = "Minecraft Server";
            String rawAddr = serverAddressInput != null ? WishPageHelper.getInputValue(serverAddressInput) : "";
            String addr = WishPageHelper.cleanRawValue(rawAddr != null ? rawAddr : "");

            // Edit mode depends on editingServer, which closeModal clears. A save after any close
            // therefore adds a new server.
            if (editingServer != null && editingServer.serverInfo != null) {
                editingServer.serverInfo.field_3752 = name;
                editingServer.serverInfo.field_3761 = addr;
                editingServer.serverInfo.method_2995(resourceMode);

                editingServer.name = name;
                editingServer.ip = addr;

                if (serverListStorage != null) {
                    for (int i = 0; i < serverListStorage.method_2984(); i++) {
                        class_642 current = serverListStorage.method_2982(i);
                        // Matches the storage entry by identity or, failing that, by
                        // case-insensitive address. Only the first match is changed.
                        if (current == editingServer.serverInfo || (current.field_3761 != null && current.field_3761.equalsIgnoreCase(addr))) {
                            current.field_3752 = name;
                            current.field_3761 = addr;
                            current.method_2995(resourceMode);
                            break;
                        }
                    }
                    serverListStorage.method_2987();
                }
            } else {
                class_642 info = new class_642(name, addr, class_642.class_8678.field_45609);
                info.method_2995(resourceMode);
                if (serverListStorage != null) {
                    serverListStorage.method_2988(info, false);
                    serverListStorage.method_2987();
                }
            }
        } catch (Throwable e) {
            System.err.println("[WishMultiplayerPage] Error saving server: " + e.getMessage());
        } finally {
            closeModal();
            loadServers();
        }
    }


    public void openDirectConnect() {
        if (dcAddressInput != null) {
            dcAddressInput.fx("");

            dcAddressInput.ky(hh.kx(""));
        }
        directModalOpen = true;
        if (directModalOverlay != null) directModalOverlay.ba(true);
    }

    private void joinDirectConnect() {
        String raw = dcAddressInput != null ? WishPageHelper.getInputValue(dcAddressInput) : "";
        String addr = WishPageHelper.cleanRawValue(raw != null ? raw.trim() : "");
        // An empty address keeps the modal open and does nothing.
        if (addr.isEmpty()) return;

        closeModal();

        final String finalAddr = addr;
        final class_642 serverInfo = new class_642("Direct Server", finalAddr, class_642.class_8678.field_45609);

        WishLoadingScreen.markDisconnecting(false);
        WishLoadingScreen.setTargetServer(serverInfo.field_3752, finalAddr);

        cleanup();

        this.client.execute(() -> {

            if (this.client.field_1687 != null) {
                try {
                    this.client.method_18096(this.screen, false, false);
                } catch (Throwable t) {}
            }
            class_412.method_36877(this.screen, this.client, class_639.method_2950(finalAddr), serverInfo, false, null);
        });
    }


    private void deleteServer(ServerEntry entry) {
        if (entry == null) return;
        this.deletingServer = entry;
        if (cdMessage != null) {
            cdMessage.ky(hh.kx("Are you sure you want to remove '" + entry.name + "'?"));
        }
        confirmModalOpen = true;
        if (confirmModalOverlay != null) confirmModalOverlay.ba(true);
    }

    private void confirmDeleteServer() {
        try {
            // Does nothing until serverListStorage exists. The modal still closes and the list
            // reloads.
            if (deletingServer != null && deletingServer.serverInfo != null && serverListStorage != null) {
                serverListStorage.method_2983(deletingServer.serverInfo);
                serverListStorage.method_2987();
            }
        } catch (Throwable e) {
            System.err.println("[WishMultiplayerPage] Error deleting server: " + e.getMessage());
        } finally {
            closeModal();
            loadServers();
        }
    }

        public void testOpenDirectConnect() { openDirectConnect(); }
    public void testOpenEditServer() {

        if (!filteredServers.isEmpty()) {
            openServerOptions(filteredServers.get(0));
        } else if (!allServers.isEmpty()) {
            openServerOptions(allServers.get(0));
        } else {
            openAddServer();
        }
    }
    public void testOpenDeleteModal() {
        if (!filteredServers.isEmpty()) {
            deleteServer(filteredServers.get(0));
        } else if (!allServers.isEmpty()) {
            deleteServer(allServers.get(0));
        }
    }

    private void setLabel(wh tree, String id, String text) {
        try {
            yi node = tree.hh(id);
            if (node instanceof cv tl) {
                tl.ky(hh.kx(text));
            }
        } catch (Throwable t) {
        }
    }

    /**
     * Does nothing when the element is absent. The action runs only when otf() and hkb() hold, and
     * not when gkf() holds.
     */
    private void bindClickable(no box, Runnable action) {
        if (box == null) return;
        box.tk(true);
        box.rjo().subscribe(event -> {
            xx pointerEvent = (xx) event;
            if (pointerEvent.gkf()) return;
            if (pointerEvent.otf() && pointerEvent.hkb()) {
                action.run();
            }
        });
    }



    public void toggleSortDropdown() {
        if (sortSelect != null) sortSelect.htj();
    }

    public ytr getBackBtn() { return backBtn; }
    public hdc<hh> getSortSelect() { return sortSelect; }
    public ytr getDirectBtn() { return directBtn; }
    public ytr getRefreshBtn() { return refreshBtn; }
    public ytr getAddServerBtn() { return addServerBtn; }
    public int getSortMode() { return sortMode; }

    /**
     * Returns null when the id is missing or the node has another type, so callers must
     * null-check.
     */
    private static <T extends yi> T findElement(wh tree, String id, Class<T> type) {
        if (tree == null || id == null) return null;
        try {
            yi node = tree.hh(id);
            if (node != null && type.isInstance(node)) {
                return type.cast(node);
            }
        } catch (Throwable t) {
        }
        return null;
    }



    public static class ServerEntry {
        public final class_642 serverInfo;
        public String name;
        public String ip;
        public String category;
        public String motd;
        public String playerCount;
        public int pingMs;
        public boolean verified;
        public String iconUri = "resource:/assets/wishclient/textures/gui/icon/homepageicons/server.svg";

        /** Returns the version text, or an empty string when it names a proxy rather than a server version. */
        private static String cleanServerVersion(String v) {
            if (v == null) return "";
            String clean = v.trim();
            String lower = clean.toLowerCase();
            if (lower.contains("velocity") || lower.contains("bungee") || lower.contains("waterfall") ||
                lower.contains("proxy") || lower.contains("ctd") || lower.contains("gate") || lower.contains("flamecord")) {
                return "";
            }
            return clean;
        }

        public ServerEntry(class_642 info) {
            this.serverInfo = info;
            String srvName = (info.field_3752 != null && !info.field_3752.trim().isEmpty()) ? info.field_3752 : "Minecraft Server";
            this.name = WishPageHelper.cleanRawValue(srvName);
            if (this.name.isEmpty()) this.name = "Minecraft Server";
            // The cleaned name is written back into serverInfo, so a later save stores it.
            if (!this.name.equals(info.field_3752)) {
                info.field_3752 = this.name;
            }
            this.ip = WishPageHelper.cleanRawValue(info.field_3761 != null ? info.field_3761 : "");

            String cleanVersion = "";
            if (info.field_3760 != null) {
                cleanVersion = cleanServerVersion(info.field_3760.getString());
            }
            this.category = cleanVersion;
            // The MOTD reads "Pinging..." until serverInfo has one, which keeps it non-null for
            // the search filter.
            this.motd = info.field_3757 != null
                ? info.field_3757.getString()
                : "Pinging...";
            this.playerCount = info.field_3753 != null
                ? info.field_3753.getString()
                : "...";
            // The stored ping is narrowed to int and follows the same encoding as the row display.
            this.pingMs = (int) info.field_3758;
            this.verified = ip.toLowerCase().contains("hypixel.net") || ip.toLowerCase().contains("mineplex.com");
            resolveIcon();
        }

        public void updateFromInfo() {
            if (serverInfo == null) return;
            // A blank name in serverInfo keeps the current name. A missing version clears the
            // category.
            if (serverInfo.field_3752 != null && !serverInfo.field_3752.trim().isEmpty()) {
                this.name = serverInfo.field_3752;
            }
            if (serverInfo.field_3761 != null) {
                this.ip = serverInfo.field_3761;
            }
            if (serverInfo.field_3760 != null) {
                this.category = cleanServerVersion(serverInfo.field_3760.getString());
            } else {
                this.category = "";
            }
            if (serverInfo.field_3757 != null) {
                this.motd = serverInfo.field_3757.getString();
            }
            if (serverInfo.field_3753 != null) {
                this.playerCount = serverInfo.field_3753.getString();
            }
            this.pingMs = (int) serverInfo.field_3758;
            this.verified = ip.toLowerCase().contains("hypixel.net") || ip.toLowerCase().contains("mineplex.com");
            resolveIcon();
        }

        private byte[] lastIconBytes = null;

        public void resolveIcon() {
            if (serverInfo != null) {
                byte[] rawBytes = serverInfo.method_49306();
                if (rawBytes != null && rawBytes.length > 0) {

                    // Identical icon bytes skip re-encoding, so repeated pings do not rebuild the
                    // data URI.
                    if (lastIconBytes != null && Arrays.equals(lastIconBytes, rawBytes)) {
                        return;
                    }
                    lastIconBytes = rawBytes;
                    this.iconUri = "data:image/png;base64," + Base64.getEncoder().encodeToString(rawBytes);
                    return;
                }
            }
            // Without icon bytes the default image is used.
            lastIconBytes = null;
            this.iconUri = "resource:/assets/wishclient/textures/gui/icon/homepageicons/server.svg";
        }
    }

    public enum ModalType { NONE, DIRECT_CONNECT, ADD_SERVER, EDIT_SERVER, DELETE_SERVER }
}
