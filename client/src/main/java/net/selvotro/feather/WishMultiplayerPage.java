/*
 * Builds the multiplayer server browser from a markup template: it binds the header, tabs, search
 * box, sort select and three modal cards, then shows one row per stored server. Servers are read
 * from class_641 into ServerEntry objects. These are held in allServers and in a static cache that
 * later instances show at once, then narrowed into filteredServers by tab, search text and sort
 * mode. Each entry is pinged off the client thread, and the ping callbacks refresh the entry and
 * call scheduleUpdate, which debounces and hands the redraw back to the client thread. Add, edit
 * and delete go through modals that write to the stored list and then reload it. tick drives the
 * pinger and flushes deferred redraws, and cleanup stops the pinger before the page is left.
 */
package net.selvotro.feather;

import it.unimi.dsi.fastutil.ints.IntConsumer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.class_12239;
import net.minecraft.class_310;
import net.minecraft.class_412;
import net.minecraft.class_437;
import net.minecraft.class_639;
import net.minecraft.class_641;
import net.minecraft.class_642;
import net.minecraft.class_644;

/**
 * The panel content comes from one template instantiated in the constructor; every node reference
 * below is looked up from it once and may stay null if the template lacks that id.
 */
public class WishMultiplayerPage extends RoutedPanel {

    /**
     * Passed as the parent screen when a connection is started, in connectToServer and
     * onDirectConnectJoin.
     */
    private final class_437 screen;
    /**
     * Target of the back button; when null the back button opens a new WishTitleScreen instead.
     */
    private final class_437 parentScreen;
    /**
     * Taken from class_310.method_1551() in the constructor and used for screen switches, for
     * execute() hops to the client thread and for the pinger's option argument.
     */
    private final class_310 client;

    /**
     * One pinger per page: pingAllServers starts pings with method_3003, tick polls it with
     * method_3000 and cleanup calls method_3004 on it.
     */
    private final class_644 serverPinger = new class_644();
    /**
     * Full server list in storage order; loadServers replaces its contents under its own monitor,
     * and applySortAndFilter reads it to build the visible list.
     */
    private final List<ServerEntry> allServers = new ArrayList<>();
    /**
     * Visible order after tab, search and sort; after a full rebuild, index i here matches
     * renderedHolders index i.
     */
    private final List<ServerEntry> filteredServers = new ArrayList<>();
    /**
     * Keyed by the address string (entry.ip), not by entry, so two entries with the same address
     * share one star, and editing an address leaves the old address in the set.
     */
    private final Set<String> favoriteServers = new HashSet<>();
    
    /**
     * Resolved once when the class loads, inside the client's field_1697 directory; read and
     * written as plain lines, one favourite address per line.
     */
    private static final File FAV_FILE = new File(class_310.method_1551().field_1697, "wish_favorites.json");
    /**
     * Static, so the row template is parsed once and reused by every later page instance.
     */
    private static MarkupTemplate cachedItemTemplate = null;
    
    /**
     * Created lazily by loadServers; while it is null, onEditServerDone and
     * onDeleteServerConfirmed skip writing to storage but still close the modal and reload.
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

    // Modals
    private ModalType currentModal = ModalType.NONE;
    /**
     * The entry being edited or deleted; the edit and delete modals set it and closeModal clears
     * it, so onEditServerDone and onDeleteServerConfirmed only see it while their modal is open.
     */
    private ServerEntry activeServerItem = null;
    /**
     * Kept in step with esResourcePackSelect through the fixed mapping index 0 to field_3767, 1 to
     * field_3768 and 2 to field_3764; onEditServerDone writes it into the server info.
     */
    private class_642.class_643 esResourceMode = class_642.class_643.field_3767;

    /**
     * Set by each open method only after its early return checks pass, and exposed through
     * isModalOpen.
     */
    private boolean modalOpen = false;
    private Box modalOverlay;

    private Box directConnectCard;
    /**
     * Shared by all instances and guarded by its own monitor; it lets a new page draw the last
     * loaded list before its own loadServers finishes.
     */
    private static final List<ServerEntry> STATIC_SERVERS_CACHE = new ArrayList<>();
    /**
     * Row holders from the last full rebuild; the fast path in updateServerListDisplay compares
     * them by index and entry identity against filteredServers.
     */
    private final List<ServerRowHolder> renderedHolders = new ArrayList<>();
    /**
     * Per-instance lazy cache of the loading placeholder row template.
     */
    private MarkupTemplate cachedSkeletonTemplate;
    /**
     * True until the first load finishes or the static cache is used; while true, an empty
     * filtered list shows placeholder rows instead of the no-servers panel.
     */
    private boolean isLoading = true;

    private Box editServerCard;
    private Box confirmDeleteCard;

    // Modal component references
    private TextInput dcAddressInput;
    private TextElement esCardTitle;
    private TextInput esNameInput;
    private TextInput esAddressInput;
    private Select<TextSequence> esResourcePackSelect;

    private TextElement cdCardMessage;
    private Button cdConfirmBtn;

    // State
    private int sortMode = 0; 
    /**
     * Always stored trimmed and lower-cased by the search key handler; the empty string means no
     * search filter.
     */
    private String currentSearch = "";

    /**
     * A position in filteredServers, not an entry, so after a re-sort or refilter the highlight
     * stays on the same row position.
     */
    private int selectedIndex = 0;
    private long lastClickTime = 0;

    /**
     * Only the All tab sets 0 outright; the Favorites tab flips between 0 and 1.
     */
    private int activeFilterTab = 0; // 0: All, 1: Favorites

    /**
     * Time of the last accepted scheduleUpdate, used both for its 150 ms window and by tick to
     * decide when a deferred request may run.
     */
    private long lastScheduleTime = 0;
    /**
     * Set while a display task is queued on the client and cleared by that task, so ping threads
     * queue at most one task at a time.
     */
    private final AtomicBoolean updateScheduled = new AtomicBoolean(false);
    /**
     * Volatile because ping threads set it in scheduleUpdate and the client thread reads it in
     * tick.
     */
    private volatile boolean updateDeferred = false;
    /**
     * Start of toggleFavorite's 200 ms window; it is updated even when the call then returns on a
     * null entry.
     */
    private long lastFavToggleTime = 0;

    /**
     * Order matters: favourites load first so the first filter and sort see them, and controls are
     * bound before any display call because updateServerListDisplay does nothing while
     * serverListPanel is null.
     */
    public WishMultiplayerPage(class_437 screen, class_437 parentScreen) {
        super("Multiplayer");
        this.screen = screen;
        this.parentScreen = parentScreen;
        this.client = class_310.method_1551();

        loadFavorites();

        // Load template
        MarkupTemplate template = UiLoader.loadTemplate("wish:ui/menu/multiplayer.xml");
        // Returns the root used for every getNode/findNode lookup in bindHeaderAndControls.
        UiRoot root = template.instantiate(this);
        
        // Bind header and control panels
        bindHeaderAndControls(root);

        // Show cached servers right away if available, otherwise the loading placeholder
        synchronized (STATIC_SERVERS_CACHE) {
            // A cached list means the data was loaded at least once, so isLoading is cleared and
            // the rows are drawn from the cache at once.
            if (!STATIC_SERVERS_CACHE.isEmpty()) {
                allServers.addAll(STATIC_SERVERS_CACHE);
                isLoading = false;
                applySortAndFilter();
            } else {
                // With no cache, filteredServers is still empty and isLoading is true, so this
                // draws the four placeholder rows.
                updateServerListDisplay();
            }
        }
        // Runs even after a cache hit, so the rows are replaced with freshly read entries and
        // every server is pinged again.
        loadServers();
    }

