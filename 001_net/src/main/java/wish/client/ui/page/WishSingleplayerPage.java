package wish.client.ui.page;

import it.unimi.dsi.fastutil.ints.IntConsumer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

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
import net.selvotro.feather.yi;
import net.selvotro.feather.ys;
import net.selvotro.feather.ytr;
import net.minecraft.class_156;
import net.minecraft.class_310;
import net.minecraft.class_32;
import net.minecraft.class_34;
import net.minecraft.class_424;
import net.minecraft.class_437;
import net.minecraft.class_442;
import net.minecraft.class_5218;
import net.minecraft.class_524;
import net.minecraft.class_525;
import net.minecraft.class_527;

import wish.client.ui.WishEditWorldScreen;
import wish.client.ui.WishLoadingScreen;

/**
 * Singleplayer world browser page.
 *
 * <p>Features sorting, filtering, double-click launching and a world properties dialog.
 */
public class WishSingleplayerPage extends xvj {

    private final class_437 screen;
    private final class_437 parentScreen;
    private final class_310 client;

    private final List<WorldEntry> allWorlds = new ArrayList<>();
    private final List<WorldEntry> filteredWorlds = new ArrayList<>();

    private no worldListPanel;
    private no noWorldsPanel;
    private vg searchInput;
    private hdc<hh> sortSelect;
    private ytr refreshBtn;
    private ytr createWorldBtn;
    private ytr backBtn;

    private static final List<WorldEntry> STATIC_WORLDS_CACHE = new ArrayList<>();

    private final List<yi> renderedRowNodes = new ArrayList<>();
    private ys cachedItemTemplate;
    private ys cachedSkeletonTemplate;

    private boolean isLoading = true;
    private no modalOverlay;
    private vg ewNameInput;

    private WorldEntry editingItem;
    private boolean modalOpen = false;
    private int sortMode = 0;
    private String currentSearch = "";
    private int selectedIndex = 0;
    private long lastClickTime = 0;

    /**
     * Strips "TextInput:" prefixes and "Optional[...]" wrappers from a world name,
     * falling back to the given name (or "World") when nothing is left.
     */
    public static String cleanWorldName(String raw, String fallback) {
        // A null or blank raw name returns the fallback as given, or "World" only when the
        // fallback is null.
        if (raw == null || raw.trim().isEmpty()) {
            return fallback != null ? fallback : "World";
        }
        String name = raw.trim();
        if (name.contains("TextInput:")) {
            name = name.replaceAll("TextInput:\\s*", "");
        }
        while (name.contains("Optional[") && name.contains("]")) {
            // The 9 skips the length of "Optional[" itself. For example, "TextInput: Optional[My
            // World]" loses its prefix above and then reduces to "My World" here.
            int start = name.indexOf("Optional[") + 9;
            int end = name.indexOf("]", start);
            // indexOf gives -1 when no "]" follows, and equals start for "Optional[]". Breaking in
            // those cases stops the loop from spinning on an unchanged string.
            if (end > start) {
                name = name.substring(start, end).trim();
            } else {
                break;
            }
        }
        // A bare "Optional.empty" reduces to an empty string here, so it takes the fallback below.
        String result = name.replace("TextInput:", "").replace("Optional.empty", "").trim();
        // This branch also rejects a blank fallback and uses "World" instead. The early return
        // above only checks for null.
        if (result.isEmpty()) {
            return fallback != null && !fallback.trim().isEmpty() ? fallback : "World";
        }
        return result;
    }

