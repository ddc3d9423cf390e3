/*
 * Builds and drives a server browser panel: it binds a markup-loaded widget tree, loads the stored
 * server list on a background task, wraps each stored class_642 in a ServerEntry, and renders
 * filtered, sorted rows into the serverList box. Data flows from class_641 storage into
 * allServers, through applySortAndFilter into filteredServers, and out to row widgets tracked by
 * ServerRowHolder, so ping results can be patched in without rebuilding rows. Pings run on a
 * shared four-thread pool and report back through scheduleUpdate, which throttles refreshes and
 * queues them with client.execute. Static caches of servers and favorites, filled by preloadAsync
 * or by earlier loads, let a new page show the last known list at once. Three modal overlays (add
 * or edit, direct connection, delete confirmation) share one closeModal reset, and cleanup runs
 * before leaving so queued work stops touching the page.
 */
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

import net.selvotro.feather.TextElement;
import net.selvotro.feather.WishTitleScreen;
import net.selvotro.feather.ImageElement;
import net.selvotro.feather.PressableWidget;
import net.selvotro.feather.Select;
import net.selvotro.feather.TextSequence;
import net.selvotro.feather.Box;
import net.selvotro.feather.UiLoader;
import net.selvotro.feather.TextInput;
import net.selvotro.feather.UiRoot;
import net.selvotro.feather.RoutedPanel;
import net.selvotro.feather.MouseClickEvent;
import net.selvotro.feather.SceneNode;
import net.selvotro.feather.MarkupTemplate;
import net.selvotro.feather.Button;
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

/**
 * The constructor binds every control before it starts the background load, so the fields that
 * load callbacks read are already set when a result arrives.
 */
public class WishMultiplayerPage extends RoutedPanel {

    /**
     * Passed on to method_18096 and class_412.method_36877 when a connection starts; it is not the
     * screen the back button returns to.
     */
    private final class_437 screen;
    /**
     * Read only by the back button, which falls back to a new WishTitleScreen when this is null or
     * one of the listed screen types.
     */
    private final class_437 parentScreen;
    private final class_310 client;

    /**
     * One pinger shared by every ping task of this page; tick and cleanup are the only other
     * callers.
     */
    private final class_644 serverPinger = new class_644();

    /**
     * Every loaded entry in storage order. It is replaced as a whole on the client executor after
     * each load and copied under its own lock before pinging.
     */
    private final List<ServerEntry> allServers = new ArrayList<>();
    /**
     * The visible subset in display order, rebuilt by applySortAndFilter; after a full rebuild it
     * lines up index by index with renderedHolders.
     */
    private final List<ServerEntry> filteredServers = new ArrayList<>();
    /**
     * Holds ServerEntry.ip strings. Membership is an exact string match, so "a.net" and
     * "A.net:25565" count as two different favorites.
     */
    private final Set<String> favoriteServers = new HashSet<>();
    /**
     * Written as one address per line and read back line by line; the directory comes from
     * field_1697 of class_310.method_1551(), evaluated once when the class is initialised.
     */
    private static final File FAV_FILE = new File(class_310.method_1551().field_1697, "wish_favorites.json");
    /**
     * Static, so the row template is loaded once on the first full rebuild and then reused by
     * every page instance.
     */
    private static MarkupTemplate cachedItemTemplate = null;

    /**
     * Created by the first background load and reused for edits and deletes; while it is still
     * null, saveServer and confirmDeleteServer write nothing to storage.
     */
    private class_641 serverListStorage = null;



    private Box serverListPanel;
    private Box noServersPanel;
    private TextInput searchInput;
    private Select<TextSequence> sortSelect;
    private Button directBtn;
    private Button refreshBtn;
    private Button addServerBtn;

    private Button backBtn;

    private Button allTabBtn;
    private Button favTabBtn;

    private TextElement onlineCount;


    private Box serverModalOverlay;
    private Box directModalOverlay;
    private Box confirmModalOverlay;
    /**
     * These flags mirror overlay visibility and feed isModalOpen; closeModal clears all three at
     * once, so only one modal state is ever reset together.
     */
    private boolean serverModalOpen = false;
    private boolean directModalOpen = false;
    private boolean confirmModalOpen = false;


    private TextElement esTitle;

    private TextInput serverNameInput;

    private TextInput serverAddressInput;
    private Select<TextSequence> resourcePackSelect;

    /**
     * Resource-pack mode applied when Done is pressed. Select indexes 0, 1 and 2 map to
     * field_3767, field_3768 and field_3764, and field_3767 is the default for both new servers
     * and unknown values.
     */
    private class_642.class_643 resourceMode = class_642.class_643.field_3767;
    /**
     * Null means Done creates a new stored server; non-null means Done rewrites this entry's
     * class_642.
     */
    private ServerEntry editingServer = null;


    private TextElement dcTitle;

    private TextInput dcAddressInput;

    private TextElement cdTitle;
    private TextElement cdMessage;
    /**
     * Set by deleteServer, consumed by confirmDeleteServer and cleared by closeModal, so
     * cancelling forgets the pending delete.
     */
    private ServerEntry deletingServer = null;