    /**
     * Every lookup is null-checked, but an exception anywhere aborts the rest of the binding after
     * logging, leaving later fields null; the rest of the class checks those fields before use.
     */
    private void bindHeaderAndControls(UiRoot root) {
        try {
            // Header
            TextElement titleText = root.getNode("mpTitle", TextElement.class);
            if (titleText != null) {
                titleText.setContent(TextSequence.of("Multiplayer"));
            }
            TextElement subtitleText = root.getNode("mpSubtitle", TextElement.class);
            if (subtitleText != null) {
                subtitleText.setContent(TextSequence.of("Connect to your friends or join a server and play together."));
            }

            // Back Button
            this.backBtn = root.getNode("backBtn", Button.class);
            if (this.backBtn != null) {
                this.backBtn.setText(TextSequence.of("Back"));
                // cleanup stops the pinger before the screen changes, so pings for this page are
                // not left running.
                this.backBtn.setAction(() -> {
                    cleanup();
                    if (parentScreen != null) {
                        client.method_1507(parentScreen);
                    } else {
                        client.method_1507(new WishTitleScreen());
                    }
                });
            }

            // Search icon
            TextElement searchIcon = root.getNode("searchIcon", TextElement.class);
            if (searchIcon != null) {
                UiHelper.applyIconGlyph(searchIcon, '\uf002');
            }

            // Search Input
            this.searchInput = root.getNode("searchInput", TextInput.class);
            if (this.searchInput != null) {
                // Re-filter whenever a key event reaches the search field
                try {
                    // Fires on every key event, including ones that do not change the text;
                    // comparing with currentSearch skips refiltering then. Typing " Lobby" stores
                    // "lobby".
                    this.searchInput.observeKey().subscribe(event -> {
                        String text = IconSetter.getText(this.searchInput);
                        String lower = text != null ? text.trim().toLowerCase() : "";
                        if (!lower.equals(this.currentSearch)) {
                            this.currentSearch = lower;
                            applySortAndFilter();
                        }
                    });
                } catch (Throwable ignored) {}
            }

            // Sort Select
            this.sortSelect = root.getNode("sortSelect", Select.class);
            if (this.sortSelect != null) {
                // The option order defines sortMode: 0 featured, 1 ping, 2 name, matching the
                // branches in applySortAndFilter and scheduleUpdate.
                List<TextSequence> options = Arrays.asList(
                    TextSequence.of("Sort by: Featured"),
                    TextSequence.of("Sort by: Ping (Lowest)"),
                    TextSequence.of("Sort by: Name (A-Z)")
                );
                this.sortSelect.setOptions(options);
                // sortMode is an instance field starting at 0, so every new page opens on the
                // first option.
                this.sortSelect.setSelectedIndex(this.sortMode);
                try {
                    for (TextElement t : this.sortSelect.findAll(TextElement.class)) {
                        if (t.getStyleSet() != null && t.getStyleSet().containsName("select-arrow-icon")) {
                            UiHelper.applyIconGlyph(t, '\uf078');
                        }
                    }
                } catch (Throwable ignored) {}
                // The cast picks the fastutil IntConsumer overload; the lambda parameter has the
                // field's name, so this.sortMode is needed to store it.
                this.sortSelect.setOnChange((IntConsumer) sortMode -> {
                    this.sortMode = sortMode;
                    applySortAndFilter();
                });
            }

            // Action Buttons
            this.directBtn = root.getNode("directBtn", Button.class);
            if (this.directBtn != null) {
                this.directBtn.setText(TextSequence.of("Direct Connect"));
                this.directBtn.setAction(this::openDirectConnectModal);
            }
            this.refreshBtn = root.getNode("refreshBtn", Button.class);
            if (this.refreshBtn != null) {
                this.refreshBtn.setText(TextSequence.of("Refresh"));
                // Refresh rereads storage, replaces every ServerEntry and starts a new ping for
                // each.
                this.refreshBtn.setAction(this::loadServers);
            }
            this.addServerBtn = root.getNode("addServerBtn", Button.class);
            if (this.addServerBtn != null) {
                this.addServerBtn.setText(TextSequence.of("+ Add Server"));
                this.addServerBtn.setAction(this::openAddServerModal);
            }

            // Tabs
            this.allTabBtn = root.getNode("allTabBtn", Button.class);
            if (this.allTabBtn != null) {
                this.allTabBtn.setText(TextSequence.of("All Servers"));
                // Always selects All, whatever the current tab.
                this.allTabBtn.setAction(() -> {
                    this.activeFilterTab = 0;
                    if (this.allTabBtn != null) this.allTabBtn.getStyleSet().addName("active");
                    if (this.favTabBtn != null) this.favTabBtn.getStyleSet().removeName("active");
                    applySortAndFilter();
                });
            }
            this.favTabBtn = root.getNode("favTabBtn", Button.class);
            if (this.favTabBtn != null) {
                this.favTabBtn.setText(TextSequence.of("\u2605 Favorites"));
                this.favTabBtn.setAction(() -> {
                    // Clicking Favorites while it is active returns to All, and the active style
                    // moves with the tab.
                    this.activeFilterTab = this.activeFilterTab == 1 ? 0 : 1;
                    if (this.activeFilterTab == 1) {
                        this.favTabBtn.getStyleSet().addName("active");
                        if (this.allTabBtn != null) this.allTabBtn.getStyleSet().removeName("active");
                    } else {
                        this.favTabBtn.getStyleSet().removeName("active");
                        if (this.allTabBtn != null) this.allTabBtn.getStyleSet().addName("active");
                    }
                    applySortAndFilter();
                });
            }

            // Server List Box & No Servers Panel
            this.serverListPanel = root.getNode("serverList", Box.class);
            this.noServersPanel = root.getNode("noServers", Box.class);
            if (this.noServersPanel != null) {
                TextElement noServersText = root.getNode("noServersText", TextElement.class);
                if (noServersText != null) {
                    noServersText.setContent(TextSequence.of("No servers found."));
                }
                this.noServersPanel.setShown(false);
            }

            // Modals setup
            this.modalOverlay = root.findNode("modalOverlay") instanceof Box ? (Box) root.findNode("modalOverlay") : null;
            if (this.modalOverlay != null) this.modalOverlay.setShown(false);

            this.directConnectCard = root.findNode("directConnectCard") instanceof Box ? (Box) root.findNode("directConnectCard") : null;
            this.editServerCard = root.findNode("editServerCard") instanceof Box ? (Box) root.findNode("editServerCard") : null;
            this.confirmDeleteCard = root.findNode("confirmDeleteCard") instanceof Box ? (Box) root.findNode("confirmDeleteCard") : null;

            // Direct Connect Modal labels
            setLabel(root, "dcTitle", "Direct Connection");
            setLabel(root, "dcAddressLabel", "Server Address");
            setLabel(root, "dcHintLabel", "Enter a server IP or hostname (e.g. play.example.com)");
            setLabel(root, "dcJoinLabel", "Join Server");
            setLabel(root, "dcCancelIcon", "\u2715");
            setLabel(root, "dcCancelLabel", "Cancel");

            // Edit Server Modal labels
            setLabel(root, "esCardTitle", "Edit Server Info");
            setLabel(root, "esNameLabel", "Server Name");
            setLabel(root, "esAddressLabel", "Server Address");
            setLabel(root, "esDoneLabel", "Done");
            setLabel(root, "esCancelIcon", "\u2715");
            setLabel(root, "esCancelLabel", "Cancel");

            // Confirm Delete Modal labels
            setLabel(root, "cdCardTitle", "Delete Server");
            setLabel(root, "cdCardMessage", "Are you sure you want to remove this server?");

            // Cache Modal Component References
            this.dcAddressInput = root.findNode("dcAddressInput") instanceof TextInput ? (TextInput) root.findNode("dcAddressInput") : null;
            this.esCardTitle = root.findNode("esCardTitle") instanceof TextElement ? (TextElement) root.findNode("esCardTitle") : null;
            this.esNameInput = root.findNode("esNameInput") instanceof TextInput ? (TextInput) root.findNode("esNameInput") : null;
            this.esAddressInput = root.findNode("esAddressInput") instanceof TextInput ? (TextInput) root.findNode("esAddressInput") : null;
            // Unchecked cast: only the raw Select type is checked, so the option type is assumed.
            this.esResourcePackSelect = root.findNode("esResourcePackSelect") instanceof Select ? (Select<TextSequence>) root.findNode("esResourcePackSelect") : null;
            this.cdCardMessage = root.findNode("cdCardMessage") instanceof TextElement ? (TextElement) root.findNode("cdCardMessage") : null;

            if (this.esResourcePackSelect != null) {
                List<TextSequence> options = Arrays.asList(
                    TextSequence.of("Server Resource Packs: Prompt"),
                    TextSequence.of("Server Resource Packs: Enabled"),
                    TextSequence.of("Server Resource Packs: Disabled")
                );
                this.esResourcePackSelect.setOptions(options);
                this.esResourcePackSelect.setSelectedIndex(0);
                // Index to mode mapping; any index other than 1 or 2 falls back to field_3767, and
                // openEditServerModal applies the reverse mapping.
                this.esResourcePackSelect.setOnChange((IntConsumer) idx -> {
                    if (idx == 1) esResourceMode = class_642.class_643.field_3768;
                    else if (idx == 2) esResourceMode = class_642.class_643.field_3764;
                    else esResourceMode = class_642.class_643.field_3767;
                });
            }

            this.cdConfirmBtn = root.findNode("cdConfirmBtn") instanceof Button ? (Button) root.findNode("cdConfirmBtn") : null;
            if (this.cdConfirmBtn != null) {
                this.cdConfirmBtn.setText(TextSequence.of("Delete"));
                this.cdConfirmBtn.setAction(this::onDeleteServerConfirmed);
            }
            Button cdCancelBtn = root.findNode("cdCancelBtn") instanceof Button ? (Button) root.findNode("cdCancelBtn") : null;
            if (cdCancelBtn != null) {
                cdCancelBtn.setText(TextSequence.of("Cancel"));
                cdCancelBtn.setAction(this::closeModal);
            }

            // Bind pointer clicks
            bindClickable((Box) (root.findNode("modalScrim") instanceof Box ? root.findNode("modalScrim") : null), this::closeModal);
            bindClickable((Box) (root.findNode("dcCancelBtn") instanceof Box ? root.findNode("dcCancelBtn") : null), this::closeModal);
            bindClickable((Box) (root.findNode("dcJoinBtn") instanceof Box ? root.findNode("dcJoinBtn") : null), this::onDirectConnectJoin);
            bindClickable((Box) (root.findNode("esCancelBtn") instanceof Box ? root.findNode("esCancelBtn") : null), this::closeModal);
            bindClickable((Box) (root.findNode("esDoneBtn") instanceof Box ? root.findNode("esDoneBtn") : null), this::onEditServerDone);

        } catch (Throwable t) {
            System.err.println("[WishMultiplayerPage] Error binding controls: " + t.getMessage());
            t.printStackTrace();
        }
    }

