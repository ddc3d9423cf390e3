/*
 * Builds a page that lists local worlds from class_32 storage, filters and sorts them, and lets
 * the user launch, create or edit them. The constructor loads the layout template, binds the
 * controls and the fallback properties dialog, and shows either the shared static cache or
 * skeleton rows. It then calls loadWorlds, which reads world summaries on a pool thread and wraps
 * each in a WorldEntry. The result goes through client.execute, which replaces allWorlds and the
 * cache and calls applySortAndFilter. That rebuilds filteredWorlds and redraws every row, using
 * the page state currentSearch, sortMode and selectedIndex.
 */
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
import net.selvotro.feather.SceneNode;
import net.selvotro.feather.MarkupTemplate;
import net.selvotro.feather.Button;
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
public class WishSingleplayerPage extends RoutedPanel {

    /**
     * Screen that launch, create and optimize callbacks return to; also the screen passed to
     * WishEditWorldScreen and method_18096.
     */
    private final class_437 screen;
    /**
     * Target of the Back button, unless it is null or one of the excluded screen types.
     */
    private final class_437 parentScreen;
    private final class_310 client;

    /**
     * Unfiltered entries from the most recent load, in the order storage returned them;
     * applySortAndFilter reads it on every change.
     */
    private final List<WorldEntry> allWorlds = new ArrayList<>();
    /**
     * The entries currently drawn, in display order; row indices and selectedIndex refer to
     * positions in this list.
     */
    private final List<WorldEntry> filteredWorlds = new ArrayList<>();

    private Box worldListPanel;
    private Box noWorldsPanel;
    private TextInput searchInput;
    private Select<TextSequence> sortSelect;
    private Button refreshBtn;
    private Button createWorldBtn;
    private Button backBtn;

    /**
     * Shared by every page instance so a new page can show the last known worlds at once; always
     * accessed under its own lock because preloadAsync writes it from a pool thread.
     */
    private static final List<WorldEntry> STATIC_WORLDS_CACHE = new ArrayList<>();

    /**
     * Filled in the same order as filteredWorlds, so a row index also looks up that row's node
     * when the selection highlight moves.
     */
    private final List<SceneNode> renderedRowNodes = new ArrayList<>();
    /**
     * Both templates are loaded lazily on first use and then reused for every redraw.
     */
    private MarkupTemplate cachedItemTemplate;
    private MarkupTemplate cachedSkeletonTemplate;

    /**
     * Stays true until the first load finishes or fails; while true, an empty list shows skeleton
     * rows instead of the "No worlds found" panel.
     */
    private boolean isLoading = true;
    private Box modalOverlay;
    private TextInput ewNameInput;

    private WorldEntry editingItem;
    private boolean modalOpen = false;
    /**
     * Index from the sort dropdown: 0 last played, 1 name, 2 game mode.
     */
    private int sortMode = 0;
    /**
     * Trimmed, lower-cased search text; empty means no filtering.
     */
    private String currentSearch = "";
    /**
     * Row position in filteredWorlds, starting at the first row; it is not reset when the list is
     * refiltered, so the same position stays highlighted.
     */
    private int selectedIndex = 0;
    /**
     * Time of the last row press in milliseconds, used for double-click detection; 0 means no
     * pending first click.
     */
    private long lastClickTime = 0;

    /**
     * Strips "TextInput:" prefixes and "Optional[...]" wrappers from a world name,
     * falling back to the given name (or "World") when nothing is left.
     */
    public static String cleanWorldName(String raw, String fallback) {
        // Null or blank input returns the fallback directly, or "World" when the fallback is null.
        if (raw == null || raw.trim().isEmpty()) {
            return fallback != null ? fallback : "World";
        }
        String name = raw.trim();
        if (name.contains("TextInput:")) {
            name = name.replaceAll("TextInput:\\s*", "");
        }
        // Each pass keeps only the text between the first "Optional[" and the following "]". For
        // example, "TextInput: Optional[My World]" first loses "TextInput: " and then becomes "My
        // World". When no text lies between the brackets, the loop stops to avoid spinning.
        while (name.contains("Optional[") && name.contains("]")) {
            int start = name.indexOf("Optional[") + 9;
            int end = name.indexOf("]", start);
            if (end > start) {
                name = name.substring(start, end).trim();
            } else {
                break;
            }
        }
        // Removes any leftover markers that the loop above did not unwrap, such as an embedded
        // "Optional.empty".
        String result = name.replace("TextInput:", "").replace("Optional.empty", "").trim();
        if (result.isEmpty()) {
            return fallback != null && !fallback.trim().isEmpty() ? fallback : "World";
        }
        return result;
    }