    /**
     * Last loaded list shared across page instances; every read and write here happens inside
     * synchronized on the list itself.
     */
    private static final List<ServerEntry> STATIC_SERVERS_CACHE = new ArrayList<>();
    /**
     * A synchronized set locks on itself, so wrapping clear plus addAll in synchronized on the
     * same set keeps readers from seeing it half replaced.
     */
    private static final Set<String> STATIC_FAVORITES_CACHE = Collections.synchronizedSet(new HashSet<>());
    /**
     * Shared by all pages: at most four ping tasks run at once, and the daemon threads do not keep
     * the JVM alive on exit.
     */
    public static final ExecutorService PING_EXECUTOR = Executors.newFixedThreadPool(4, r -> {
        Thread t = new Thread(r, "WishServerPinger");
        t.setDaemon(true);
        return t;
    });
    /**
     * A single thread runs favorite writes one after another in submission order, so the snapshot
     * from the latest toggle is the last one written.
     */
    private static final ExecutorService FAV_WRITER = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "WishFavoritesWriter");
        t.setDaemon(true);
        return t;
    });
    /**
     * Volatile because ping tasks on pool threads and callbacks queued on the client read it to
     * stop work after cleanup.
     */
    private volatile boolean disposed = false;
    /**
     * One holder per built row, in the same order as filteredServers at the time of the last full
     * rebuild.
     */
    private final List<ServerRowHolder> renderedHolders = new ArrayList<>();
    /**
     * Per-instance and loaded lazily the first time the empty list is shown while loading.
     */
    private MarkupTemplate cachedSkeletonTemplate;

    /** Keeps references to the widgets of one rendered row so live values can be patched in place. */
    private class ServerRowHolder {
        final SceneNode row;
        final ImageElement serverThumb;
        final TextElement nameText;
        final TextElement catText;
        final Box metaSep;
        final TextElement ipText;
        final TextElement motdText;
        final TextElement playersText;
        final TextElement pingText;
        final Button favBtn;
        final SceneNode favIcon;
        /**
         * Compared by identity against filteredServers to decide whether the rows can be patched
         * in place rather than rebuilt.
         */
        ServerEntry boundEntry;

        ServerRowHolder(SceneNode row, ImageElement serverThumb, TextElement nameText, TextElement catText, Box metaSep, TextElement ipText, TextElement motdText,
                TextElement playersText, TextElement pingText, Button favBtn, SceneNode favIcon, ServerEntry boundEntry) {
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
         * Refreshes only icon, favorite state, MOTD, players and ping; name, address, category and
         * verified badge change only when the row is rebuilt.
         */
        void updateLiveValues(ServerEntry e) {
            this.boundEntry = e;
            if (serverThumb != null) {
                serverThumb.setSource(e.iconUri);
            }
            if (favBtn != null) {
                boolean isFav = favoriteServers.contains(e.ip);
                if (isFav) {
                    favBtn.getStyleSet().addName("active");
                } else {
                    favBtn.getStyleSet().removeName("active");
                }
                
                // The markup may supply the star as an image or as a glyph text node; the image
                // case swaps the source, and the text case toggles an "active" style.
                if (favIcon instanceof ImageElement imgEl) {
                    imgEl.setSource(isFav ? "resource:/assets/wishclient/textures/gui/icon/shiftmenu/star_active.svg" : "resource:/assets/wishclient/textures/gui/icon/shiftmenu/star_5point.svg");
                } else if (favIcon instanceof TextElement textEl) {
                    TextElement textNode = textEl;
                    WishPageHelper.setGlyph(textNode, '\uF005');
                    if (isFav) textNode.getStyleSet().addName("active");
                    else textNode.getStyleSet().removeName("active");
                }
            }
            if (motdText != null) {
                // A received MOTD component is shown with its formatting; otherwise the plain motd
                // string is used, and a blank one becomes "A Minecraft Server".
                if (e.serverInfo != null && e.serverInfo.field_3757 != null) {
                    motdText.setContent(TextSequence.ofComponent(e.serverInfo.field_3757));
                } else {
                    String currentMotd = (e.motd != null && !e.motd.trim().isEmpty()) ? e.motd : "A Minecraft Server";
                    motdText.setContent(TextSequence.of(currentMotd));
                }
            }
            if (playersText != null) {
                playersText.setContent(TextSequence.of(e.playerCount));
            }
            if (pingText != null) {
                // pingMs encodes state: 0 or more is a round trip in ms (42 shows "42 ms"), -1
                // shows "Offline", and any other negative value such as -2 shows "Pinging...".
                if (e.pingMs >= 0) {
                    pingText.setContent(TextSequence.of(e.pingMs + " ms"));
                } else if (e.pingMs == -1) {
                    pingText.setContent(TextSequence.of("Offline"));
                } else {
                    pingText.setContent(TextSequence.of("Pinging..."));
                }
            }
        }
    }

    /**
     * Stays true until the first load result or failure, and while it is true an empty list shows
     * skeleton rows instead of the "no servers" panel.
     */
    private boolean isLoading = true;


    /**
     * 0 is featured, 1 is ping and 2 is name, in the same order as the sort select's options so
     * the select index can be stored directly.
     */
    private int sortMode = 0;


    /**
     * Always trimmed and lower-cased by the search key handler, so the filter only needs to
     * lower-case the entry fields.
     */
    private String currentSearch = "";


    /**
     * A position in filteredServers, not an entry, so after a re-sort or filter change the
     * highlight stays on the same row number.
     */
    private int selectedIndex = 0;


    /**
     * Reset to 0 after a double-click join so that a third quick click does not count as another
     * double click.
     */
    private long lastClickTime = 0;


    /**
     * 0 shows all servers and 1 shows only favorites.
     */
    private int activeFilterTab = 0;


    /**
     * Volatile because scheduleUpdate is also called from ping pool threads.
     */
    private volatile long lastScheduleTime = 0L;


    /**
     * Keeps at most one immediate refresh queued on the client at a time.
     */
    private final AtomicBoolean updateScheduled =
        new AtomicBoolean(false);

    /**
     * Keeps at most one delayed trailing refresh pending at a time.
     */
    private final AtomicBoolean hasPendingTrailingUpdate =
        new AtomicBoolean(false);

    /**
     * The tree is instantiated against this panel, then controls are bound, then cached data is
     * shown, and only then is a fresh load started.
     */
    public WishMultiplayerPage(class_437 screen, class_437 parentScreen) {
        super("Multiplayer");
        this.screen = screen;
        this.parentScreen = parentScreen;
        this.client = class_310.method_1551();

        MarkupTemplate template = UiLoader.loadTemplate("wish:ui/menu/multiplayer.xml");
        UiRoot tree = template.instantiate(this);
        bindHeaderAndControls(tree);

        // Copying the static favorites first lets cached rows show correct stars before
        // loadFavorites reads the file.
        synchronized (STATIC_FAVORITES_CACHE) {
            this.favoriteServers.addAll(STATIC_FAVORITES_CACHE);
        }

        // With a cached list the rows render at once as loaded; with an empty cache isLoading
        // stays true, so updateServerListDisplay shows four skeleton rows.
        synchronized (STATIC_SERVERS_CACHE) {
            if (!STATIC_SERVERS_CACHE.isEmpty()) {
                allServers.addAll(STATIC_SERVERS_CACHE);
                isLoading = false;
                applySortAndFilter();
            } else {
                updateServerListDisplay();
            }
        }

        // The fresh load runs even when the cache was used, replacing the cached rows and starting
        // pings.
        loadServersAsync();
    }

    /**
     * Every node lookup may return null and each control is skipped when missing; a throw escaping
     * to the outer catch is logged and leaves every control after it unbound.
     */
    private void bindHeaderAndControls(UiRoot tree) {
        try {
            TextElement mpTitleEl = tree.getNode("mpTitle", TextElement.class);
            if (mpTitleEl != null) {
                mpTitleEl.setContent(TextSequence.of("Multiplayer"));
            }
            TextElement mpSubEl = tree.getNode("mpSubtitle", TextElement.class);
            if (mpSubEl != null) {
                mpSubEl.setContent(TextSequence.of("Connect to your friends or join a server and play together."));
            }

            backBtn = tree.getNode("backBtn", Button.class);
            if (backBtn != null) {
                backBtn.setText(TextSequence.of("Back"));
                WishPageHelper.setupButtonIcon(backBtn, "backIcon", '\uF060', tree);
                // cleanup runs before switching screens so pending pings and queued loads stop
                // touching this page.
                backBtn.setAction(() -> {
                    cleanup();
                    // Returning to a null parent or to one of these screen types would land on a
                    // start or loading screen, so a fresh WishTitleScreen is opened instead.
                    if (parentScreen == null || parentScreen instanceof class_442 || parentScreen instanceof WishLoadingScreen || parentScreen instanceof class_424) {
                        client.method_1507(new WishTitleScreen());
                    } else {
                        client.method_1507(parentScreen);
                    }
                });
            }

            try {
                TextElement searchIconEl = tree.getNode("searchIcon", TextElement.class);
                if (searchIconEl != null) {
                    WishPageHelper.setGlyph(searchIconEl, '\uF002');
                }
            } catch (Throwable e) {
            }

            searchInput = tree.getNode("searchInput", TextInput.class);
            if (searchInput != null) {
                try {
                    String cleanPlaceholder = "Search servers...";
                    searchInput.setValue(TextInput.PLACEHOLDER, TextSequence.of(cleanPlaceholder));
                } catch (Throwable e) {
                }
                try {
                    // Fires on every key, so the text is compared to currentSearch and only a real
                    // change re-filters. Typing "  Hub " yields "hub"; an arrow key leaves it
                    // equal and does nothing.
                    searchInput.observeKey().subscribe(event -> {
                        String raw = WishPageHelper.getInputValue(searchInput);
                        String cleaned = raw != null ? raw.trim().toLowerCase() : "";
                        if (!cleaned.equals(currentSearch)) {
                            currentSearch = cleaned;
                            applySortAndFilter();
                        }
                    });
                } catch (Throwable e) {
                }
            }

            sortSelect = tree.getNode("sortSelect", Select.class);
            if (sortSelect != null) {
                List<TextSequence> options = Arrays.asList(
                    TextSequence.of("Sort: Featured"),
                    TextSequence.of("Sort: Ping (Lowest)"),
                    TextSequence.of("Sort: Name (A-Z)")
                );
                sortSelect.setOptions(options);
                sortSelect.setMaxPopupHeight(320f);
                sortSelect.setSelectedIndex(sortMode);

                try {
                        for (TextElement textNode : sortSelect.findAll(TextElement.class)) {
                            if (textNode.getStyleSet() != null && textNode.getStyleSet().containsName("select-arrow-icon")) {
                                WishPageHelper.setSelectArrow(textNode);
                            }
                        }
                } catch (Throwable e) {
                }

                // The cast makes the lambda target the int-consumer form of setOnChange; the index
                // is stored unchanged as sortMode.
                sortSelect.setOnChange((IntConsumer) index -> {
                    sortMode = index;
                    applySortAndFilter();
                });
            }

            directBtn = tree.getNode("directBtn", Button.class);
            if (directBtn != null) {
                directBtn.setText(TextSequence.of("Direct"));
                WishPageHelper.setupButtonIcon(directBtn, "directIcon", '\uF0AC', tree);
                directBtn.setAction(this::openDirectConnect);
            }

            refreshBtn = tree.getNode("refreshBtn", Button.class);
            if (refreshBtn != null) {
                refreshBtn.setText(TextSequence.of("Refresh"));
                WishPageHelper.setupButtonIcon(refreshBtn, "refreshIcon", '\uF021', tree);
                // Refresh runs the same background load as the constructor, which also re-reads
                // favorites and starts new pings.
                refreshBtn.setAction(this::loadServers);
            }

            addServerBtn = tree.getNode("addServerBtn", Button.class);
            if (addServerBtn != null) {
                addServerBtn.setText(TextSequence.of("Add Server"));
                WishPageHelper.setupButtonIcon(addServerBtn, "addServerIcon", '+', tree);
                addServerBtn.setAction(this::openAddServer);
            }

            allTabBtn = tree.getNode("allTabBtn", Button.class);
            if (allTabBtn != null) {
                allTabBtn.setText(TextSequence.of("All Servers"));
                allTabBtn.setAction(() -> {
                    activeFilterTab = 0;
                    if (allTabBtn != null) allTabBtn.getStyleSet().addName("active");
                    if (favTabBtn != null) favTabBtn.getStyleSet().removeName("active");
                    applySortAndFilter();
                });
            }

            favTabBtn = tree.getNode("favTabBtn", Button.class);
            if (favTabBtn != null) {
                favTabBtn.setText(TextSequence.of("★ Favorites"));
                favTabBtn.setAction(() -> {
                    // Pressing Favorites while it is active switches back to All, so the tab acts
                    // as a toggle.
                    activeFilterTab = (activeFilterTab == 1) ? 0 : 1;
                    if (activeFilterTab == 1) {
                        favTabBtn.getStyleSet().addName("active");
                        if (allTabBtn != null) allTabBtn.getStyleSet().removeName("active");
                    } else {
                        favTabBtn.getStyleSet().removeName("active");
                        if (allTabBtn != null) allTabBtn.getStyleSet().addName("active");
                    }
                    applySortAndFilter();
                });
            }

            serverListPanel = tree.getNode("serverList", Box.class);
            noServersPanel = tree.getNode("noServers", Box.class);
            if (noServersPanel != null) {
                noServersPanel.setShown(false);
            }

            serverModalOverlay = findElement(tree, "serverModalOverlay", Box.class);
            if (serverModalOverlay != null) serverModalOverlay.setShown(false);

            Box serverModalScrim = findElement(tree, "serverModalScrim", Box.class);
            // Clicking the scrim behind a modal closes it the same way Cancel does.
            bindClickable(serverModalScrim, this::closeModal);

            Box cancelBtn = findElement(tree, "cancelBtn", Box.class);
            bindClickable(cancelBtn, this::closeModal);

            Box doneBtn = findElement(tree, "doneBtn", Box.class);
            // Done saves through saveServer, which closes the modal and reloads whether or not
            // saving succeeded.
            bindClickable(doneBtn, this::saveServer);

            esTitle = findElement(tree, "esTitle", TextElement.class);

            setLabel(tree, "lblServerName", "Server Name");
            setLabel(tree, "lblServerAddress", "Server Address");

            setLabel(tree, "doneLabel", "Done");

            setLabel(tree, "cancelIcon", "✕");
            setLabel(tree, "cancelLabel", "Cancel");

            serverNameInput = findElement(tree, "serverNameInput", TextInput.class);

            serverAddressInput = findElement(tree, "serverAddressInput", TextInput.class);

            resourcePackSelect = findElement(tree, "resourcePackSelect", Select.class);
            if (resourcePackSelect != null) {
                List<TextSequence> options = Arrays.asList(
                    TextSequence.of("Server Resource Packs: Prompt"),
                    TextSequence.of("Server Resource Packs: Enabled"),
                    TextSequence.of("Server Resource Packs: Disabled")
                );
                resourcePackSelect.setOptions(options);
                resourcePackSelect.setMaxPopupHeight(320f);
                try {
                        for (TextElement textNode : resourcePackSelect.findAll(TextElement.class)) {
                            if (textNode.getStyleSet() != null && textNode.getStyleSet().containsName("select-arrow-icon")) {
                                WishPageHelper.setGlyph(textNode, '\uF078');
                            }
                        }
                } catch (Throwable e) {
                }
                // Only resourceMode changes here; the mode reaches storage only when Done is
                // pressed.
                resourcePackSelect.setOnChange((IntConsumer) index -> {
                    resourceMode = index == 1 ? class_642.class_643.field_3768
                        : index == 2 ? class_642.class_643.field_3764
                        : class_642.class_643.field_3767;
                });
            }

            directModalOverlay = findElement(tree, "directModalOverlay", Box.class);
            if (directModalOverlay != null) directModalOverlay.setShown(false);

            Box directModalScrim = findElement(tree, "directModalScrim", Box.class);
            bindClickable(directModalScrim, this::closeModal);

            Box dcCancelBtn = findElement(tree, "dcCancelBtn", Box.class);
            bindClickable(dcCancelBtn, this::closeModal);

            Box dcJoinBtn = findElement(tree, "dcJoinBtn", Box.class);
            // Join reads the typed address; an empty address leaves the modal open.
            bindClickable(dcJoinBtn, this::joinDirectConnect);

            dcTitle = findElement(tree, "dcTitle", TextElement.class);
            if (dcTitle != null) dcTitle.setContent(TextSequence.of("Direct Connection"));

            setLabel(tree, "lblDcAddress", "Server Address");

            setLabel(tree, "dcJoinLabel", "Join Server");

            setLabel(tree, "dcCancelIcon", "✕");
            setLabel(tree, "dcCancelLabel", "Cancel");

            dcAddressInput = findElement(tree, "dcAddressInput", TextInput.class);

            confirmModalOverlay = findElement(tree, "confirmModalOverlay", Box.class);
            if (confirmModalOverlay != null) confirmModalOverlay.setShown(false);

            Box confirmModalScrim = findElement(tree, "confirmModalScrim", Box.class);
            bindClickable(confirmModalScrim, this::closeModal);

            Box cdCancelBtn = findElement(tree, "cdCancelBtn", Box.class);
            bindClickable(cdCancelBtn, this::closeModal);

            Box cdConfirmBtn = findElement(tree, "cdConfirmBtn", Box.class);
            bindClickable(cdConfirmBtn, this::confirmDeleteServer);

            cdTitle = findElement(tree, "cdTitle", TextElement.class);
            if (cdTitle != null) cdTitle.setContent(TextSequence.of("Delete Server"));

            cdMessage = findElement(tree, "cdMessage", TextElement.class);

            setLabel(tree, "cdConfirmLabel", "Delete");

            setLabel(tree, "cdCancelIcon", "✕");
            setLabel(tree, "cdCancelLabel", "Cancel");

        } catch (Throwable e) {
            System.err.println("[WishMultiplayerPage] Error binding controls: " + e.getMessage());
            e.printStackTrace();
        }
    }


    /**
     * Clears first, so a missing or unreadable file leaves no favorites; lines are trimmed and
     * blank lines skipped.
     */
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

    /**
     * The set is copied before the async write so the writer never iterates the live set; write
     * errors are dropped.
     */
    private void saveFavorites() {
        final List<String> list = new ArrayList<>(favoriteServers);
        CompletableFuture.runAsync(() -> {
            try {
                Files.write(FAV_FILE.toPath(), list, StandardCharsets.UTF_8);
            } catch (Throwable e) {}
        }, FAV_WRITER);
    }

    /**
     * Favorites are keyed by address, so entries without an address cannot be starred; the change
     * is saved and the list re-sorted, which matters for the featured order.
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
        // Example: last refresh at t=1000 and a call at t=1100 gives elapsed 100, so a trailing
        // refresh is queued 50 ms later; a call at t=1145 would wait max(10, 5) = 10 ms.
        long now = System.currentTimeMillis();
        long elapsed = now - lastScheduleTime;
        if (elapsed < 150) {

            // The trailing refresh does not update lastScheduleTime, so the next call after it may
            // trigger an immediate refresh too.
            if (hasPendingTrailingUpdate.compareAndSet(false, true)) {
                CompletableFuture
                    .delayedExecutor(Math.max(10, 150 - elapsed), TimeUnit.MILLISECONDS)
                    .execute(() -> {
                        hasPendingTrailingUpdate.set(false);
                        client.execute(this::refreshRows);
                    });
            }
            return;
        }
        lastScheduleTime = now;
        // lastScheduleTime moves forward only on the immediate path, which opens a new 150 ms
        // window.
        if (updateScheduled.compareAndSet(false, true)) {
            client.execute(() -> {
                updateScheduled.set(false);
                refreshRows();
            });
        }
    }

    /** Sorting by ping re-sorts on each refresh, so the order follows the ping results. */
    private void refreshRows() {
        if (sortMode == 1) {
            applySortAndFilter();
        } else {
            updateServerListDisplay();
        }
    }




    /**
     * Warms the two templates and fills both static caches on a background task so the page can
     * show data on first open; every failure is dropped.
     */
    public static void preloadAsync(class_310 client) {
        CompletableFuture.runAsync(() -> {
            try {
                UiLoader.loadTemplate("wish:ui/menu/multiplayer.xml");
                UiLoader.loadTemplate("wish:ui/menu/multiplayer-item.xml");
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
                    // The cache is filled only when empty and the read found servers, so it never
                    // overwrites a list that a page already loaded.
                    if (STATIC_SERVERS_CACHE.isEmpty() && !temp.isEmpty()) {
                        STATIC_SERVERS_CACHE.addAll(temp);
                    }
                }
            } catch (Throwable t) {}
        });
    }

    /**
     * Public entry point for a reload, used by the Refresh button and after saves and deletes.
     */
    public void loadServers() {
        loadServersAsync();
    }

    private void loadServersAsync() {

        // runAsync without an executor runs on the common fork-join pool, so storage reads stay
        // off the client thread.
        CompletableFuture.runAsync(() -> {
            try {
                // The storage object is created once per page, and method_2981 is called on it for
                // every load.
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
                // Checked both before and after the hop to the client executor, because cleanup
                // can run while the task is queued.
                if (disposed) return;

                client.execute(() -> {
                    if (disposed) return;
                    // Favorites are re-read from the file and pushed into the static cache so the
                    // next page starts with the same set.
                    loadFavorites();
                    synchronized (STATIC_FAVORITES_CACHE) {
                        STATIC_FAVORITES_CACHE.clear();
                        STATIC_FAVORITES_CACHE.addAll(favoriteServers);
                    }
                    synchronized (allServers) {
                        allServers.clear();
                        allServers.addAll(temp);

                        synchronized (STATIC_SERVERS_CACHE) {
                            STATIC_SERVERS_CACHE.clear();
                            STATIC_SERVERS_CACHE.addAll(temp);
                        }

                        isLoading = false;
                        // isLoading is cleared before sorting so an empty result shows the "no
                        // servers" panel rather than skeleton rows.
                        applySortAndFilter();
                    }

                    // Pings start only after the rows are built, so every row first shows its
                    // pending state.
                    pingAllServers();
                });
            } catch (Throwable e) {
                System.err.println("[WishMultiplayerPage] Error loading servers: " + e.getMessage());
                e.printStackTrace();
                // On failure the list is emptied and loading ends, so the user sees the "no
                // servers" panel instead of endless skeleton rows.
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

    /**
     * Works on a copy taken under the allServers lock so a reload can replace the list while tasks
     * are being submitted.
     */
    private void pingAllServers() {
        List<ServerEntry> currentServers;
        synchronized (allServers) {
            currentServers = new ArrayList<>(allServers);
        }

        // Derived once from the client's field_1690 option and reused for every ping in this
        // round.
        final class_12239 pingLevel = class_12239.method_75867(this.client.field_1690.method_1639());

        for (ServerEntry entry : currentServers) {
            if (entry.serverInfo == null) continue;

            PING_EXECUTOR.execute(() -> {
                if (disposed) return;
                // Resolve the host off the client thread before the ping is started
                try {
                    String host = entry.ip != null ? entry.ip.trim() : "";
                    if (!host.isEmpty()) {

                        // Only text before the first colon is resolved: "play.example.org:25565"
                        // resolves "play.example.org", while ":25565" has its colon at index 0 and
                        // is kept whole.
                        String ipNoPort = host;
                        int colon = ipNoPort.indexOf(':');
                        if (colon > 0) ipNoPort = ipNoPort.substring(0, colon);
                        InetAddress.getByName(ipNoPort);
                    }
                } catch (Throwable t) {
                }

                if (disposed) return;

                // The ping itself, which connects to the server, is started on this pool thread
                // too. Both callbacks copy the result into the entry and throttle the list refresh.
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
                    // Setting field_3758 to -1 makes updateFromInfo set pingMs to -1, so the row
                    // shows "Offline".
                    entry.serverInfo.field_3758 = -1;
                    entry.updateFromInfo();
                    scheduleUpdate();
                }
            });
        }
    }


    /**
     * Forwards the page's tick to the pinger, with any exception dropped.
     */
    public void tick() {
        try {
            serverPinger.method_3000();
        } catch (Throwable t) {
        }
    }

    /**
     * Setting disposed first makes queued ping tasks and load callbacks return early before the
     * pinger is told to stop.
     */
    public void cleanup() {
        disposed = true;
        try {
            serverPinger.method_3004();
        } catch (Throwable t) {
        }
    }


    /**
     * Filters first, then sorts the survivors, then renders; every change to search, tab, sort or
     * favorites goes through here.
     */
    private void applySortAndFilter() {
        filteredServers.clear();

        for (ServerEntry e : allServers) {
            if (activeFilterTab == 1 && !favoriteServers.contains(e.ip)) continue;

            // A server matches when the lower-cased search text appears in its name, address or
            // MOTD; searching "lobby" keeps an entry whose MOTD reads "Main Lobby".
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
            // Featured order puts favorites first, then verified entries; List.sort is stable, so
            // ties keep storage order.
            filteredServers.sort((first, second) -> {
                boolean favFirst = favoriteServers.contains(first.ip);
                boolean favSecond = favoriteServers.contains(second.ip);
                if (favFirst != favSecond) return Boolean.compare(favSecond, favFirst);
                return Boolean.compare(second.verified, first.verified);
            });
        } else if (sortMode == 1) {
            // Negative pings (offline or pending) sort as 9999, so pings 40, -1, 12 come out as
            // 12, 40, then the offline one.
            filteredServers.sort(Comparator.comparingInt(entry -> entry.pingMs >= 0 ? entry.pingMs : 9999));
        } else if (sortMode == 2) {
            filteredServers.sort((first, second) -> first.name.compareToIgnoreCase(second.name));
        }

        updateServerListDisplay();
    }

    /**
     * Chooses between skeleton rows, the empty panel, patching existing rows, or a full rebuild.
     */
    private void updateServerListDisplay() {
        if (serverListPanel == null) return;

        if (filteredServers.isEmpty()) {
            renderedHolders.clear();
            serverListPanel.clearChildren();

            if (isLoading) {
                if (noServersPanel != null) {
                    noServersPanel.setShown(false);
                }

                if (cachedSkeletonTemplate == null) {
                    cachedSkeletonTemplate = UiLoader.loadTemplate("wish:ui/menu/multiplayer-skeleton-item.xml");
                }
                // Four placeholder rows are shown while the first load is running; a failing
                // skeleton row is skipped.
                for (int i = 0; i < 4; i++) {
                    try {
                        UiRoot skelTree = cachedSkeletonTemplate.create();
                        serverListPanel.addChild(skelTree.getRoot());
                    } catch (Throwable t) {}
                }
                return;
            }

            if (noServersPanel != null) {
                noServersPanel.setShown(true);
            }
            return;
        }

        if (noServersPanel != null) noServersPanel.setShown(false);

        // Same entries in the same order: patch the existing rows instead of rebuilding them
        if (renderedHolders.size() == filteredServers.size()) {
            boolean canPatch = true;
            for (int i = 0; i < filteredServers.size(); i++) {
                // Identity, not equality, is compared, so a reload that creates new ServerEntry
                // objects always forces a rebuild.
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

        // A full rebuild drops all old holders, so their click handlers and row references no
        // longer matter.
        serverListPanel.clearChildren();
        renderedHolders.clear();

        if (cachedItemTemplate == null) {
            cachedItemTemplate = UiLoader.loadTemplate("wish:ui/menu/multiplayer-item.xml");
        }

        for (int i = 0; i < filteredServers.size(); i++) {
            final int idx = i;
            final ServerEntry entry = filteredServers.get(i);

            try {
                UiRoot itemTree = cachedItemTemplate.create();
                SceneNode row = itemTree.getRoot();

                // The selected highlight follows the row position, so after re-sorting it may mark
                // a different server.
                if (idx == selectedIndex) {
                    row.getStyleSet().addName("selected");
                }

                ImageElement serverThumb = itemTree.getNode("serverThumb", ImageElement.class);
                if (serverThumb != null) {
                    serverThumb.setSource(entry.iconUri);
                }

                TextElement nameText = itemTree.getNode("serverName", TextElement.class);
                if (nameText != null) {
                    nameText.setContent(TextSequence.of(entry.name));
                }

                // The badge is hidden for entries whose verified flag is false.
                Box verifiedBadge = itemTree.getNode("verifiedBadge", Box.class);
                if (verifiedBadge != null) {
                    verifiedBadge.setShown(entry.verified);
                    TextElement verifiedIcon = itemTree.getNode("verifiedIcon", TextElement.class);
                    if (verifiedIcon != null) {
                        WishPageHelper.setGlyph(verifiedIcon, '\uF00C');
                    }
                }

                TextElement catText = itemTree.getNode("serverCategory", TextElement.class);
                Box metaSep = itemTree.getNode("metaSep", Box.class);
                // The category text and its separator are shown together only when the cleaned
                // version text is non-blank.
                boolean hasCat = entry.category != null && !entry.category.trim().isEmpty();

                if (catText != null) {
                    catText.setShown(hasCat);
                    if (hasCat) {
                        catText.setContent(TextSequence.of(entry.category));
                    }
                }
                if (metaSep != null) {
                    metaSep.setShown(hasCat);
                }

                TextElement ipText = itemTree.getNode("serverIp", TextElement.class);
                if (ipText != null) {
                    ipText.setContent(TextSequence.of(entry.ip));
                }

                TextElement motdText = itemTree.getNode("serverMotd", TextElement.class);
                if (motdText != null) {
                    if (entry.serverInfo != null && entry.serverInfo.field_3757 != null) {
                        motdText.setContent(TextSequence.ofComponent(entry.serverInfo.field_3757));
                    } else {
                        String currentMotd = (entry.motd != null && !entry.motd.trim().isEmpty()) ? entry.motd : "A Minecraft Server";
                        motdText.setContent(TextSequence.of(currentMotd));
                    }
                }

                Button favBtn = itemTree.getNode("favBtn", Button.class);
                // favIcon is looked up untyped because it may be an image or a text glyph
                // depending on the markup.
                SceneNode favIcon = itemTree.findNode("favIcon");
                if (favBtn != null) {
                    boolean isFav = favoriteServers.contains(entry.ip);
                    if (favIcon instanceof ImageElement imgEl) {
                        imgEl.setSource(isFav ? "resource:/assets/wishclient/textures/gui/icon/shiftmenu/star_active.svg" : "resource:/assets/wishclient/textures/gui/icon/shiftmenu/star_5point.svg");
                        if (favBtn.getIconWidget() != null) {
                            favBtn.getIconWidget().setShown(true);
                        }
                    } else if (favIcon instanceof TextElement) {
                        WishPageHelper.setupButtonIcon(favBtn, "favIcon", '\uF005', itemTree);
                    }

                    if (isFav) {
                        favBtn.getStyleSet().addName("active");
                    } else {
                        favBtn.getStyleSet().removeName("active");
                    }
                    // Each row's action captures its own entry, so toggling always hits the server
                    // shown in that row.
                    favBtn.setAction(() -> toggleFavorite(entry));
                }

                TextElement playerIconEl = itemTree.getNode("playerIcon", TextElement.class);
                if (playerIconEl != null) {
                    WishPageHelper.setGlyph(playerIconEl, '\uF500');
                }

                TextElement playersText = itemTree.getNode("playerCount", TextElement.class);
                if (playersText != null) {
                    playersText.setContent(TextSequence.of(entry.playerCount));
                }

                TextElement pingIconEl = itemTree.getNode("pingIcon", TextElement.class);
                if (pingIconEl != null) {
                    WishPageHelper.setGlyph(pingIconEl, '\uF012');
                }

                TextElement pingText = itemTree.getNode("pingMs", TextElement.class);
                if (pingText != null) {
                    if (entry.pingMs >= 0) {
                        pingText.setContent(TextSequence.of(entry.pingMs + " ms"));
                    } else if (entry.pingMs == -1) {
                        pingText.setContent(TextSequence.of("Offline"));
                    } else {
                        pingText.setContent(TextSequence.of("Pinging..."));
                    }
                }

                // Registered before the join, options and delete buttons are wired, so a later
                // exception in this row leaves a holder without a child row in the panel.
                renderedHolders.add(new ServerRowHolder(row, serverThumb, nameText, catText, metaSep, ipText, motdText, playersText, pingText, favBtn, favIcon, entry));

                Button joinBtn = itemTree.getNode("joinBtn", Button.class);
                if (joinBtn != null) {
                    joinBtn.setText(TextSequence.of("Join"));
                    WishPageHelper.setupButtonIcon(joinBtn, "playIcon", '\uF04B', itemTree);
                    joinBtn.setAction(() -> connectToServer(entry));
                }

                Button optionsBtn = itemTree.getNode("optionsBtn", Button.class);
                if (optionsBtn != null) {
                    WishPageHelper.setupButtonIcon(optionsBtn, "moreIcon", '\uF044', itemTree);
                    optionsBtn.setAction(() -> openServerOptions(entry));
                }

                Button deleteBtn = itemTree.getNode("deleteBtn", Button.class);
                if (deleteBtn != null) {
                    WishPageHelper.setupButtonIcon(deleteBtn, "deleteIcon", '\uF1F8', itemTree);
                    deleteBtn.setAction(() -> deleteServer(entry));
                }

                // Only rows whose root is pressable get the click handler; handled events are
                // ignored so button clicks inside the row do not also select it.
                if (row instanceof PressableWidget ie) {
                    ie.setInteractive(true);
                    ie.observePointerPressed().subscribe(event -> {
                        MouseClickEvent pointerEvent = event;
                        if (pointerEvent.isHandled()) return;
                        if (pointerEvent.isLeftButton() && pointerEvent.isPress()) {
                            long now = System.currentTimeMillis();
                            // A second click on the selected row within 400 ms joins the server
                            if (selectedIndex == idx && now - lastClickTime < 400) {

                                connectToServer(entry);
                                lastClickTime = 0;
                            } else {
                                lastClickTime = now;
                                if (selectedIndex != idx) {
                                    int oldIdx = selectedIndex;
                                    selectedIndex = idx;

                                    // Both indexes are bounds-checked because selectedIndex can
                                    // point past the end after the list shrinks.
                                    if (oldIdx >= 0 && oldIdx < renderedHolders.size()) {
                                        renderedHolders.get(oldIdx).row.getStyleSet().removeName("selected");
                                    }
                                    if (selectedIndex >= 0 && selectedIndex < renderedHolders.size()) {
                                        renderedHolders.get(selectedIndex).row.getStyleSet().addName("selected");
                                    }
                                }
                            }
                        }
                    });
                }

                serverListPanel.addChild(row);
            } catch (Throwable e) {
                System.err.println("[WishMultiplayerPage] Error creating server row " + i + ": " + e.getMessage());
            }
        }
    }



    /**
     * Ends this page's ping work, records the target for WishLoadingScreen, then starts the
     * connection on the client executor.
     */
    private void connectToServer(ServerEntry entry) {
        if (entry == null) return;
        System.out.println("[WishMultiplayerPage] Connecting to server: " + entry.ip);

        WishLoadingScreen.markDisconnecting(false);
        WishLoadingScreen.setTargetServer(entry.name, entry.ip);
        cleanup();
        try {
            class_642 info = entry.serverInfo;
            if (info == null) {
                // An entry without stored info gets a fresh class_642 built from its name and
                // address.
                info = new class_642(entry.name, entry.ip, class_642.class_8678.field_45609);
            }
            final class_642 finalInfo = info;

            this.client.execute(() -> {

                // When field_1687 is set, method_18096 is called first and its failure ignored,
                // before method_36877 starts the connection to the address built by
                // class_639.method_2950 from field_3761.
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




    /**
     * True while any of the three modals is open.
     */
    public boolean isModalOpen() {
        return serverModalOpen || directModalOpen || confirmModalOpen;
    }

    /**
     * Shared by every scrim and Cancel control; it also forgets the edit and delete targets so a
     * later Done or Delete cannot act on a stale entry.
     */
    public void closeModal() {
        serverModalOpen = false;
        directModalOpen = false;
        confirmModalOpen = false;
        editingServer = null;
        deletingServer = null;
        if (serverModalOverlay != null) serverModalOverlay.setShown(false);
        if (directModalOverlay != null) directModalOverlay.setShown(false);
        if (confirmModalOverlay != null) confirmModalOverlay.setShown(false);
    }

    /**
     * Resets the form to defaults and clears editingServer, so Done creates a new server.
     */
    public void openAddServer() {
        editingServer = null;
        resourceMode = class_642.class_643.field_3767;
        if (esTitle != null) esTitle.setContent(TextSequence.of("Add Server Info"));

        if (serverNameInput != null) {
            serverNameInput.insertText("Minecraft Server");

            serverNameInput.setContent(TextSequence.of("Minecraft Server"));
        }
        if (serverAddressInput != null) {
            serverAddressInput.insertText("");
            serverAddressInput.setContent(TextSequence.of(""));
        }
        if (resourcePackSelect != null) resourcePackSelect.setSelectedIndex(0);

        serverModalOpen = true;
        if (serverModalOverlay != null) serverModalOverlay.setShown(true);
    }

    /**
     * Fills the form from the entry and maps its stored resource mode back to the select index,
     * the reverse of the select's change handler.
     */
    private void openServerOptions(ServerEntry entry) {
        if (entry == null) return;
        editingServer = entry;
        resourceMode = (entry.serverInfo != null && entry.serverInfo.method_2990() != null)
            ? entry.serverInfo.method_2990()
            : class_642.class_643.field_3767;

        if (esTitle != null) esTitle.setContent(TextSequence.of("Edit Server Info"));
        if (serverNameInput != null) {
            String val = (entry.name != null && !entry.name.isEmpty()) ? entry.name : "Minecraft Server";
            serverNameInput.insertText(val);

            serverNameInput.setContent(TextSequence.of(val));
        }
        if (serverAddressInput != null) {
            String addr = entry.ip != null ? entry.ip : "";
            serverAddressInput.insertText(addr);

            serverAddressInput.setContent(TextSequence.of(addr));
        }
        if (resourcePackSelect != null) {
            int idx = 0;
            if (resourceMode == class_642.class_643.field_3768) idx = 1;
            else if (resourceMode == class_642.class_643.field_3764) idx = 2;
            resourcePackSelect.setSelectedIndex(idx);
        }

        serverModalOpen = true;
        if (serverModalOverlay != null) serverModalOverlay.setShown(true);
    }

    /**
     * Blank names become "Minecraft Server"; the address is stored as cleaned, even if empty.
     */
    private void saveServer() {
        try {
            String name = WishPageHelper.cleanRawValue(serverNameInput != null ? WishPageHelper.getInputValue(serverNameInput) : "");
            if (name.isEmpty()) name = "Minecraft Server";
            String rawAddr = serverAddressInput != null ? WishPageHelper.getInputValue(serverAddressInput) : "";
            String addr = WishPageHelper.cleanRawValue(rawAddr != null ? rawAddr : "");

            // Edits change both the shared class_642 and the cached entry fields, so rows built
            // before the reload already show the new name and address.
            if (editingServer != null && editingServer.serverInfo != null) {
                editingServer.serverInfo.field_3752 = name;
                editingServer.serverInfo.field_3761 = addr;
                editingServer.serverInfo.method_2995(resourceMode);

                editingServer.name = name;
                editingServer.ip = addr;

                if (serverListStorage != null) {
                    boolean inStorage = false;
                    // When the edited object itself is no longer in storage, the first stored
                    // entry whose address equals the new address, ignoring case, receives the edit
                    // instead.
                    for (int i = 0; i < serverListStorage.method_2984(); i++) {
                        if (serverListStorage.method_2982(i) == editingServer.serverInfo) inStorage = true;
                    }
                    for (int i = 0; i < serverListStorage.method_2984(); i++) {
                        class_642 current = serverListStorage.method_2982(i);
                        if (current == editingServer.serverInfo || (!inStorage && current.field_3761 != null && current.field_3761.equalsIgnoreCase(addr))) {
                            current.field_3752 = name;
                            current.field_3761 = addr;
                            current.method_2995(resourceMode);
                            break;
                        }
                    }
                    serverListStorage.method_2987();
                }
            } else {
                // New servers are added with false as the second argument of method_2988 and then
                // written with method_2987.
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


    /**
     * Only the address field is cleared; the previous resource mode and edit state are untouched.
     */
    public void openDirectConnect() {
        if (dcAddressInput != null) {
            dcAddressInput.insertText("");

            dcAddressInput.setContent(TextSequence.of(""));
        }
        directModalOpen = true;
        if (directModalOverlay != null) directModalOverlay.setShown(true);
    }

    private void joinDirectConnect() {
        String raw = dcAddressInput != null ? WishPageHelper.getInputValue(dcAddressInput) : "";
        String addr = WishPageHelper.cleanRawValue(raw != null ? raw.trim() : "");
        // An empty address returns before closeModal, so the modal stays open for another try.
        if (addr.isEmpty()) return;

        closeModal();

        final String finalAddr = addr;
        // Direct connections use a throwaway class_642 named "Direct Server" that is never added
        // to storage.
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


    /**
     * Only opens the confirmation; nothing is removed until confirmDeleteServer runs.
     */
    private void deleteServer(ServerEntry entry) {
        if (entry == null) return;
        this.deletingServer = entry;
        if (cdMessage != null) {
            cdMessage.setContent(TextSequence.of("Are you sure you want to remove '" + entry.name + "'?"));
        }
        confirmModalOpen = true;
        if (confirmModalOverlay != null) confirmModalOverlay.setShown(true);
    }

    /**
     * Removes the entry's class_642 with method_2983 and writes with method_2987; the modal closes
     * and the list reloads whether or not that worked.
     */
    private void confirmDeleteServer() {
        try {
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
    /**
     * Uses the first visible server, else the first loaded one, else opens the add form.
     */
    public void testOpenEditServer() {

        if (!filteredServers.isEmpty()) {
            openServerOptions(filteredServers.get(0));
        } else if (!allServers.isEmpty()) {
            openServerOptions(allServers.get(0));
        } else {
            openAddServer();
        }
    }
    /**
     * Uses the first visible server, else the first loaded one, and does nothing when both lists
     * are empty.
     */
    public void testOpenDeleteModal() {
        if (!filteredServers.isEmpty()) {
            deleteServer(filteredServers.get(0));
        } else if (!allServers.isEmpty()) {
            deleteServer(allServers.get(0));
        }
    }

    /**
     * Sets text only when the node exists and is a TextElement; anything else, or a lookup error,
     * is ignored.
     */
    private void setLabel(UiRoot tree, String id, String text) {
        try {
            SceneNode node = tree.findNode(id);
            if (node instanceof TextElement tl) {
                tl.setContent(TextSequence.of(text));
            }
        } catch (Throwable t) {
        }
    }

    /**
     * Turns a plain box into a button that reacts to unhandled left-button presses only.
     */
    private void bindClickable(Box box, Runnable action) {
        if (box == null) return;
        box.setInteractive(true);
        box.observePointerPressed().subscribe(event -> {
            MouseClickEvent pointerEvent = event;
            if (pointerEvent.isHandled()) return;
            if (pointerEvent.isLeftButton() && pointerEvent.isPress()) {
                action.run();
            }
        });
    }



    /**
     * Opens the sort popup directly, without a click on the select.
     */
    public void toggleSortDropdown() {
        if (sortSelect != null) sortSelect.openPopup();
    }

    public Button getBackBtn() { return backBtn; }
    public Select<TextSequence> getSortSelect() { return sortSelect; }
    public Button getDirectBtn() { return directBtn; }
    public Button getRefreshBtn() { return refreshBtn; }
    public Button getAddServerBtn() { return addServerBtn; }
    public int getSortMode() { return sortMode; }

    /**
     * Returns null for a null tree or id, a missing node, a node of another type, or a lookup that
     * throws.
     */
    private static <T extends SceneNode> T findElement(UiRoot tree, String id, Class<T> type) {
        if (tree == null || id == null) return null;
        try {
            SceneNode node = tree.findNode(id);
            if (node != null && type.isInstance(node)) {
                return type.cast(node);
            }
        } catch (Throwable t) {
        }
        return null;
    }



    /**
     * A mutable view of one class_642: the constructor seeds it, and updateFromInfo copies in new
     * values after each ping callback.
     */
    public static class ServerEntry {
        public final class_642 serverInfo;
        public String name;
        public String ip;
        public String category;
        public String motd;
        public String playerCount;
        public int pingMs;
        public boolean verified;
        /**
         * Default icon, kept until the server supplies non-empty icon bytes.
         */
        public String iconUri = "resource:/assets/wishclient/textures/gui/icon/homepageicons/server.svg";

        /** Returns the version text, or an empty string when it names a proxy rather than a server version. */
        private static String cleanServerVersion(String v) {
            if (v == null) return "";
            String clean = v.trim();
            String lower = clean.toLowerCase();
            // The check is a substring match on lower-cased text, so " 1.20.4 " returns "1.20.4"
            // while any text containing "proxy" or another listed keyword returns "".
            if (lower.contains("velocity") || lower.contains("bungee") || lower.contains("waterfall") ||
                lower.contains("proxy") || lower.contains("ctd") || lower.contains("gate") || lower.contains("flamecord")) {
                return "";
            }
            return clean;
        }

        /**
         * Blank names fall back to "Minecraft Server" before and after cleaning, so name is never
         * empty.
         */
        public ServerEntry(class_642 info) {
            this.serverInfo = info;
            String srvName = (info.field_3752 != null && !info.field_3752.trim().isEmpty()) ? info.field_3752 : "Minecraft Server";
            this.name = WishPageHelper.cleanRawValue(srvName);
            if (this.name.isEmpty()) this.name = "Minecraft Server";
            // The cleaned name is written back into the class_642, so the stored record matches
            // what the row shows.
            if (!this.name.equals(info.field_3752)) {
                info.field_3752 = this.name;
            }
            this.ip = WishPageHelper.cleanRawValue(info.field_3761 != null ? info.field_3761 : "");

            String cleanVersion = "";
            if (info.field_3760 != null) {
                cleanVersion = cleanServerVersion(info.field_3760.getString());
            }
            this.category = cleanVersion;
            this.motd = info.field_3757 != null
                ? info.field_3757.getString()
                : "Pinging...";
            this.playerCount = info.field_3753 != null
                ? info.field_3753.getString()
                : "...";
            // The stored ping is narrowed to int and follows the same encoding as the row display.
            // Without an MOTD the server has not answered yet, so the ping is marked as pending.
            this.pingMs = info.field_3757 != null ? (int) info.field_3758 : -2;
            // Derived from fixed host substrings in the lower-cased address, so any subdomain of
            // those hosts counts too.
            this.verified = ip.toLowerCase().contains("hypixel.net") || ip.toLowerCase().contains("mineplex.com");
            resolveIcon();
        }

        /**
         * Called from ping callbacks. The name is replaced only by a non-blank value, the category
         * is cleared when no version is present, and pingMs is always copied.
         */
        public void updateFromInfo() {
            if (serverInfo == null) return;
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
            // Copied without a check, so any value the ping leaves in field_3758, including -1,
            // reaches the row display encoding.
            this.pingMs = (int) serverInfo.field_3758;
            this.verified = ip.toLowerCase().contains("hypixel.net") || ip.toLowerCase().contains("mineplex.com");
            resolveIcon();
        }

        /**
         * The last icon bytes encoded, kept so repeated pings with an unchanged icon skip
         * re-encoding.
         */
        private byte[] lastIconBytes = null;

        /**
         * Equal bytes leave iconUri unchanged; new bytes become a PNG data URI; null or empty
         * bytes restore the default icon.
         */
        public void resolveIcon() {
            if (serverInfo != null) {
                byte[] rawBytes = serverInfo.method_49306();
                if (rawBytes != null && rawBytes.length > 0) {

                    if (lastIconBytes != null && Arrays.equals(lastIconBytes, rawBytes)) {
                        return;
                    }
                    lastIconBytes = rawBytes;
                    // Base64 turns every 3 bytes into 4 characters, so a 3-byte icon becomes a
                    // 4-character payload after the "data:image/png;base64," prefix.
                    this.iconUri = "data:image/png;base64," + Base64.getEncoder().encodeToString(rawBytes);
                    return;
                }
            }
            lastIconBytes = null;
            this.iconUri = "resource:/assets/wishclient/textures/gui/icon/homepageicons/server.svg";
        }
    }

    public enum ModalType { NONE, DIRECT_CONNECT, ADD_SERVER, EDIT_SERVER, DELETE_SERVER }
}