    /**
     * readAllLines reads the whole file before anything is added, so a read error leaves the set
     * empty, and a missing file also means no favourites. Blank lines are skipped and other lines
     * are trimmed.
     */
    private void loadFavorites() {
        this.favoriteServers.clear();
        try {
            if (FAV_FILE.exists()) {
                List<String> lines = Files.readAllLines(FAV_FILE.toPath(), StandardCharsets.UTF_8);
                for (String line : lines) {
                    String trimmed = line.trim();
                    if (!trimmed.isEmpty()) {
                        this.favoriteServers.add(trimmed);
                    }
                }
            }
        } catch (Throwable t) {
            // Ignore
        }
    }

    /**
     * Overwrites the file with one line per address in HashSet iteration order; on failure the
     * change lives only in memory until the next successful save.
     */
    private void saveFavorites() {
        try {
            Files.write(FAV_FILE.toPath(), this.favoriteServers, StandardCharsets.UTF_8);
        } catch (Throwable t) {
            // Ignore
        }
    }

    /**
     * The favourite button calls this from both its action and its pointer hook, and the 200 ms
     * window lets two calls close together flip the state only once: a call at 1000 ms is
     * accepted, one at 1150 ms is dropped and one at 1250 ms is accepted.
     */
    private synchronized void toggleFavorite(ServerEntry entry) {
        long now = System.currentTimeMillis();
        if (now - this.lastFavToggleTime < 200) {
            return;
        }
        this.lastFavToggleTime = now;

        if (entry == null || entry.ip == null) return;
        if (this.favoriteServers.contains(entry.ip)) {
            this.favoriteServers.remove(entry.ip);
        } else {
            this.favoriteServers.add(entry.ip);
        }
        this.saveFavorites();
        // Refilters and re-sorts, because the Favorites tab and the featured order both depend on
        // the set.
        this.applySortAndFilter();
    }

    /**
     * Called from ping callbacks on pinger threads. With calls at 0 ms and 100 ms, the first
     * queues a task and the second only sets updateDeferred; a tick at 160 ms sees 160 ≥ 150 and
     * calls this again, which is accepted.
     */
    public void scheduleUpdate() {
        long now = System.currentTimeMillis();
        // Debounce list refreshes to at most one per 150ms
        if (now - this.lastScheduleTime < 150) {
            this.updateDeferred = true;
            return;
        }
        this.lastScheduleTime = now;
        this.updateDeferred = false;

        // At most one display task is queued on the client at a time. The flag is cleared inside
        // the task before the update runs, so a ping result that arrives during the update can
        // queue another. Calls inside the 150 ms window are deferred, and tick requests them
        // once the window has passed.
        if (this.updateScheduled.compareAndSet(false, true)) {
            this.client.execute(() -> {
                this.updateScheduled.set(false);
                // Under the ping sort, new ping values can change the row order, so a full re-sort
                // is needed; the other modes do not depend on ping results, so refreshing the rows
                // is enough.
                if (this.sortMode == 1) {
                    applySortAndFilter();
                } else {
                    updateServerListDisplay();
                }
            });
        }
    }