    public WishSingleplayerPage(class_437 screen, class_437 parentScreen) {
        super("Singleplayer");
        this.screen = screen;
        this.parentScreen = parentScreen;
        this.client = class_310.method_1551();

        ys template = ul.hv("wish:ui/menu/singleplayer.xml");
        wh root = template.qs(this);

        // Controls must be bound first, because updateWorldListDisplay returns early while
        // worldListPanel is null.
        bindHeaderAndControls(root);

        // Cached entries let a new page show real rows at once. An empty cache leaves isLoading
        // true, so the list shows skeleton rows until loadWorlds finishes.
        synchronized (STATIC_WORLDS_CACHE) {
            if (!STATIC_WORLDS_CACHE.isEmpty()) {
                allWorlds.addAll(STATIC_WORLDS_CACHE);
                isLoading = false;
                applySortAndFilter();
            } else {
                updateWorldListDisplay();
            }
        }

        // This always runs, even on a cache hit, so the cached list is replaced by a fresh scan.
        loadWorlds();
    }

    /**
     * One outer try covers the whole binding. A throw stops every later control from binding and
     * leaves its field null, which is why every user of these fields checks for null.
     */
    private void bindHeaderAndControls(wh root) {
        try {
            cv titleNode = root.yp("spTitle", cv.class);
            if (titleNode != null) {
                titleNode.ky(hh.kx("Singleplayer"));
            }

            cv subtitleNode = root.yp("spSubtitle", cv.class);
            if (subtitleNode != null) {
                subtitleNode.ky(hh.kx("Play on your own worlds and create new adventures."));
            }

            backBtn = root.yp("backBtn", ytr.class);
            if (backBtn != null) {
                backBtn.cd(hh.kx("Back"));
                WishPageHelper.setupButtonIcon(backBtn, "backIcon", '\uf060', root);
                backBtn.aq(() -> {
                    // A parent of type class_442, WishLoadingScreen or class_424 is never returned
                    // to. A new ey is shown in its place.
                    if (parentScreen != null && !(parentScreen instanceof class_442) &&
                        !(parentScreen instanceof WishLoadingScreen) &&
                        !(parentScreen instanceof class_424)) {
                        client.method_1507(parentScreen);
                    } else {
                        client.method_1507(new ey());
                    }
                });
            }

            // Optional decorations get their own try, so a failure there does not abort binding of
            // the controls below.
            try {
                cv searchIcon = root.yp("searchIcon", cv.class);
                if (searchIcon != null) {
                    WishPageHelper.setGlyph(searchIcon, '\uf002');
                }
            } catch (Throwable ignored) {}

            searchInput = root.yp("searchInput", vg.class);
            if (searchInput != null) {
                try {
                    searchInput.ky(vg.cpn, hh.kx("Search worlds..."));
                } catch (Throwable ignored) {}

                try {
                    searchInput.rqi().subscribe(ev -> {
                        String val = WishPageHelper.getInputValue(searchInput);
                        // The term is stored trimmed and lowercased, so applySortAndFilter can
                        // match it against lowercased names.
                        String s = val != null ? val.trim().toLowerCase() : "";
                        // Events that leave the text unchanged do not rebuild every row.
                        if (!s.equals(currentSearch)) {
                            currentSearch = s;
                            applySortAndFilter();
                        }
                    });
                } catch (Throwable ignored) {}
            }

            sortSelect = root.yp("sortSelect", hdc.class);
            if (sortSelect != null) {
                // The order of these options must match the sortMode values 0, 1 and 2 handled in
                // applySortAndFilter.
                List<hh> opts = Arrays.asList(
                        hh.kx("Sort: Last played"),
                        hh.kx("Sort: Name (A-Z)"),
                        hh.kx("Sort: Game Mode")
                );
                sortSelect.pk(opts);
                sortSelect.qa(320.0f);
                sortSelect.gy(sortMode);

                try {
                    for (cv el : sortSelect.yp(cv.class)) {
                        if (el.ecv() != null && el.ecv().wh("select-arrow-icon")) {
                            WishPageHelper.setSelectArrow(el);
                        }
                    }
                } catch (Throwable ignored) {}

                sortSelect.el((IntConsumer) selected -> {
                    this.sortMode = selected;
                    applySortAndFilter();
                });
            }

            refreshBtn = root.yp("refreshBtn", ytr.class);
            if (refreshBtn != null) {
                refreshBtn.cd(hh.kx("Refresh"));
                WishPageHelper.setupButtonIcon(refreshBtn, "refreshIcon", '\uf021', root);
                refreshBtn.aq(this::loadWorlds);
            }

            createWorldBtn = root.yp("createWorldBtn", ytr.class);
            if (createWorldBtn != null) {
                createWorldBtn.cd(hh.kx("Create World"));
                WishPageHelper.setupButtonIcon(createWorldBtn, "createWorldIcon", '+', root);
                // After world creation the list is reloaded before this page's screen is shown
                // again.
                createWorldBtn.aq(() -> class_525.method_31130(client, () -> {
                    loadWorlds();
                    client.method_1507(screen);
                }));
            }

            worldListPanel = root.yp("worldList", no.class);
            noWorldsPanel = root.yp("noWorlds", no.class);
            if (noWorldsPanel != null) {
                cv emptyText = root.yp("noWorldsText", cv.class);
                if (emptyText != null) {
                    emptyText.ky(hh.kx("No worlds found"));
                }
                // The empty-state panel starts hidden. Only updateWorldListDisplay shows it, once
                // loading has finished with no matches.
                noWorldsPanel.ba(false);
            }

            yi overlayNode = root.hh("modalOverlay");
            modalOverlay = overlayNode instanceof no ? (no) overlayNode : null;

            if (modalOverlay != null) {
                modalOverlay.ba(false);
            }

            setLabel(root, "ewCardTitle", "World Properties");
            setLabel(root, "ewNameLabel", "World Name");
            setLabel(root, "ewResetIconLabel", "Reset Icon");
            setLabel(root, "ewOpenFolderLabel", "Open World Folder");
            setLabel(root, "ewMakeBackupLabel", "Make Backup");
            setLabel(root, "ewOpenBackupsLabel", "Open Backups Folder");
            setLabel(root, "ewOptimizeWorldLabel", "Optimize World");
            setLabel(root, "ewArrow1", "›");
            setLabel(root, "ewArrow2", "›");
            setLabel(root, "ewArrow3", "›");
            setLabel(root, "ewArrow4", "›");
            setLabel(root, "ewArrow5", "›");
            setLabel(root, "ewSaveLabel", "Save");
            setLabel(root, "ewCancelIcon", "✕");
            setLabel(root, "ewCancelLabel", "Cancel");

            yi nameInputNode = root.hh("ewNameInput");
            ewNameInput = nameInputNode instanceof vg ? (vg) nameInputNode : null;

            yi scrimNode = root.hh("modalScrim");
            bindClickable(scrimNode instanceof no ? (no) scrimNode : null, this::closeModal);

            yi cancelBtnNode = root.hh("ewCancelBtn");
            bindClickable(cancelBtnNode instanceof no ? (no) cancelBtnNode : null, this::closeModal);

            yi saveBtnNode = root.hh("ewSaveBtn");
            bindClickable(saveBtnNode instanceof no ? (no) saveBtnNode : null, this::saveWorldEdit);

            yi resetIconNode = root.hh("ewResetIconBtn");
            bindClickable(resetIconNode instanceof no ? (no) resetIconNode : null, this::onResetIcon);

            yi openFolderNode = root.hh("ewOpenFolderBtn");
            bindClickable(openFolderNode instanceof no ? (no) openFolderNode : null, this::onOpenWorldFolder);

            yi makeBackupNode = root.hh("ewMakeBackupBtn");
            bindClickable(makeBackupNode instanceof no ? (no) makeBackupNode : null, this::onMakeBackup);

            yi openBackupsNode = root.hh("ewOpenBackupsBtn");
            bindClickable(openBackupsNode instanceof no ? (no) openBackupsNode : null, this::onOpenBackupsFolder);

            yi optimizeNode = root.hh("ewOptimizeWorldBtn");
            bindClickable(optimizeNode instanceof no ? (no) optimizeNode : null, this::onOptimizeWorld);
        } catch (Throwable e) {
            System.err.println("[WishSingleplayerPage] Error binding controls: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * This warms the three templates and the shared world cache before any page exists. Every
     * failure is swallowed.
     */
    public static void preloadAsync(class_310 client) {
        CompletableFuture.runAsync(() -> {
            try {
                ul.hv("wish:ui/menu/singleplayer.xml");
                ul.hv("wish:ui/menu/singleplayer-item.xml");
                ul.hv("wish:ui/menu/skeleton-item.xml");
            } catch (Throwable ignored) {}

            try {
                if (client == null) return;
                class_32 levelStorage = client.method_1586();
                List<class_34> levels =
                        levelStorage.method_43417(levelStorage.method_235()).get();

                List<WorldEntry> loaded = new ArrayList<>();
                if (levels != null) {
                    for (class_34 summary : levels) {
                        WorldEntry entry = new WorldEntry(summary);
                        try {
                            Path worldPath = summary.method_27020();
                            // iconFile is only set when the path exists. In any other case
                            // resolveIcon keeps the bundled svg.
                            if (worldPath != null && Files.exists(worldPath)) {
                                entry.iconFile = worldPath.toFile();
                            }
                        } catch (Throwable ignored) {}
                        entry.resolveIcon();
                        loaded.add(entry);
                    }
                }

                synchronized (STATIC_WORLDS_CACHE) {
                    // This only fills an empty cache, and only with a non-empty result. It never
                    // overwrites a list already stored by loadWorlds.
                    if (STATIC_WORLDS_CACHE.isEmpty() && !loaded.isEmpty()) {
                        STATIC_WORLDS_CACHE.addAll(loaded);
                    }
                }
            } catch (Throwable e) {
            }
        });
    }

    /**
     * The scan runs off the calling thread. Its result is applied through client.execute, so
     * allWorlds, the cache and the rows change on the client thread.
     */
    public void loadWorlds() {
        CompletableFuture.runAsync(() -> {
            try {
                class_32 levelStorage = client.method_1586();
                List<class_34> levels =
                        levelStorage.method_43417(levelStorage.method_235()).get();

                List<WorldEntry> loaded = new ArrayList<>();
                if (levels != null) {
                    for (class_34 summary : levels) {
                        WorldEntry entry = new WorldEntry(summary);
                        try {
                            Path worldPath = summary.method_27020();
                            if (worldPath != null && Files.exists(worldPath)) {
                                entry.iconFile = worldPath.toFile();
                            }
                        } catch (Throwable ignored) {}
                        entry.resolveIcon();
                        loaded.add(entry);
                    }
                }

                client.execute(() -> {
                    synchronized (allWorlds) {
                        allWorlds.clear();
                        allWorlds.addAll(loaded);
                        synchronized (STATIC_WORLDS_CACHE) {
                            // Unlike preloadAsync, this replaces the cache outright, even with an
                            // empty list.
                            STATIC_WORLDS_CACHE.clear();
                            STATIC_WORLDS_CACHE.addAll(loaded);
                        }
                        isLoading = false;
                        applySortAndFilter();
                    }
                });
            } catch (Throwable e) {
                System.err.println("[WishSingleplayerPage] Error loading worlds: " + e.getMessage());
                e.printStackTrace();
                // On failure the list is emptied and loading ends, so "No worlds found" shows in
                // place of skeletons that would never go away.
                client.execute(() -> {
                    synchronized (allWorlds) {
                        allWorlds.clear();
                        isLoading = false;
                        applySortAndFilter();
                    }
                });
            }
        });
    }

    /**
     * Matching is a substring test on the display name or the game mode. An empty term keeps every
     * world.
     */
    private void applySortAndFilter() {
        filteredWorlds.clear();
        for (WorldEntry e : allWorlds) {
            if (currentSearch.isEmpty() ||
                e.displayName.toLowerCase().contains(currentSearch) ||
                e.gameMode.toLowerCase().contains(currentSearch)) {
                filteredWorlds.add(e);
            }
        }

        // Mode 0 puts the most recently played first. Any unknown mode keeps allWorlds order.
        // List.sort is stable, so ties keep that order too.
        if (sortMode == 0) {
            filteredWorlds.sort((a, b) -> Long.compare(b.lastPlayed, a.lastPlayed));
        } else if (sortMode == 1) {
            filteredWorlds.sort((a, b) -> a.displayName.compareToIgnoreCase(b.displayName));
        } else if (sortMode == 2) {
            filteredWorlds.sort((a, b) -> a.gameMode.compareToIgnoreCase(b.gameMode));
        }

        updateWorldListDisplay();
    }

    /**
     * Only while loading does an empty filtered list show skeleton rows. After loading it shows
     * the empty-state panel.
     */
    private void updateWorldListDisplay() {
        if (worldListPanel == null) return;
        worldListPanel.cfy();
        // The panel and renderedRowNodes are cleared together, so that index i in renderedRowNodes
        // stays the row for filteredWorlds index i.
        renderedRowNodes.clear();

        if (filteredWorlds.isEmpty()) {
            if (isLoading) {
                if (noWorldsPanel != null) noWorldsPanel.ba(false);

                // Templates are parsed once per page and then reused for every rebuild.
                if (cachedSkeletonTemplate == null) {
                    cachedSkeletonTemplate = ul.hv("wish:ui/menu/skeleton-item.xml");
                }
                // Placeholder rows while the world list is still loading
                for (int i = 0; i < 4; i++) {
                    try {
                        wh skeletonRoot = cachedSkeletonTemplate.fxf();
                        worldListPanel.ew(skeletonRoot.aei());
                    } catch (Throwable ignored) {}
                }
                return;
            } else {
                if (noWorldsPanel != null) noWorldsPanel.ba(true);
                return;
            }
        }

        if (noWorldsPanel != null) noWorldsPanel.ba(false);

        if (cachedItemTemplate == null) {
            cachedItemTemplate = ul.hv("wish:ui/menu/singleplayer-item.xml");
        }

        for (int index = 0; index < filteredWorlds.size(); index++) {
            final int rowIndex = index;
            final WorldEntry item = filteredWorlds.get(rowIndex);
            try {
                wh itemRoot = cachedItemTemplate.fxf();
                yi rowNode = itemRoot.aei();
                // The node is recorded before the row is filled in, so its position matches
                // rowIndex for later highlight moves.
                renderedRowNodes.add(rowNode);

                // selectedIndex is a position, not a world. After a re-sort or filter the
                // highlight stays on the same slot. If the list shrinks below it, no row is
                // highlighted.
                if (rowIndex == selectedIndex) {
                    rowNode.ecv().kj("selected");
                }

                gom thumb = itemRoot.yp("worldThumb", gom.class);
                if (thumb != null) {
                    thumb.bqy(item.iconUri);
                }

                cv nameLabel = itemRoot.yp("worldName", cv.class);
                if (nameLabel != null) {
                    nameLabel.ky(hh.kx(item.displayName));
                }

                cv modeLabel = itemRoot.yp("worldMode", cv.class);
                if (modeLabel != null) {
                    modeLabel.ky(hh.kx(item.gameMode));
                }

                cv dateLabel = itemRoot.yp("worldDate", cv.class);
                if (dateLabel != null) {
                    dateLabel.ky(hh.kx(item.formattedDate));
                }

                cv versionLabel = itemRoot.yp("worldVer", cv.class);
                if (versionLabel != null) {
                    versionLabel.ky(hh.kx(item.version));
                }

                ytr playBtn = itemRoot.yp("playBtn", ytr.class);
                if (playBtn != null) {
                    WishPageHelper.setupButtonIcon(playBtn, "playIcon", '\uf04b', itemRoot);
                    playBtn.aq(() -> launchWorld(item));
                }

                ytr optionsBtn = itemRoot.yp("optionsBtn", ytr.class);
                if (optionsBtn != null) {
                    WishPageHelper.setupButtonIcon(optionsBtn, "moreIcon", '\uf044', itemRoot);
                    optionsBtn.aq(() -> openWorldOptions(item));
                }

                if (rowNode instanceof gp interactiveRow) {
                    interactiveRow.tk(true);
                    interactiveRow.rjo().subscribe(event -> {
                        // Events with gkf() set are ignored. Only events with both otf() and hkb()
                        // count as a click.
                        if (event.gkf()) return;
                        if (event.otf() && event.hkb()) {
                            long now = System.currentTimeMillis();
                            // A second click on the selected row within 400 ms launches the world
                            if (selectedIndex == rowIndex && (now - lastClickTime) < 400) {
                                launchWorld(item);
                                // Resetting to 0 stops a third quick click from launching the same
                                // world again.
                                lastClickTime = 0;
                            } else {
                                // The first click on an unselected row also starts the 400 ms
                                // window. So a double-click on any row launches it.
                                lastClickTime = now;
                                if (selectedIndex != rowIndex) {
                                    int oldIndex = selectedIndex;
                                    selectedIndex = rowIndex;
                                    // Both indices are bounds-checked, because selectedIndex can
                                    // come from before a rebuild that produced fewer rows.
                                    if (oldIndex >= 0 && oldIndex < renderedRowNodes.size()) {
                                        renderedRowNodes.get(oldIndex).ecv().fn("selected");
                                    }
                                    if (selectedIndex >= 0 && selectedIndex < renderedRowNodes.size()) {
                                        renderedRowNodes.get(selectedIndex).ecv().kj("selected");
                                    }
                                }
                            }
                        }
                    });
                }

                worldListPanel.ew(rowNode);
            } catch (Throwable e) {
                System.err.println("[WishSingleplayerPage] Error creating world row " + index + ": " + e.getMessage());
            }
        }
    }

    /**
     * Entries without a summary, which only the two-argument WorldEntry constructor makes, go to
     * the same creation flow as the Create World button.
     */
    private void launchWorld(WorldEntry world) {
        if (world == null) return;
        System.out.println("[WishSingleplayerPage] Launching world: " + world.folderName);
        WishLoadingScreen.markDisconnecting(false);
        client.execute(() -> {
            try {
                // When field_1687 is set, method_18096 runs first. If it fails, the failure is
                // ignored and the launch still goes ahead.
                if (client.field_1687 != null) {
                    try {
                        client.method_18096(screen, false, false);
                    } catch (Throwable ignored) {}
                }

                if (world.summary != null) {
                    client.method_41735().method_57784(world.folderName, () -> client.method_1507(screen));
                } else {
                    class_525.method_31130(client, () -> {
                        loadWorlds();
                        client.method_1507(screen);
                    });
                }
            } catch (Throwable e) {
                System.err.println("[WishSingleplayerPage] Error starting world: " + e);
                e.printStackTrace();
            }
        });
    }

    public void tick() {}

    public boolean isModalOpen() {
        return modalOpen;
    }

    /**
     * This opens options for the first visible world, then the first loaded world, and otherwise a
     * placeholder entry that has no summary.
     */
    public void testOpenFirstWorldOptions() {
        if (!filteredWorlds.isEmpty()) {
            openWorldOptions(filteredWorlds.get(0));
        } else if (!allWorlds.isEmpty()) {
            openWorldOptions(allWorlds.get(0));
        } else {
            WorldEntry fakeEntry = new WorldEntry("New World", "New World");
            openWorldOptions(fakeEntry);
        }
    }

    public void closeModal() {
        modalOpen = false;
        if (modalOverlay != null) {
            modalOverlay.ba(false);
        }
    }

    private void openWorldOptions(WorldEntry item) {
        if (item == null) return;
        try {
            class_32.class_5143 access =
                    client.method_1586().method_27002(item.folderName);
            // The access is handed to WishEditWorldScreen, and this method does not close it. On
            // return, the list is reloaded.
            client.method_1507(new WishEditWorldScreen(screen, access, result -> {
                loadWorlds();
            }));
            // Returning here keeps the in-page dialog from opening on top of the edit screen.
            return;
        } catch (Throwable t) {
            System.err.println("[WishSingleplayerPage] Error opening WishEditWorldScreen: " + t);
        }

        // Fall back to the in-page properties dialog
        editingItem = item;
        if (ewNameInput != null) {
            String currentName = item.displayName != null ? item.displayName : "New World";
            ewNameInput.fx(currentName);
        }

        modalOpen = true;
        if (modalOverlay != null) {
            modalOverlay.ba(true);
        }
    }

    private void saveWorldEdit() {
        if (editingItem != null && ewNameInput != null) {
            try {
                String newName = WishPageHelper.cleanRawValue(WishPageHelper.getInputValue(ewNameInput)).trim();
                // A blank name leaves the world unchanged. The dialog still closes and the list
                // still reloads.
                if (!newName.isEmpty()) {
                    try (class_32.class_5143 access =
                             client.method_1586().method_27002(editingItem.folderName)) {
                        access.method_27008(newName);
                    }
                }
            } catch (Throwable t) {
                System.err.println("[WishSingleplayerPage] Failed to save world name: " + t);
            }
        }
        // The dialog closes and the list reloads even when saving failed.
        closeModal();
        loadWorlds();
    }

    private void onResetIcon() {
        if (editingItem == null) return;
        try (class_32.class_5143 access =
                 client.method_1586().method_27002(editingItem.folderName)) {
            Optional<Path> iconPath = access.method_27014();
            if (iconPath.isPresent()) {
                Files.deleteIfExists(iconPath.get());
            }
            // Clearing iconFile makes resolveIcon fall back to the bundled svg, even when no icon
            // file existed.
            editingItem.iconFile = null;
            editingItem.resolveIcon();
            loadWorlds();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void onOpenWorldFolder() {
        if (editingItem == null) return;
        try (class_32.class_5143 access =
                 client.method_1586().method_27002(editingItem.folderName)) {
            Path folder = access.method_27010(class_5218.field_24188);
            if (folder != null) {
                class_156.method_668().method_60932(folder);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void onMakeBackup() {
        if (editingItem == null) return;
        // The folder name is captured before going async, so a later change to editingItem cannot
        // alter which world is backed up.
        String folderName = editingItem.folderName;
        CompletableFuture.runAsync(() -> {
            try (class_32.class_5143 access =
                     client.method_1586().method_27002(folderName)) {
                boolean success = class_524.method_2701(access);
                System.out.println("[WishSingleplayerPage] Async backup created: " + success);
            } catch (Throwable t) {
                System.err.println("[WishSingleplayerPage] Failed to create backup: " + t);
            }
        });
    }

    /**
     * This ignores editingItem and works even with no dialog open.
     */
    private void onOpenBackupsFolder() {
        try {
            Path backupsDir = client.method_1586().method_236();
            // The directory is created when missing, so there is always a folder to open.
            if (Files.notExists(backupsDir)) {
                Files.createDirectories(backupsDir);
            }
            class_156.method_668().method_60932(backupsDir);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void onOptimizeWorld() {
        if (editingItem == null) return;
        try {
            // The access is passed to class_527 and is not closed here.
            class_32.class_5143 access =
                    client.method_1586().method_27002(editingItem.folderName);
            class_527 optimizeScreen =
                    class_527.method_27031(client, p -> client.method_1507(screen),
                            client.method_1543(), access, false);
            if (optimizeScreen != null) {
                client.method_1507(optimizeScreen);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void setLabel(wh root, String id, String text) {
        try {
            yi node = root.hh(id);
            if (node instanceof cv textNode) {
                textNode.ky(hh.kx(text));
            }
        } catch (Throwable ignored) {}
    }

    /**
     * A null node is skipped, so a missing element in the layout leaves its action unbound but
     * does not fail.
     */
    private void bindClickable(no node, Runnable action) {
        if (node == null) return;
        node.tk(true);
        node.rjo().subscribe(ev -> {
            if (ev.gkf()) return;
            if (ev.otf() && ev.hkb()) {
                action.run();
            }
        });
    }

    public void toggleSortDropdown() {
        if (sortSelect != null) {
            sortSelect.htj();
        }
    }

    public ytr getBackBtn() { return backBtn; }
    public hdc<hh> getSortSelect() { return sortSelect; }
    public ytr getRefreshBtn() { return refreshBtn; }
    public ytr getCreateWorldBtn() { return createWorldBtn; }
    public int getSortMode() { return sortMode; }

    /**
     * A display snapshot of one world. Every field except the icon is fixed at construction.
     */
    public static class WorldEntry {
        public final class_34 summary;
        public final String folderName;
        public final String displayName;
        public final String gameMode;
        public final String formattedDate;
        public final String version;
        public final long lastPlayed;
        public File iconFile = null;
        public String iconUri = "resource:/assets/wishclient/textures/gui/icon/homepageicons/singleplayer.svg";

        /**
         * SimpleDateFormat keeps mutable state, and entries are built on pool threads. Each thread
         * therefore gets its own instance.
         */
        private static final ThreadLocal<SimpleDateFormat> DATE_FMT = ThreadLocal.withInitial(() -> new SimpleDateFormat("MM/dd/yyyy", Locale.US));

        public WorldEntry(class_34 summary) {
            this.summary = summary;
            this.folderName = summary.method_248();
            this.displayName = WishSingleplayerPage.cleanWorldName(summary.method_252(), this.folderName);

            String mode = "Survival";
            // A null or failing mode reads as "Survival".
            try {
                if (summary.method_247() != null) {
                    mode = summary.method_247().name();
                    // "SURVIVAL" becomes "Survival": only the first letter stays upper case.
                    mode = mode.substring(0, 1).toUpperCase() + mode.substring(1).toLowerCase();
                }
            } catch (Throwable ignored) {}
            this.gameMode = mode;

            long millis = summary.method_249();
            this.lastPlayed = millis;
            // A non-positive time shows as "Recent" instead of a 1970 date, and it sorts last
            // under mode 0.
            this.formattedDate = millis > 0 ? DATE_FMT.get().format(new Date(millis)) : "Recent";

            // This text is shown whenever the summary has no version string.
            String ver = "1.21.11";
            try {
                if (summary.method_29586() != null && summary.method_29586().method_29025() != null) {
                    ver = summary.method_29586().method_29025();
                }
            } catch (Throwable ignored) {}
            this.version = ver;
        }

        public WorldEntry(String folderName, String displayName) {
            // A null summary marks this as a placeholder. launchWorld treats it as a request to
            // create a world.
            this.summary = null;
            this.folderName = folderName;
            this.displayName = displayName;
            this.gameMode = "Creative";
            this.formattedDate = "Today";
            this.version = "1.21.11";
            // A placeholder counts as played just now, so it sorts first under mode 0.
            this.lastPlayed = System.currentTimeMillis();
        }

        /**
         * This must run after any change to iconFile, because rows read only iconUri.
         */
        public void resolveIcon() {
            if (iconFile != null && iconFile.exists()) {
                iconUri = iconFile.toURI().toString();
            } else {
                iconUri = "resource:/assets/wishclient/textures/gui/icon/homepageicons/singleplayer.svg";
            }
        }
    }
}