    /**
     * Builds the page from singleplayer.xml, binds the controls, and shows cached worlds or
     * loading placeholders right away. It then starts a fresh asynchronous load that replaces what
     * is shown once it completes.
     */
    public WishSingleplayerPage(class_437 screen, class_437 parentScreen) {
        super("Singleplayer");
        this.screen = screen;
        this.parentScreen = parentScreen;
        this.client = class_310.method_1551();

        MarkupTemplate template = UiLoader.loadTemplate("wish:ui/menu/singleplayer.xml");
        UiRoot root = template.instantiate(this);

        bindHeaderAndControls(root);

        // The lock guards against preloadAsync filling the cache from a pool thread while it is
        // being copied. With a cache hit, loading ends at once and real rows are drawn; otherwise
        // the empty list with isLoading still true draws skeleton rows.
        synchronized (STATIC_WORLDS_CACHE) {
            if (!STATIC_WORLDS_CACHE.isEmpty()) {
                allWorlds.addAll(STATIC_WORLDS_CACHE);
                isLoading = false;
                applySortAndFilter();
            } else {
                updateWorldListDisplay();
            }
        }

        // Runs even after a cache hit, so worlds changed since the cache was filled appear once
        // the load completes.
        loadWorlds();
    }

    /**
     * Looks up each control by id, sets its text and wires its action; null checks skip missing
     * nodes. Any exception stops the remaining binding and is logged, so the fields assigned after
     * that point stay null.
     */
    private void bindHeaderAndControls(UiRoot root) {
        try {
            TextElement titleNode = root.getNode("spTitle", TextElement.class);
            if (titleNode != null) {
                titleNode.setContent(TextSequence.of("Singleplayer"));
            }

            TextElement subtitleNode = root.getNode("spSubtitle", TextElement.class);
            if (subtitleNode != null) {
                subtitleNode.setContent(TextSequence.of("Play on your own worlds and create new adventures."));
            }

            backBtn = root.getNode("backBtn", Button.class);
            if (backBtn != null) {
                backBtn.setText(TextSequence.of("Back"));
                WishPageHelper.setupButtonIcon(backBtn, "backIcon", '\uf060', root);
                backBtn.setAction(() -> {
                    // A null parent, or a parent of type class_442, WishLoadingScreen or
                    // class_424, sends the user to a new WishTitleScreen instead of back to that
                    // parent.
                    if (parentScreen != null && !(parentScreen instanceof class_442) &&
                        !(parentScreen instanceof WishLoadingScreen) &&
                        !(parentScreen instanceof class_424)) {
                        client.method_1507(parentScreen);
                    } else {
                        client.method_1507(new WishTitleScreen());
                    }
                });
            }

            try {
                TextElement searchIcon = root.getNode("searchIcon", TextElement.class);
                if (searchIcon != null) {
                    WishPageHelper.setGlyph(searchIcon, '\uf002');
                }
            } catch (Throwable ignored) {}

            searchInput = root.getNode("searchInput", TextInput.class);
            if (searchInput != null) {
                try {
                    searchInput.setValue(TextInput.PLACEHOLDER, TextSequence.of("Search worlds..."));
                } catch (Throwable ignored) {}

                try {
                    // Each key event re-reads the whole input value, and refiltering happens only
                    // when the normalized text changes. For example, typing a trailing space after
                    // "abc" leaves "abc" and causes no redraw.
                    searchInput.observeKey().subscribe(ev -> {
                        String val = WishPageHelper.getInputValue(searchInput);
                        String s = val != null ? val.trim().toLowerCase() : "";
                        if (!s.equals(currentSearch)) {
                            currentSearch = s;
                            applySortAndFilter();
                        }
                    });
                } catch (Throwable ignored) {}
            }

            sortSelect = root.getNode("sortSelect", Select.class);
            if (sortSelect != null) {
                // The order of these options defines the sortMode values 0, 1 and 2 that
                // applySortAndFilter switches on.
                List<TextSequence> opts = Arrays.asList(
                        TextSequence.of("Sort: Last played"),
                        TextSequence.of("Sort: Name (A-Z)"),
                        TextSequence.of("Sort: Game Mode")
                );
                sortSelect.setOptions(opts);
                sortSelect.setMaxPopupHeight(320.0f);
                // Shows the current sortMode, which is 0 on a new page.
                sortSelect.setSelectedIndex(sortMode);

                try {
                    for (TextElement el : sortSelect.findAll(TextElement.class)) {
                        if (el.getStyleSet() != null && el.getStyleSet().containsName("select-arrow-icon")) {
                            WishPageHelper.setSelectArrow(el);
                        }
                    }
                } catch (Throwable ignored) {}

                // The cast gives the lambda the fastutil IntConsumer type; the chosen option index
                // becomes sortMode directly.
                sortSelect.setOnChange((IntConsumer) selected -> {
                    this.sortMode = selected;
                    applySortAndFilter();
                });
            }

            refreshBtn = root.getNode("refreshBtn", Button.class);
            if (refreshBtn != null) {
                refreshBtn.setText(TextSequence.of("Refresh"));
                WishPageHelper.setupButtonIcon(refreshBtn, "refreshIcon", '\uf021', root);
                refreshBtn.setAction(this::loadWorlds);
            }

            createWorldBtn = root.getNode("createWorldBtn", Button.class);
            if (createWorldBtn != null) {
                createWorldBtn.setText(TextSequence.of("Create World"));
                WishPageHelper.setupButtonIcon(createWorldBtn, "createWorldIcon", '+', root);
                // After creation finishes, the callback reloads the world list and returns to this
                // page's screen.
                createWorldBtn.setAction(() -> class_525.method_31130(client, () -> {
                    loadWorlds();
                    client.method_1507(screen);
                }));
            }

            worldListPanel = root.getNode("worldList", Box.class);
            noWorldsPanel = root.getNode("noWorlds", Box.class);
            if (noWorldsPanel != null) {
                TextElement emptyText = root.getNode("noWorldsText", TextElement.class);
                if (emptyText != null) {
                    emptyText.setContent(TextSequence.of("No worlds found"));
                }
                // Hidden at first; updateWorldListDisplay shows it only when loading is done and
                // no world matches.
                noWorldsPanel.setShown(false);
            }

            SceneNode overlayNode = root.findNode("modalOverlay");
            // A missing node or one that is not a Box gives null, which every later use checks.
            modalOverlay = overlayNode instanceof Box ? (Box) overlayNode : null;

            if (modalOverlay != null) {
                modalOverlay.setShown(false);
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

            SceneNode nameInputNode = root.findNode("ewNameInput");
            ewNameInput = nameInputNode instanceof TextInput ? (TextInput) nameInputNode : null;

            SceneNode scrimNode = root.findNode("modalScrim");
            // Both the scrim behind the dialog and the Cancel button close the dialog without
            // saving.
            bindClickable(scrimNode instanceof Box ? (Box) scrimNode : null, this::closeModal);

            SceneNode cancelBtnNode = root.findNode("ewCancelBtn");
            bindClickable(cancelBtnNode instanceof Box ? (Box) cancelBtnNode : null, this::closeModal);

            SceneNode saveBtnNode = root.findNode("ewSaveBtn");
            bindClickable(saveBtnNode instanceof Box ? (Box) saveBtnNode : null, this::saveWorldEdit);

            SceneNode resetIconNode = root.findNode("ewResetIconBtn");
            bindClickable(resetIconNode instanceof Box ? (Box) resetIconNode : null, this::onResetIcon);

            SceneNode openFolderNode = root.findNode("ewOpenFolderBtn");
            bindClickable(openFolderNode instanceof Box ? (Box) openFolderNode : null, this::onOpenWorldFolder);

            SceneNode makeBackupNode = root.findNode("ewMakeBackupBtn");
            bindClickable(makeBackupNode instanceof Box ? (Box) makeBackupNode : null, this::onMakeBackup);

            SceneNode openBackupsNode = root.findNode("ewOpenBackupsBtn");
            bindClickable(openBackupsNode instanceof Box ? (Box) openBackupsNode : null, this::onOpenBackupsFolder);

            SceneNode optimizeNode = root.findNode("ewOptimizeWorldBtn");
            bindClickable(optimizeNode instanceof Box ? (Box) optimizeNode : null, this::onOptimizeWorld);
        } catch (Throwable e) {
            System.err.println("[WishSingleplayerPage] Error binding controls: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Runs on a pool thread. It loads the three templates, then reads all world summaries and
     * stores them in the shared cache, so a page built later can show worlds without waiting.
     */
    public static void preloadAsync(class_310 client) {
        CompletableFuture.runAsync(() -> {
            try {
                UiLoader.loadTemplate("wish:ui/menu/singleplayer.xml");
                UiLoader.loadTemplate("wish:ui/menu/singleplayer-item.xml");
                UiLoader.loadTemplate("wish:ui/menu/skeleton-item.xml");
            } catch (Throwable ignored) {}

            try {
                // With no client, only the templates are loaded.
                if (client == null) return;
                class_32 levelStorage = client.method_1586();
                List<class_34> levels =
                        levelStorage.method_43417(levelStorage.method_235()).get();

                List<WorldEntry> loaded = new ArrayList<>();
                if (levels != null) {
                    for (class_34 summary : levels) {
                        WorldEntry entry = new WorldEntry(summary);
                        try {
                            // iconFile is set to the path from method_27020 only when that path
                            // exists; resolveIcon then picks between it and the bundled default.
                            Path worldPath = summary.method_27020();
                            if (worldPath != null && Files.exists(worldPath)) {
                                entry.iconFile = worldPath.toFile();
                            }
                        } catch (Throwable ignored) {}
                        entry.resolveIcon();
                        loaded.add(entry);
                    }
                }

                synchronized (STATIC_WORLDS_CACHE) {
                    // Filling only an empty cache keeps a newer list stored by loadWorlds. An
                    // empty result is not stored, so a later page still shows skeleton rows and
                    // waits for its own load.
                    if (STATIC_WORLDS_CACHE.isEmpty() && !loaded.isEmpty()) {
                        STATIC_WORLDS_CACHE.addAll(loaded);
                    }
                }
            } catch (Throwable e) {
            }
        });
    }

    /**
     * Reads world summaries from class_32 storage on a pool thread, blocking there on the result
     * with get(). It builds one WorldEntry per summary and passes the finished list to
     * client.execute. Any failure is logged and results in an empty list rather than a stuck
     * loading state.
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

                // The list and UI update is handed to client.execute rather than done on the pool
                // thread.
                client.execute(() -> {
                    synchronized (allWorlds) {
                        allWorlds.clear();
                        allWorlds.addAll(loaded);
                        // Unlike preloadAsync, this always replaces the shared cache, so the next
                        // page opened shows the latest list.
                        synchronized (STATIC_WORLDS_CACHE) {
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
                // On failure the list is emptied and loading ends, so the "No worlds found" panel
                // replaces the skeleton rows.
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
     * Rebuilds filteredWorlds from allWorlds, keeping entries whose lower-cased name or game mode
     * contains currentSearch, then sorts and redraws. For example, the search "creat" keeps a
     * world whose mode is "Creative" even if its name does not match.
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

        // Mode 0 sorts by lastPlayed with the newest first, because b is compared to a. Modes 1
        // and 2 sort case-insensitively, A to Z. Any other value keeps the filtered order.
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
     * Replaces all rows in the list panel. With an empty list it shows four skeleton rows while
     * loading, or the empty-state panel after loading. Otherwise it builds one row per filtered
     * entry, and a row that fails to build is logged and left out.
     */
    private void updateWorldListDisplay() {
        if (worldListPanel == null) return;
        worldListPanel.clearChildren();
        renderedRowNodes.clear();

        if (filteredWorlds.isEmpty()) {
            if (isLoading) {
                if (noWorldsPanel != null) noWorldsPanel.setShown(false);

                if (cachedSkeletonTemplate == null) {
                    cachedSkeletonTemplate = UiLoader.loadTemplate("wish:ui/menu/skeleton-item.xml");
                }
                // Placeholder rows while the world list is still loading
                for (int i = 0; i < 4; i++) {
                    // A failing skeleton row is skipped without stopping the others.
                    try {
                        UiRoot skeletonRoot = cachedSkeletonTemplate.create();
                        worldListPanel.addChild(skeletonRoot.getRoot());
                    } catch (Throwable ignored) {}
                }
                return;
            } else {
                if (noWorldsPanel != null) noWorldsPanel.setShown(true);
                return;
            }
        }

        if (noWorldsPanel != null) noWorldsPanel.setShown(false);

        if (cachedItemTemplate == null) {
            cachedItemTemplate = UiLoader.loadTemplate("wish:ui/menu/singleplayer-item.xml");
        }

        for (int index = 0; index < filteredWorlds.size(); index++) {
            final int rowIndex = index;
            final WorldEntry item = filteredWorlds.get(rowIndex);
            try {
                UiRoot itemRoot = cachedItemTemplate.create();
                SceneNode rowNode = itemRoot.getRoot();
                // Added before any later step can fail, so the position in renderedRowNodes
                // matches rowIndex for every row whose template was created.
                renderedRowNodes.add(rowNode);

                // Applies the saved selection to the newly built row.
                if (rowIndex == selectedIndex) {
                    rowNode.getStyleSet().addName("selected");
                }

                ImageElement thumb = itemRoot.getNode("worldThumb", ImageElement.class);
                if (thumb != null) {
                    thumb.setSource(item.iconUri);
                }

                TextElement nameLabel = itemRoot.getNode("worldName", TextElement.class);
                if (nameLabel != null) {
                    nameLabel.setContent(TextSequence.of(item.displayName));
                }

                TextElement modeLabel = itemRoot.getNode("worldMode", TextElement.class);
                if (modeLabel != null) {
                    modeLabel.setContent(TextSequence.of(item.gameMode));
                }

                TextElement dateLabel = itemRoot.getNode("worldDate", TextElement.class);
                if (dateLabel != null) {
                    dateLabel.setContent(TextSequence.of(item.formattedDate));
                }

                TextElement versionLabel = itemRoot.getNode("worldVer", TextElement.class);
                if (versionLabel != null) {
                    versionLabel.setContent(TextSequence.of(item.version));
                }

                Button playBtn = itemRoot.getNode("playBtn", Button.class);
                if (playBtn != null) {
                    WishPageHelper.setupButtonIcon(playBtn, "playIcon", '\uf04b', itemRoot);
                    // The play and options buttons capture this row's entry, so they act on it
                    // even after the list is resorted.
                    playBtn.setAction(() -> launchWorld(item));
                }

                Button optionsBtn = itemRoot.getNode("optionsBtn", Button.class);
                if (optionsBtn != null) {
                    WishPageHelper.setupButtonIcon(optionsBtn, "moreIcon", '\uf044', itemRoot);
                    optionsBtn.setAction(() -> openWorldOptions(item));
                }

                // Only rows built as a PressableWidget get click selection and double-click
                // launching.
                if (rowNode instanceof PressableWidget interactiveRow) {
                    interactiveRow.setInteractive(true);
                    interactiveRow.observePointerPressed().subscribe(event -> {
                        // Presses already marked handled are ignored, so only unhandled
                        // left-button presses change selection.
                        if (event.isHandled()) return;
                        if (event.isLeftButton() && event.isPress()) {
                            long now = System.currentTimeMillis();
                            // A second click on the selected row within 400 ms launches the world
                            if (selectedIndex == rowIndex && (now - lastClickTime) < 400) {
                                launchWorld(item);
                                // Resetting to 0 makes a third quick click count as a new first
                                // click instead of launching again.
                                lastClickTime = 0;
                            } else {
                                // Example: with row 0 selected, a press on row 2 at 1000 ms
                                // selects row 2 and stores 1000. A second press on row 2 at 1300
                                // ms is 300 ms later, under 400, so the world launches.
                                lastClickTime = now;
                                if (selectedIndex != rowIndex) {
                                    int oldIndex = selectedIndex;
                                    selectedIndex = rowIndex;
                                    // Both indices are bounds-checked, because a saved selection
                                    // may point past the end of a shorter redrawn list.
                                    if (oldIndex >= 0 && oldIndex < renderedRowNodes.size()) {
                                        renderedRowNodes.get(oldIndex).getStyleSet().removeName("selected");
                                    }
                                    if (selectedIndex >= 0 && selectedIndex < renderedRowNodes.size()) {
                                        renderedRowNodes.get(selectedIndex).getStyleSet().addName("selected");
                                    }
                                }
                            }
                        }
                    });
                }

                worldListPanel.addChild(rowNode);
            } catch (Throwable e) {
                System.err.println("[WishSingleplayerPage] Error creating world row " + index + ": " + e.getMessage());
            }
        }
    }

    /**
     * Schedules the launch through client.execute. If field_1687 is set, it first calls
     * method_18096 and ignores errors from it. An entry with a summary is opened by folder name,
     * and a placeholder entry without one opens the create flow instead.
     */
    private void launchWorld(WorldEntry world) {
        if (world == null) return;
        System.out.println("[WishSingleplayerPage] Launching world: " + world.folderName);
        WishLoadingScreen.markDisconnecting(false);
        client.execute(() -> {
            try {
                if (client.field_1687 != null) {
                    try {
                        client.method_18096(screen, false, false);
                    } catch (Throwable ignored) {}
                }

                if (world.summary != null) {
                    // The callback passed here returns to this page's screen.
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
     * Opens the options for the first visible world, or else the first loaded world. With no
     * worlds at all, it uses a placeholder entry that has no summary.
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
            modalOverlay.setShown(false);
        }
    }

    /**
     * Tries WishEditWorldScreen first; its callback reloads the list whatever the result. The
     * in-page dialog is used only when opening that access or building that screen throws, and the
     * dialog then edits this entry.
     */
    private void openWorldOptions(WorldEntry item) {
        if (item == null) return;
        try {
            class_32.class_5143 access =
                    client.method_1586().method_27002(item.folderName);
            client.method_1507(new WishEditWorldScreen(screen, access, result -> {
                loadWorlds();
            }));
            return;
        } catch (Throwable t) {
            System.err.println("[WishSingleplayerPage] Error opening WishEditWorldScreen: " + t);
        }

        // Fall back to the in-page properties dialog
        editingItem = item;
        if (ewNameInput != null) {
            String currentName = item.displayName != null ? item.displayName : "New World";
            // The entry's display name is inserted into the dialog's name field, or "New World"
            // when that name is null.
            ewNameInput.insertText(currentName);
        }

        modalOpen = true;
        if (modalOverlay != null) {
            modalOverlay.setShown(true);
        }
    }

    /**
     * Renames the world through a storage access that try-with-resources closes. An empty or
     * failing name is skipped, but the dialog still closes and the list is reloaded in every case.
     */
    private void saveWorldEdit() {
        if (editingItem != null && ewNameInput != null) {
            try {
                // The raw input is cleaned and trimmed first, so a blank entry counts as empty and
                // leaves the name unchanged.
                String newName = WishPageHelper.cleanRawValue(WishPageHelper.getInputValue(ewNameInput)).trim();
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
        closeModal();
        loadWorlds();
    }

    /**
     * Deletes the icon file reported by the world's storage access if one exists. It then points
     * the entry back at the bundled default icon and reloads the list so the change shows.
     */
    private void onResetIcon() {
        if (editingItem == null) return;
        try (class_32.class_5143 access =
                 client.method_1586().method_27002(editingItem.folderName)) {
            Optional<Path> iconPath = access.method_27014();
            if (iconPath.isPresent()) {
                Files.deleteIfExists(iconPath.get());
            }
            editingItem.iconFile = null;
            editingItem.resolveIcon();
            loadWorlds();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the folder that method_27010 returns for class_5218.field_24188 in this world's
     * storage access, and only when that path is non-null.
     */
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
        // The folder name is copied before the async task starts, so the backup targets the world
        // that was chosen even if editingItem changes meanwhile.
        String folderName = editingItem.folderName;
        CompletableFuture.runAsync(() -> {
            try (class_32.class_5143 access =
                     client.method_1586().method_27002(folderName)) {
                // Runs on a pool thread and closes the access after method_2701 returns; the
                // result is only logged.
                boolean success = class_524.method_2701(access);
                System.out.println("[WishSingleplayerPage] Async backup created: " + success);
            } catch (Throwable t) {
                System.err.println("[WishSingleplayerPage] Failed to create backup: " + t);
            }
        });
    }

    /**
     * Does not need a selected world; the backups directory is created first when it does not
     * exist yet, and then opened.
     */
    private void onOpenBackupsFolder() {
        try {
            Path backupsDir = client.method_1586().method_236();
            if (Files.notExists(backupsDir)) {
                Files.createDirectories(backupsDir);
            }
            class_156.method_668().method_60932(backupsDir);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens storage access for the selected world and hands it to the class_527 screen built by
     * method_27031.
     */
    private void onOptimizeWorld() {
        if (editingItem == null) return;
        class_32.class_5143 access = null;
        try {
            // The access is passed to class_527 and closed when that screen calls back, or here
            // when no screen is shown.
            access =
                    client.method_1586().method_27002(editingItem.folderName);
            // A final copy is needed because the lambda cannot capture access, which is
            // reassigned.
            final class_32.class_5143 opened = access;
            class_527 optimizeScreen =
                    class_527.method_27031(client, p -> {
                                try {
                                    opened.close();
                                } catch (Throwable ignored) {}
                                client.method_1507(screen);
                            },
                            client.method_1543(), access, false);
            // A null screen means the callback will never run, so the access is closed here.
            if (optimizeScreen != null) {
                client.method_1507(optimizeScreen);
            } else {
                access.close();
            }
        } catch (Throwable e) {
            e.printStackTrace();
            // Also closes the access when building or showing the screen throws after it was
            // opened.
            if (access != null) {
                try {
                    access.close();
                } catch (Throwable ignored) {}
            }
        }
    }

    /**
     * Sets text on a node only when it exists and is a TextElement; missing ids and errors are
     * skipped silently.
     */
    private void setLabel(UiRoot root, String id, String text) {
        try {
            SceneNode node = root.findNode(id);
            if (node instanceof TextElement textNode) {
                textNode.setContent(TextSequence.of(text));
            }
        } catch (Throwable ignored) {}
    }

    /**
     * Makes a Box act like a button: it runs the action on an unhandled left-button press and does
     * nothing for a null node.
     */
    private void bindClickable(Box node, Runnable action) {
        if (node == null) return;
        node.setInteractive(true);
        node.observePointerPressed().subscribe(ev -> {
            if (ev.isHandled()) return;
            if (ev.isLeftButton() && ev.isPress()) {
                action.run();
            }
        });
    }

    public void toggleSortDropdown() {
        if (sortSelect != null) {
            sortSelect.openPopup();
        }
    }

    public Button getBackBtn() { return backBtn; }
    public Select<TextSequence> getSortSelect() { return sortSelect; }
    public Button getRefreshBtn() { return refreshBtn; }
    public Button getCreateWorldBtn() { return createWorldBtn; }
    public int getSortMode() { return sortMode; }

    /**
     * Holds the display values computed once from a world summary. The fields are read by
     * filtering, sorting and row drawing, and only the icon fields change after construction.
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
        /**
         * Default bundled icon, used until resolveIcon finds an existing iconFile.
         */
        public String iconUri = "resource:/assets/wishclient/textures/gui/icon/homepageicons/singleplayer.svg";

        /**
         * One formatter per thread, since SimpleDateFormat keeps internal state and entries are
         * built on pool threads.
         */
        private static final ThreadLocal<SimpleDateFormat> DATE_FMT = ThreadLocal.withInitial(() -> new SimpleDateFormat("MM/dd/yyyy", Locale.US));

        public WorldEntry(class_34 summary) {
            this.summary = summary;
            this.folderName = summary.method_248();
            // Empty or wrapped names from method_252 fall back to the folder name through
            // cleanWorldName.
            this.displayName = WishSingleplayerPage.cleanWorldName(summary.method_252(), this.folderName);

            String mode = "Survival";
            try {
                if (summary.method_247() != null) {
                    mode = summary.method_247().name();
                    // Turns the enum name into a capitalized word: for example, "SURVIVAL" becomes
                    // "Survival". A null mode or any error keeps "Survival".
                    mode = mode.substring(0, 1).toUpperCase() + mode.substring(1).toLowerCase();
                }
            } catch (Throwable ignored) {}
            this.gameMode = mode;

            long millis = summary.method_249();
            this.lastPlayed = millis;
            // A zero or negative time shows "Recent" instead of a formatted date.
            this.formattedDate = millis > 0 ? DATE_FMT.get().format(new Date(millis)) : "Recent";

            // A fixed fallback string is used when method_29586 or its method_29025 value is null,
            // or when reading them throws.
            String ver = "1.21.11";
            try {
                if (summary.method_29586() != null && summary.method_29586().method_29025() != null) {
                    ver = summary.method_29586().method_29025();
                }
            } catch (Throwable ignored) {}
            this.version = ver;
        }

        /**
         * Builds a placeholder entry with a null summary, "Creative" mode and the current time as
         * lastPlayed. launchWorld sends such an entry to the create flow.
         */
        public WorldEntry(String folderName, String displayName) {
            this.summary = null;
            this.folderName = folderName;
            this.displayName = displayName;
            this.gameMode = "Creative";
            this.formattedDate = "Today";
            this.version = "1.21.11";
            this.lastPlayed = System.currentTimeMillis();
        }

        /**
         * An existing iconFile becomes a file URI; a null or missing file resets iconUri to the
         * bundled default.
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