    /**
     * method_2981 rereads the stored list, then method_2984 gives the count and method_2982(i)
     * each entry, with null entries skipped. New ServerEntry objects are created each time, so
     * rows bound to the old ones fail the identity check and are rebuilt.
     */
    public void loadServers() {
        try {
            if (this.serverListStorage == null) {
                this.serverListStorage = new class_641(this.client);
            }
            this.serverListStorage.method_2981();
            List<ServerEntry> loaded = new ArrayList<>();
            int count = this.serverListStorage.method_2984();
            for (int i = 0; i < count; i++) {
                class_642 info = this.serverListStorage.method_2982(i);
                if (info != null) {
                    loaded.add(new ServerEntry(info));
                }
            }

            // Locks allServers, then the static cache; the constructor only takes the cache lock,
            // so the two are never taken in the opposite order.
            synchronized (this.allServers) {
                this.allServers.clear();
                this.allServers.addAll(loaded);
                synchronized (STATIC_SERVERS_CACHE) {
                    STATIC_SERVERS_CACHE.clear();
                    STATIC_SERVERS_CACHE.addAll(loaded);
                }
                this.isLoading = false;
                // Runs while allServers is locked, so a concurrent pingAllServers snapshot sees
                // either the old or the new list, never a half-filled one.
                applySortAndFilter();
            }

            // Ping all servers
            pingAllServers();

        } catch (Throwable t) {
            System.err.println("[WishMultiplayerPage] Error loading servers: " + t.getMessage());
            t.printStackTrace();
            // On failure the display reset runs on the client thread: the list is emptied and
            // isLoading cleared, so the no-servers panel replaces any placeholders. The static
            // cache keeps its previous contents.
            this.client.execute(() -> {
                synchronized (this.allServers) {
                    this.allServers.clear();
                    this.isLoading = false;
                    applySortAndFilter();
                }
            });
        }
    }

    /**
     * Pings a copy of allServers, so a reload during pinging does not change the iteration;
     * callbacks still update the entries they captured, even if a reload has since replaced them.
     */
    private void pingAllServers() {
        List<ServerEntry> targetList;
        synchronized (this.allServers) {
            targetList = new ArrayList<>(this.allServers);
        }
        for (ServerEntry entry : targetList) {
            if (entry.serverInfo == null) continue;
            // The ping resolves the host and connects, so it runs on the other page's pinger pool,
            // not the client thread.
            wish.client.ui.page.WishMultiplayerPage.PING_EXECUTOR.execute(() -> {
                try {
                    // Both callbacks do the same work: method_3003 is handed the entry's own
                    // class_642, and updateFromInfo copies its fields into the entry before a
                    // redraw is requested.
                    this.serverPinger.method_3003(
                        entry.serverInfo,
                        () -> {
                            entry.updateFromInfo();
                            scheduleUpdate();
                        },
                        () -> {
                            entry.updateFromInfo();
                            scheduleUpdate();
                        },
                        class_12239.method_75867(this.client.field_1690.method_1639())
                    );
                } catch (Throwable t) {
                    // Mark the entry as offline if the ping could not be started
                    entry.serverInfo.field_3758 = -1L;
                    // -1 is the offline code, so the row shows "Offline" and the ping sort places
                    // it last.
                    entry.updateFromInfo();
                    scheduleUpdate();
                }
            });
        }
    }

    /**
     * Expected to be called regularly by the owning screen; without it the pinger is not polled
     * and a deferred redraw stays pending.
     */
    public void tick() {
        try {
            this.serverPinger.method_3000();
        } catch (Throwable ignored) {}
        // Flushes a request that scheduleUpdate deferred, once its 150 ms window has passed.
        if (this.updateDeferred && System.currentTimeMillis() - this.lastScheduleTime >= 150) {
            scheduleUpdate();
        }
    }

    /**
     * Errors are ignored, so calling this more than once, as the back, join and direct-connect
     * paths can, has no effect beyond the pinger call.
     */
    public void cleanup() {
        try {
            this.serverPinger.method_3004();
        } catch (Throwable ignored) {}
    }

    /**
     * Rebuilds filteredServers from allServers, then sorts. List.sort is stable, so ties keep
     * storage order. The ping sort maps negative values to 9999, so pings 40, -1 and 12 sort as
     * 12, 40, -1. The name sort ignores case. Any other sortMode leaves the filter order.
     */
    private void applySortAndFilter() {
        this.filteredServers.clear();

        // Filter
        for (ServerEntry entry : allServers) {
            // Favorites are matched by address, so an entry whose address was edited drops out of
            // this tab.
            if (this.activeFilterTab == 1) { // Favorites tab
                if (!this.favoriteServers.contains(entry.ip)) {
                    continue;
                }
            }

            // Substring match on lower-cased name, address or MOTD text; an entry not yet answered
            // has MOTD "Pinging...", so the search "ping" matches it.
            if (!this.currentSearch.isEmpty()) {
                if (!entry.name.toLowerCase().contains(this.currentSearch) &&
                    !entry.ip.toLowerCase().contains(this.currentSearch) &&
                    !entry.motd.toLowerCase().contains(this.currentSearch)) {
                    continue;
                }
            }
            this.filteredServers.add(entry);
        }

        // Sort
        if (this.sortMode == 0) {
            // Featured: favorites first, then verified servers
            this.filteredServers.sort((a, b) -> {
                boolean aFav = this.favoriteServers.contains(a.ip);
                boolean bFav = this.favoriteServers.contains(b.ip);
                // Favourites come first, then entries marked verified: a favourite A and a
                // verified B sort A, B, while two favourites where only B is verified sort B, A.
                if (aFav != bFav) return Boolean.compare(bFav, aFav);
                return Boolean.compare(b.verified, a.verified);
            });
        } else if (this.sortMode == 1) {
            // Ping: lowest ping first (offline/pinging = 9999)
            this.filteredServers.sort(Comparator.comparingInt(s -> s.pingMs >= 0 ? s.pingMs : 9999));
        } else if (this.sortMode == 2) {
            // Name: A-Z
            this.filteredServers.sort((a, b) -> a.name.compareToIgnoreCase(b.name));
        }

        // Always ends in a redraw, which either updates the existing rows in place or rebuilds
        // them.
        updateServerListDisplay();
    }

    /**
     * Three outcomes: an empty list shows placeholders or the no-servers panel, an unchanged order
     * updates the rows in place, and anything else rebuilds every row.
     */
    private void updateServerListDisplay() {
        if (this.serverListPanel == null) return;

        if (this.filteredServers.isEmpty()) {
            // Clearing the holders here forces the next non-empty call to rebuild instead of
            // taking the fast path.
            this.renderedHolders.clear();
            this.serverListPanel.clearChildren();
            if (this.isLoading) {
                if (this.noServersPanel != null) this.noServersPanel.setShown(false);

                if (this.cachedSkeletonTemplate == null) {
                    this.cachedSkeletonTemplate = UiLoader.loadTemplate("wish:ui/menu/multiplayer-skeleton-item.xml");
                }

                // Exactly four placeholder rows; a row that fails to build is skipped without
                // affecting the others.
                for (int i = 0; i < 4; i++) {
                    try {
                        UiRoot skeletonRoot = this.cachedSkeletonTemplate.create();
                        this.serverListPanel.addChild(skeletonRoot.getRoot());
                    } catch (Throwable ignored) {}
                }
            } else {
                // Shown whenever loading has finished and nothing passes the filter, including an
                // empty Favorites tab or a search with no match.
                if (this.noServersPanel != null) this.noServersPanel.setShown(true);
            }
            return;
        }

        if (this.noServersPanel != null) this.noServersPanel.setShown(false);

        // If the rows still show the same entries in the same order, update their values in place
        if (this.renderedHolders.size() == this.filteredServers.size()) {
            boolean sameOrder = true;
            for (int i = 0; i < this.filteredServers.size(); i++) {
                if (this.renderedHolders.get(i).boundEntry != this.filteredServers.get(i)) {
                    sameOrder = false;
                    break;
                }
            }
            if (sameOrder) {
                for (int i = 0; i < this.filteredServers.size(); i++) {
                    // Refreshes only the icon, star, MOTD, player count and ping; name, address
                    // and category are set when the row is built.
                    this.renderedHolders.get(i).updateLiveValues(this.filteredServers.get(i));
                }
                return;
            }
        }

        this.serverListPanel.clearChildren();
        this.renderedHolders.clear();

        // Load and rebuild rows only on list structure changes or first load
        if (cachedItemTemplate == null) {
            // The item template is loaded on the first rebuild that has rows and then shared
            // through the static field.
            cachedItemTemplate = UiLoader.loadTemplate("wish:ui/menu/multiplayer-item.xml");
        }

        for (int i = 0; i < this.filteredServers.size(); i++) {
            // The row's position at build time, captured for the click handler and compared
            // against selectedIndex.
            final int idx = i;
            final ServerEntry entry = this.filteredServers.get(i);
            try {
                UiRoot rowRoot = cachedItemTemplate.create();
                SceneNode row = rowRoot.getRoot();

                // Highlight is by position, so the same slot stays selected across rebuilds even
                // when a different server lands there.
                if (idx == this.selectedIndex) {
                    row.getStyleSet().addName("selected");
                }

                // Icon image slot
                ImageElement serverThumb = rowRoot.getNode("serverThumb", ImageElement.class);
                if (serverThumb != null) {
                    // Either a data URI built from the server's favicon bytes or the default
                    // resource path, both set by ServerEntry.resolveIcon.
                    serverThumb.setSource(entry.iconUri);
                }

                // Name
                TextElement nameText = rowRoot.getNode("serverName", TextElement.class);
                if (nameText != null) {
                    nameText.setContent(TextSequence.of(entry.name));
                }

                // Verified badge
                Box verifiedBadge = rowRoot.getNode("verifiedBadge", Box.class);
                if (verifiedBadge != null) {
                    verifiedBadge.setShown(entry.verified);
                    TextElement vIcon = rowRoot.getNode("verifiedIcon", TextElement.class);
                    if (vIcon != null) {
                        UiHelper.applyIconGlyph(vIcon, '\uf00c');
                    }
                }

                // Category
                TextElement catText = rowRoot.getNode("serverCategory", TextElement.class);
                Box metaSep = rowRoot.getNode("metaSep", Box.class);
                // A blank category hides both the text and its separator; cleanServerVersion
                // returns "" for text containing any of its blocked words, which hides the pair.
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

                // IP address
                TextElement ipText = rowRoot.getNode("serverIp", TextElement.class);
                if (ipText != null) {
                    ipText.setContent(TextSequence.of(entry.ip));
                }

                // MOTD, keeping its formatting when available
                TextElement motdText = rowRoot.getNode("serverMotd", TextElement.class);
                if (motdText != null) {
                    // When the server's description component is present it is shown with its
                    // formatting; otherwise the plain motd string, or "A Minecraft Server" when
                    // that is blank.
                    if (entry.serverInfo != null && entry.serverInfo.field_3757 != null) {
                        motdText.setContent(TextSequence.ofComponent(entry.serverInfo.field_3757));
                    } else {
                        String labelText = (entry.motd != null && !entry.motd.trim().isEmpty()) ? entry.motd : "A Minecraft Server";
                        motdText.setContent(TextSequence.of(labelText));
                    }
                }

                // Favorite Button
                Button favBtn = rowRoot.getNode("favBtn", Button.class);
                TextElement favIcon = rowRoot.getNode("favIcon", TextElement.class);
                if (favBtn != null) {
                    // Star state is read from the shared favourites set by address, the same way
                    // updateLiveValues reads it.
                    boolean isFav = favoriteServers.contains(entry.ip);
                    if (isFav) {
                        favBtn.getStyleSet().addName("active");
                    } else {
                        favBtn.getStyleSet().removeName("active");
                    }
                    if (favIcon != null) {
                        UiHelper.applyIconGlyph(favIcon, '\uf005');
                        if (isFav) favIcon.getStyleSet().addName("active");
                        else favIcon.getStyleSet().removeName("active");
                    }
                    // Both hooks call toggleFavorite, whose 200 ms window keeps one press from
                    // toggling twice.
                    favBtn.setAction(() -> this.toggleFavorite(entry));
                    bindClickable(favBtn, () -> this.toggleFavorite(entry));
                }

                // Player count
                TextElement playerIcon = rowRoot.getNode("playerIcon", TextElement.class);
                if (playerIcon != null) {
                    UiHelper.applyIconGlyph(playerIcon, '\uf0c0');
                }

                TextElement playerCountEl = rowRoot.getNode("playerCount", TextElement.class);
                if (playerCountEl != null) {
                    playerCountEl.setContent(TextSequence.of(entry.playerCount));
                }

                // Ping
                TextElement pingIcon = rowRoot.getNode("pingIcon", TextElement.class);
                if (pingIcon != null) {
                    UiHelper.applyIconGlyph(pingIcon, '\uf012');
                }
                TextElement pingEl = rowRoot.getNode("pingMs", TextElement.class);
                if (pingEl != null) {
                    // The same three-way text as in ServerRowHolder.updateLiveValues; keep the two
                    // in step, since the fast path uses the other copy.
                    if (entry.pingMs >= 0) {
                        pingEl.setContent(TextSequence.of(entry.pingMs + " ms"));
                    } else if (entry.pingMs == -1) {
                        pingEl.setContent(TextSequence.of("Offline"));
                    } else {
                        pingEl.setContent(TextSequence.of("Pinging..."));
                    }
                }

                // Holders are appended in filtered order so the fast path can match them to
                // filteredServers by index; the holder is bound to this exact entry object.
                ServerRowHolder holder = new ServerRowHolder(row, serverThumb, nameText, catText, metaSep, ipText, motdText, playerCountEl, pingEl, favBtn, favIcon, entry);
                this.renderedHolders.add(holder);

                // Row action buttons
                Button joinBtn = rowRoot.getNode("joinBtn", Button.class);
                if (joinBtn != null) {
                    joinBtn.setText(TextSequence.of("Join"));
                    TextElement playIcon = rowRoot.getNode("playIcon", TextElement.class);
                    if (playIcon != null) UiHelper.applyIconGlyph(playIcon, '\uf04b');
                    // Join connects at once, with no modal.
                    joinBtn.setAction(() -> connectToServer(entry));
                }

                Button optionsBtn = rowRoot.getNode("optionsBtn", Button.class);
                if (optionsBtn != null) {
                    TextElement moreIcon = rowRoot.getNode("moreIcon", TextElement.class);
                    if (moreIcon != null) UiHelper.applyIconGlyph(moreIcon, '\uf044');
                    // Options opens the edit modal; delete below opens a confirmation first. Both
                    // do nothing for entries without server info.
                    optionsBtn.setAction(() -> openServerOptions(entry));
                }

                Button deleteBtn = rowRoot.getNode("deleteBtn", Button.class);
                if (deleteBtn != null) {
                    TextElement deleteIcon = rowRoot.getNode("deleteIcon", TextElement.class);
                    if (deleteIcon != null) UiHelper.applyIconGlyph(deleteIcon, '\uf1f8');
                    deleteBtn.setAction(() -> deleteServer(entry));
                }

                // Highlight the row on left click
                if (row instanceof InputEventNode) {
                    // The row becomes interactive so pointer presses reach this handler.
                    InputEventNode inputNode = (InputEventNode) row;
                    inputNode.setInteractive(true);
                    // Presses already handled by a child are ignored. Moving the selection removes
                    // the style from the old row and adds it to the new one; both indices are
                    // bounds-checked against the current holders before use.
                    inputNode.observePointerPressed().subscribe(event -> {
                        if (event.isHandled()) return;
                        if (event.isLeftButton() && event.isPress()) {
                            if (this.selectedIndex != idx) {
                                int oldIdx = this.selectedIndex;
                                this.selectedIndex = idx;
                                // oldIdx may point past the end if the list was rebuilt shorter
                                // since it was set.
                                if (oldIdx >= 0 && oldIdx < this.renderedHolders.size()) {
                                    this.renderedHolders.get(oldIdx).row.getStyleSet().removeName("selected");
                                }
                                if (this.selectedIndex >= 0 && this.selectedIndex < this.renderedHolders.size()) {
                                    this.renderedHolders.get(this.selectedIndex).row.getStyleSet().addName("selected");
                                }
                            }
                        }
                    });
                }

                this.serverListPanel.addChild(row);
            } catch (Throwable t) {
                // A failed row is logged and left out while the remaining rows are still built.
                System.err.println("[WishMultiplayerPage] Error creating server row " + idx + ": " + t.getMessage());
            }
        }
    }

    /**
     * Stops the pinger, then connects with the entry's stored info, or builds a new class_642 from
     * its name and address when there is none. The address string field_3761 is parsed by
     * class_639.method_2950, and this screen is passed as the parent. The flag passed here is
     * false, while the direct-connect path passes true.
     */
    private void connectToServer(ServerEntry entry) {
        if (entry == null) return;
        System.out.println("[WishMultiplayerPage] Connecting to server: " + entry.ip);
        cleanup();
        try {
            class_642 info = entry.serverInfo;
            if (info == null) {
                info = new class_642(entry.name, entry.ip, class_642.class_8678.field_45609);
            }
            class_412.method_36877(
                this.screen,
                this.client,
                class_639.method_2950(info.field_3761),
                info,
                false,
                null
            );
        } catch (Throwable t) {
            System.err.println("[WishMultiplayerPage] Error connecting to server: " + t.getMessage());
            t.printStackTrace();
        }
    }

    // ----- Modal logic -----

    public boolean isModalOpen() {
        return modalOpen;
    }

    /**
     * Hides the overlay and every card and resets the modal state; it can be called when no modal
     * is open.
     */
    public void closeModal() {
        this.modalOpen = false;
        if (this.modalOverlay != null) this.modalOverlay.setShown(false);
        if (this.directConnectCard != null) this.directConnectCard.setShown(false);
        if (this.editServerCard != null) this.editServerCard.setShown(false);
        if (this.confirmDeleteCard != null) this.confirmDeleteCard.setShown(false);
        this.currentModal = ModalType.NONE;
        this.activeServerItem = null;
    }

    /**
     * Without an overlay nothing changes, so the modal state never claims to be open when it
     * cannot be seen.
     */
    public void openDirectConnectModal() {
        if (this.modalOverlay == null) return;
        this.currentModal = ModalType.DIRECT_CONNECT;
        
        // Reset direct connect input
        if (this.dcAddressInput != null) {
            this.dcAddressInput.insertText("");
            this.dcAddressInput.setContent(TextSequence.of(""));
        }

        // Show direct connect card
        if (this.directConnectCard != null) this.directConnectCard.setShown(true);
        if (this.editServerCard != null) this.editServerCard.setShown(false);
        if (this.confirmDeleteCard != null) this.confirmDeleteCard.setShown(false);
        this.modalOpen = true;
        this.modalOverlay.setShown(true);
    }

    /**
     * Add reuses the edit card: it clears activeServerItem so onEditServerDone takes the add
     * branch, then sets the title, the default name "Minecraft Server", an empty address and
     * resource pack option 0.
     */
    public void openAddServerModal() {
        if (this.modalOverlay == null) return;
        this.currentModal = ModalType.ADD_SERVER;
        this.activeServerItem = null;

        // Restore title to Add Server Info
        if (this.esCardTitle != null) {
            this.esCardTitle.setContent(TextSequence.of("Add Server Info"));
        }

        // Reset fields
        if (this.esNameInput != null) {
            this.esNameInput.insertText("Minecraft Server");
            this.esNameInput.setContent(TextSequence.of("Minecraft Server"));
        }
        if (this.esAddressInput != null) {
            this.esAddressInput.insertText("");
            this.esAddressInput.setContent(TextSequence.of(""));
        }
        this.esResourceMode = class_642.class_643.field_3767;
        if (this.esResourcePackSelect != null) {
            this.esResourcePackSelect.setSelectedIndex(0);
        }

        // Show edit server card
        if (this.directConnectCard != null) this.directConnectCard.setShown(false);
        if (this.editServerCard != null) this.editServerCard.setShown(true);
        if (this.confirmDeleteCard != null) this.confirmDeleteCard.setShown(false);
        this.modalOpen = true;
        this.modalOverlay.setShown(true);
    }

    /**
     * Needs the entry's class_642, since the resource mode is read from it with method_2990 and
     * later written back to it.
     */
    public void openEditServerModal(ServerEntry entry) {
        if (this.modalOverlay == null || entry == null || entry.serverInfo == null) return;
        this.currentModal = ModalType.EDIT_SERVER;
        this.activeServerItem = entry;

        // Restore title to Edit Server Info
        if (this.esCardTitle != null) {
            this.esCardTitle.setContent(TextSequence.of("Edit Server Info"));
        }

        // Load details
        String n = entry.name != null ? entry.name : "";
        String a = entry.ip != null ? entry.ip : "";
        if (this.esNameInput != null) {
            this.esNameInput.insertText(n);
            this.esNameInput.setContent(TextSequence.of(n));
        }
        if (this.esAddressInput != null) {
            this.esAddressInput.insertText(a);
            this.esAddressInput.setContent(TextSequence.of(a));
        }
        this.esResourceMode = entry.serverInfo.method_2990();
        if (this.esResourcePackSelect != null) {
            // Reverse of the select mapping: field_3768 gives 1, field_3764 gives 2, and any other
            // mode gives 0.
            int idx = 0;
            if (this.esResourceMode == class_642.class_643.field_3768) idx = 1;
            else if (this.esResourceMode == class_642.class_643.field_3764) idx = 2;
            this.esResourcePackSelect.setSelectedIndex(idx);
        }

        // Show edit server card
        if (this.directConnectCard != null) this.directConnectCard.setShown(false);
        if (this.editServerCard != null) this.editServerCard.setShown(true);
        if (this.confirmDeleteCard != null) this.confirmDeleteCard.setShown(false);
        this.modalOpen = true;
        this.modalOverlay.setShown(true);
    }

    /**
     * Stores the entry for onDeleteServerConfirmed; the message quotes the entry's display name.
     */
    public void openDeleteServerModal(ServerEntry entry) {
        if (this.modalOverlay == null || entry == null || entry.serverInfo == null) return;
        this.currentModal = ModalType.DELETE_SERVER;
        this.activeServerItem = entry;

        // Show message
        if (this.cdCardMessage != null) {
            this.cdCardMessage.setContent(TextSequence.of("Are you sure you want to remove '" + entry.name + "'?"));
        }

        // Show confirm delete card
        if (this.directConnectCard != null) this.directConnectCard.setShown(false);
        if (this.editServerCard != null) this.editServerCard.setShown(false);
        if (this.confirmDeleteCard != null) this.confirmDeleteCard.setShown(true);
        this.modalOpen = true;
        this.modalOverlay.setShown(true);
    }

    private void onDirectConnectJoin() {
        if (this.dcAddressInput == null) return;
        // describe() is read as the field's current text; null counts as empty.
        String address = this.dcAddressInput.describe() != null ? this.dcAddressInput.describe().trim() : "";
        // An empty address leaves the modal open and does nothing else.
        if (address.isEmpty()) return;

        closeModal();
        cleanup();
        
        try {
            // The typed address serves as both name and address; the server is connected to but
            // not added to the stored list.
            class_642 info = new class_642(address, address, class_642.class_8678.field_45609);
            class_412.method_36877(
                this.screen,
                this.client,
                class_639.method_2950(info.field_3761),
                info,
                true,
                null
            );
        } catch (Throwable t) {
            System.err.println("[WishMultiplayerPage] Error direct connecting: " + t.getMessage());
            t.printStackTrace();
        }
    }

    /**
     * Reads both fields trimmed. A blank name becomes "Minecraft Server", while a blank address
     * returns early with the modal still open. currentModal then decides between adding and
     * editing.
     */
    private void onEditServerDone() {
        String n = this.esNameInput != null && this.esNameInput.describe() != null ? this.esNameInput.describe().trim() : "";
        String a = this.esAddressInput != null && this.esAddressInput.describe() != null ? this.esAddressInput.describe().trim() : "";

        if (n.isEmpty()) n = "Minecraft Server";
        if (a.isEmpty()) return;

        // In the add case the new info is put into storage with method_2988(newInfo, false), and
        // method_2987 follows each change to the stored list.
        if (this.currentModal == ModalType.ADD_SERVER) {
            // Create new server info and save
            class_642 newInfo = new class_642(n, a, class_642.class_8678.field_45609);
            newInfo.method_2995(this.esResourceMode);
            if (this.serverListStorage != null) {
                this.serverListStorage.method_2988(newInfo, false);
                this.serverListStorage.method_2987();
            }
        } else if (this.currentModal == ModalType.EDIT_SERVER && this.activeServerItem != null && this.activeServerItem.serverInfo != null) {
            // Edits the stored class_642 in place before method_2987, so the stored list object
            // itself carries the new name, address and resource mode.
            this.activeServerItem.serverInfo.field_3752 = n;
            this.activeServerItem.serverInfo.field_3761 = a;
            this.activeServerItem.serverInfo.method_2995(this.esResourceMode);
            if (this.serverListStorage != null) {
                this.serverListStorage.method_2987();
            }
        }

        // closeModal runs first, clearing activeServerItem; loadServers then rereads storage,
        // creating fresh entries and pings.
        closeModal();
        loadServers();
    }

    /**
     * Removes the stored info with method_2983 and calls method_2987. Without an active entry or
     * storage, only the modal closes and the list reloads.
     */
    private void onDeleteServerConfirmed() {
        if (this.activeServerItem != null && this.activeServerItem.serverInfo != null) {
            if (this.serverListStorage != null) {
                this.serverListStorage.method_2983(this.activeServerItem.serverInfo);
                this.serverListStorage.method_2987();
            }
        }
        closeModal();
        loadServers();
    }

    /**
     * Same guard as openEditServerModal, so entries without server info are ignored here too.
     */
    private void openServerOptions(ServerEntry entry) {
        if (entry == null || entry.serverInfo == null) return;
        // The options button opens the edit server modal
        openEditServerModal(entry);
    }

    /**
     * Deletion always goes through the confirmation modal; onDeleteServerConfirmed does the
     * removal.
     */
    private void deleteServer(ServerEntry entry) {
        if (entry == null || entry.serverInfo == null) return;
        // Open confirm delete modal instead of immediate delete
        openDeleteServerModal(entry);
    }

    /**
     * Public entry point that opens the direct-connect modal, as the toolbar button does.
     */
    public void testOpenDirectConnect() {
        openDirectConnectModal();
    }

    public void testOpenEditServer() {
        // Targets the first visible entry, falls back to the first loaded entry, and opens the add
        // modal when there are none.
        if (!this.filteredServers.isEmpty()) {
            openEditServerModal(this.filteredServers.get(0));
        } else if (!this.allServers.isEmpty()) {
            openEditServerModal(this.allServers.get(0));
        } else {
            openAddServerModal();
        }
    }

    /**
     * Same target choice as testOpenEditServer, but with no servers it opens nothing.
     */
    public void testOpenDeleteModal() {
        if (!this.filteredServers.isEmpty()) {
            openDeleteServerModal(this.filteredServers.get(0));
        } else if (!this.allServers.isEmpty()) {
            openDeleteServerModal(this.allServers.get(0));
        }
    }

    // ----- Label and click helpers -----

    private void setLabel(UiRoot root, String id, String text) {
        // Writes the text only when the id resolves to a TextElement; a missing node, another node
        // type or any error leaves the label unchanged.
        try {
            SceneNode el = root.findNode(id);
            if (el instanceof TextElement) {
                ((TextElement) el).setContent(TextSequence.of(text));
            }
        } catch (Throwable ignored) {}
    }

    /**
     * A null box is ignored. Only a left-button press that no other handler has marked as handled
     * runs the action.
     */
    private void bindClickable(Box box, Runnable onClick) {
        if (box == null) return;
        box.setInteractive(true);
        box.observePointerPressed().subscribe(event -> {
            if (event.isHandled()) return;
            if (event.isLeftButton() && event.isPress()) {
                onClick.run();
            }
        });
    }

    // ----- Accessors -----

    public void toggleSortDropdown() {
        // Opens the sort popup when the select was bound; otherwise it does nothing.
        if (this.sortSelect != null) {
            this.sortSelect.openPopup();
        }
    }

    public Button getBackBtn() {
        return backBtn;
    }

    public Select<TextSequence> getSortSelect() {
        return sortSelect;
    }

    public Button getDirectBtn() {
        return directBtn;
    }

    public Button getRefreshBtn() {
        return refreshBtn;
    }

    public Button getAddServerBtn() {
        return addServerBtn;
    }

    public int getSortMode() {
        return sortMode;
    }

    /**
     * A mutable view of one class_642: display strings and ping code are copied from it at
     * construction and again by updateFromInfo from ping threads. Rows are reused by object
     * identity, so a fresh instance always leads to a rebuild.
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
         * Default icon; resolveIcon replaces it with a data URI once favicon bytes exist.
         */
        public String iconUri = "resource:/assets/wishclient/textures/gui/icon/homepageicons/server.svg";

        /**
         * Returns the trimmed text, or "" when the lower-cased text contains any listed word
         * anywhere: "  1.21  " gives "1.21", "Gateway 2" gives "" because it contains "gate", and
         * null gives "".
         */
        private static String cleanServerVersion(String raw) {
            if (raw == null) return "";
            String trimmed = raw.trim();
            String lower = trimmed.toLowerCase();
            if (lower.contains("velocity") || lower.contains("bungee") || lower.contains("waterfall") ||
                lower.contains("proxy") || lower.contains("ctd") || lower.contains("gate") || lower.contains("flamecord")) {
                return "";
            }
            return trimmed;
        }

        /**
         * Dereferences serverInfo at once, so a null argument throws here. A blank name becomes
         * "Minecraft Server" and a null address becomes "". Until a description exists, motd is
         * "Pinging..." and playerCount is "...".
         */
        public ServerEntry(class_642 serverInfo) {
            this.serverInfo = serverInfo;
            this.name = serverInfo.field_3752 != null && !serverInfo.field_3752.trim().isEmpty() ? serverInfo.field_3752 : "Minecraft Server";
            this.ip = serverInfo.field_3761 != null ? serverInfo.field_3761 : "";
            this.category = "";
            if (serverInfo.field_3760 != null) {
                this.category = cleanServerVersion(serverInfo.field_3760.getString());
            }

            // Description
            if (serverInfo.field_3757 != null) {
                this.motd = serverInfo.field_3757.getString();
            } else {
                this.motd = "Pinging...";
            }

            if (serverInfo.field_3753 != null) {
                this.playerCount = serverInfo.field_3753.getString();
            } else {
                this.playerCount = "...";
            }

            // field_3758 is narrowed from long to int. -1 means offline, any other negative means
            // the ping is still running, and 0 or more is the ping in milliseconds. The ping text,
            // the ping sort and the catch branch in pingAllServers all depend on this encoding.
            // Without an MOTD the server has not answered yet, so the ping is marked as pending.
            this.pingMs = serverInfo.field_3757 != null ? (int) serverInfo.field_3758 : -2; // -1 = offline, other negatives = still pinging, >=0 = ping
            // Plain substring test on the lower-cased address against two fixed hosts, so any
            // address containing either string, such as a subdomain, counts as verified.
            this.verified = this.ip.toLowerCase().contains("hypixel.net") || this.ip.toLowerCase().contains("mineplex.com");

            resolveIcon();
        }

        /**
         * Unlike the constructor, a null name, address, description or player count keeps the
         * previous value here; category is cleared when the info has none, and pingMs is copied
         * with no description check.
         */
        public void updateFromInfo() {
            if (serverInfo == null) return;
            
            // 1. Update server information fields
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

            // Update the description
            if (serverInfo.field_3757 != null) {
                this.motd = serverInfo.field_3757.getString();
            }

            if (serverInfo.field_3753 != null) {
                this.playerCount = serverInfo.field_3753.getString();
            }

            // Copied whether or not a description arrived, so the -1 written by the failed-ping
            // path shows as offline.
            this.pingMs = (int) serverInfo.field_3758;
            this.verified = this.ip.toLowerCase().contains("hypixel.net") || this.ip.toLowerCase().contains("mineplex.com");

            // 2. Resolve server icon if loaded
            resolveIcon();
        }

        /**
         * Re-encodes the favicon on every call, so each ping update produces a new data URI
         * string; null or empty bytes restore the default icon.
         */
        public void resolveIcon() {
            if (this.serverInfo != null) {
                byte[] favicon = this.serverInfo.method_49306();
                if (favicon != null && favicon.length > 0) {
                    String base64 = Base64.getEncoder().encodeToString(favicon);
                    // The data URI is labelled PNG whatever the bytes are; the row image loads
                    // this string as its source.
                    this.iconUri = "data:image/png;base64," + base64;
                    return;
                }
            }
            // Fallback to generic server icon
            this.iconUri = "resource:/assets/wishclient/textures/gui/icon/homepageicons/server.svg";
        }
    }

    /**
     * Values for currentModal; NONE is what closeModal restores.
     */
    public enum ModalType { NONE, DIRECT_CONNECT, ADD_SERVER, EDIT_SERVER, DELETE_SERVER }

    /**
     * Inner, not static, so updateLiveValues can read the page's favourites set; it keeps the
     * nodes of one row so values can change without rebuilding.
     */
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
        final TextElement favIcon;
        /**
         * Not final: updateLiveValues rebinds it, and the fast path compares it by identity with
         * the entry at the same index.
         */
        ServerEntry boundEntry;

        ServerRowHolder(SceneNode row,
                        ImageElement serverThumb,
                        TextElement nameText,
                        TextElement catText,
                        Box metaSep,
                        TextElement ipText,
                        TextElement motdText,
                        TextElement playersText,
                        TextElement pingText,
                        Button favBtn,
                        TextElement favIcon,
                        ServerEntry boundEntry) {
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
         * Called only after the caller has checked that the entry is the one already bound; the
         * ping text here must stay in step with the rebuild path in updateServerListDisplay.
         */
        void updateLiveValues(ServerEntry entry) {
            this.boundEntry = entry;
            if (this.serverThumb != null) {
                this.serverThumb.setSource(entry.iconUri);
            }
            if (this.favBtn != null) {
                boolean isFav = favoriteServers.contains(entry.ip);
                if (isFav) {
                    this.favBtn.getStyleSet().addName("active");
                } else {
                    this.favBtn.getStyleSet().removeName("active");
                }
                if (this.favIcon != null) {
                    UiHelper.applyIconGlyph(this.favIcon, '\uf005');
                    if (isFav) this.favIcon.getStyleSet().addName("active");
                    else this.favIcon.getStyleSet().removeName("active");
                }
            }
            if (this.motdText != null) {
                if (entry.serverInfo != null && entry.serverInfo.field_3757 != null) {
                    this.motdText.setContent(TextSequence.ofComponent(entry.serverInfo.field_3757));
                } else {
                    String labelText = (entry.motd != null && !entry.motd.trim().isEmpty()) ? entry.motd : "A Minecraft Server";
                    this.motdText.setContent(TextSequence.of(labelText));
                }
            }
            if (this.playersText != null) {
                this.playersText.setContent(TextSequence.of(entry.playerCount));
            }
            if (this.pingText != null) {
                if (entry.pingMs >= 0) {
                    this.pingText.setContent(TextSequence.of(entry.pingMs + " ms"));
                } else if (entry.pingMs == -1) {
                    this.pingText.setContent(TextSequence.of("Offline"));
                } else {
                    this.pingText.setContent(TextSequence.of("Pinging..."));
                }
            }
        }
    }

}
