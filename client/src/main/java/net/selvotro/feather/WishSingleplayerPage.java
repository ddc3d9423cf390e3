/*
 * Builds and drives the singleplayer world-list page from XML markup: the constructor instantiates
 * the page template, binds controls and handlers by node id, shows cached worlds or skeleton rows,
 * then always starts loadWorlds. loadWorlds reads level summaries on a background thread, wraps
 * each in a WorldEntry and hands the list back through client.execute, where it replaces allWorlds
 * and the static cache shared by every instance. applySortAndFilter derives filteredWorlds from
 * allWorlds using currentSearch and sortMode, and updateWorldListDisplay rebuilds every row from
 * it. A properties modal acts on one entry at a time through editingItem, and each of its world
 * actions opens a storage session by the entry's folder name.
 */
package net.selvotro.feather;

import it.unimi.dsi.fastutil.ints.IntConsumer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

import net.minecraft.class_156;
import net.minecraft.class_310;
import net.minecraft.class_32;
import net.minecraft.class_34;
import net.minecraft.class_437;
import net.minecraft.class_5218;
import net.minecraft.class_524;
import net.minecraft.class_525;
import net.minecraft.class_527;

public class WishSingleplayerPage extends RoutedPanel {

    private final class_437 screen;
    private final class_437 parentScreen;
    private final class_310 client;
    /**
     * Every loaded entry; filteredWorlds is rebuilt from it by applySortAndFilter and is the list
     * that row indices and selectedIndex refer to.
     */
    private final List<WorldEntry> allWorlds = new ArrayList<>();
    private final List<WorldEntry> filteredWorlds = new ArrayList<>();

    // Panels
    private Box worldListPanel;
    private Box noWorldsPanel;

    // Controls
    private TextInput searchInput;
    private Select<TextSequence> sortSelect;
    private Button refreshBtn;
    private Button createWorldBtn;
    private Button backBtn;

    /**
     * Falls back to foldername when the name is null or blank, or to "World" if foldername is
     * null; otherwise strips "TextInput:" markers and an Optional[...] wrapper, e.g. "Optional[My
     * World]" becomes "My World".
     */
    public static String cleanWorldName(String displayName, String foldername) {
        if (displayName == null || displayName.trim().isEmpty()) {
            return foldername != null ? foldername : "World";
        }
        String cleaned = displayName.trim();
        if (cleaned.contains("TextInput:")) {
            // The \s* also removes spaces after the marker, so "TextInput:  Foo" becomes "Foo".
            cleaned = cleaned.replaceAll("TextInput:\\s*", "");
        }
        // Clean up nested Optional[...] wrappers
        while (cleaned.contains("Optional[") && cleaned.contains("]")) {
            int start = cleaned.indexOf("Optional[") + "Optional[".length();
            // The closing bracket is searched only after the marker; if none follows, or the
            // wrapper is empty as in "Optional[]", end is not greater than start and the loop
            // stops.
            int end = cleaned.indexOf("]", start);
            if (end > start) {
                cleaned = cleaned.substring(start, end).trim();
            } else {
                break;
            }
        }
        String result = cleaned.replace("TextInput:", "").replace("Optional.empty", "").trim();
        // An empty result, such as from "Optional.empty", falls back to a non-blank folder name,
        // otherwise "World".
        return result.isEmpty() ? (foldername != null && !foldername.trim().isEmpty() ? foldername : "World") : result;
    }

    // Shared cache of the last loaded world list
    private static final List<WorldEntry> STATIC_WORLDS_CACHE = new ArrayList<>();

    /**
     * Row roots in the same order as filteredWorlds, so a row index finds its node when moving the
     * "selected" style; cleared on every rebuild.
     */
    private final List<SceneNode> renderedRowNodes = new ArrayList<>();

    /**
     * Both templates are loaded lazily on first use and reused for every later row.
     */
    private MarkupTemplate cachedItemTemplate;
    private MarkupTemplate cachedSkeletonTemplate;
    
    // Whether the world list is still loading (shows skeleton placeholders)
    private boolean isLoading = true;

    // Edit modal controls
    private Box modalOverlay;

    private TextInput ewNameInput;
    private WorldEntry editingItem;
    private boolean modalOpen = false;

    // Filter states
    private int sortMode = 0; // 0: Last Played, 1: Name, 2: Game Mode
    private String currentSearch = "";

    // Selected world row index (for highlighting)
    private int selectedIndex = 0;
    private long lastClickTime = 0;

    public WishSingleplayerPage(class_437 screen, class_437 parentScreen) {
        super("Singleplayer");
        this.screen = screen;
        this.parentScreen = parentScreen;
        this.client = class_310.method_1551();

        // Load markup from XML
        MarkupTemplate pageTemplate = UiLoader.loadTemplate("wish:ui/menu/singleplayer.xml");
        UiRoot tree = pageTemplate.instantiate(this);

        // Bind XML nodes to fields
        bindHeaderAndControls(tree);

        // Check cache
        synchronized (STATIC_WORLDS_CACHE) {
            if (!STATIC_WORLDS_CACHE.isEmpty()) {
                allWorlds.addAll(STATIC_WORLDS_CACHE);
                isLoading = false;
                applySortAndFilter();
            } else {
                // If empty (first time), show skeletons and load in background
                updateWorldListDisplay();
            }
        }

        // Load world list always (to handle updates)
        loadWorlds();
    }

    /**
     * Looks up each control by id and attaches text and handlers; a missing node is skipped by its
     * null check, but an exception stops the remaining bindings and leaves the later fields null.
     */
    private void bindHeaderAndControls(UiRoot tree) {
        try {
            // Header texts
            TextElement title = tree.getNode("spTitle", TextElement.class);
            if (title != null) {
                title.setContent(TextSequence.of("Singleplayer"));
            }
            TextElement subtitle = tree.getNode("spSubtitle", TextElement.class);
            if (subtitle != null) {
                subtitle.setContent(TextSequence.of("Play on your own worlds and create new adventures."));
            }

            // buttons
            backBtn = tree.getNode("backBtn", Button.class);
            if (backBtn != null) {
                backBtn.setText(TextSequence.of("Back"));
                // Goes back to parentScreen through method_1507, or to a new WishTitleScreen when
                // no parent was given.
                backBtn.setAction(() -> {
                    if (parentScreen != null) {
                        this.client.method_1507(parentScreen);
                    } else {
                        this.client.method_1507(new WishTitleScreen());
                    }
                });
            }

            // Icon inside search input
            TextElement searchIcon = tree.getNode("searchIcon", TextElement.class);
            if (searchIcon != null) {
                UiHelper.applyIconGlyph(searchIcon, '\uf002');
            }

            searchInput = tree.getNode("searchInput", TextInput.class);
            if (searchInput != null) {
                try {
                    // Add keyboard listener to searchInput for typing updates
                    searchInput.observeKey().subscribe(keyBinding -> {
                        String val = IconSetter.getText(searchInput);
                        String cleanSearch = val != null ? val.trim().toLowerCase() : "";
                        if (!cleanSearch.equals(currentSearch)) {
                            currentSearch = cleanSearch;
                            applySortAndFilter();
                        }
                    });
                } catch (Throwable ignored) {
                }
            }

            sortSelect = tree.getNode("sortSelect", Select.class);
            if (sortSelect != null) {
                List<TextSequence> options = Arrays.asList(
                    TextSequence.of("Sort by: Last played"),
                    TextSequence.of("Sort by: Name (A-Z)"),
                    TextSequence.of("Sort by: Game Mode")
                );
                sortSelect.setOptions(options);
                // Option order must match the sortMode values 0, 1 and 2 that applySortAndFilter
                // tests, because the selected index is stored directly as sortMode.
                sortSelect.setSelectedIndex(sortMode);

                try {
                    // Arrow icons are found by the "select-arrow-icon" style name among the
                    // select's text elements; a failure here only loses the glyph.
                    List<TextElement> popupTexts = sortSelect.findAll(TextElement.class);
                    for (TextElement pt : popupTexts) {
                        if (pt.getStyleSet() != null && pt.getStyleSet().containsName("select-arrow-icon")) {
                            UiHelper.applyIconGlyph(pt, '\uf078');
                        }
                    }
                } catch (Throwable ignored) {
                }

                sortSelect.setOnChange((IntConsumer) newIdx -> {
                    sortMode = newIdx;
                    applySortAndFilter();
                });
            }

            refreshBtn = tree.getNode("refreshBtn", Button.class);
            if (refreshBtn != null) {
                refreshBtn.setText(TextSequence.of("Refresh"));
                refreshBtn.setAction(() -> loadWorlds());
            }

            createWorldBtn = tree.getNode("createWorldBtn", Button.class);
            if (createWorldBtn != null) {
                createWorldBtn.setText(TextSequence.of("+ Create New World"));
                createWorldBtn.setAction(() -> {
                    // After method_31130 completes, the callback reloads the list and switches
                    // back to this page's screen.
                    class_525.method_31130(client, () -> {
                        loadWorlds();
                        client.method_1507(screen);
                    });
                });
            }

            worldListPanel = tree.getNode("worldList", Box.class);
            noWorldsPanel = tree.getNode("noWorlds", Box.class);
            if (noWorldsPanel != null) {
                TextElement noTitle = tree.getNode("noWorldsText", TextElement.class);
                if (noTitle != null) {
                    noTitle.setContent(TextSequence.of("No worlds found"));
                }
                // Starts hidden; updateWorldListDisplay shows it only once loading has finished
                // and no world passes the filter.
                noWorldsPanel.setShown(false);
            }

            // Null when the node is missing or is not a Box, so closeModal and
            // openWorldOptions skip it.
            modalOverlay = tree.findNode("modalOverlay") instanceof Box ? (Box) tree.findNode("modalOverlay") : null;
            if (modalOverlay != null) {
                modalOverlay.setShown(false);
            }

            // Edit modal labels
            setLabel(tree, "ewCardTitle", "World Properties");
            setLabel(tree, "ewNameLabel", "World Name");
            setLabel(tree, "ewResetIconLabel", "Reset Icon");
            setLabel(tree, "ewOpenFolderLabel", "Open World Folder");
            setLabel(tree, "ewMakeBackupLabel", "Make Backup");
            setLabel(tree, "ewOpenBackupsLabel", "Open Backups Folder");
            setLabel(tree, "ewOptimizeWorldLabel", "Optimize World");
            setLabel(tree, "ewArrow1", "\u203A"); // ›
            setLabel(tree, "ewArrow2", "\u203A"); // ›
            setLabel(tree, "ewArrow3", "\u203A"); // ›
            setLabel(tree, "ewArrow4", "\u203A"); // ›
            setLabel(tree, "ewArrow5", "\u203A"); // ›
            setLabel(tree, "ewSaveLabel", "Save");
            setLabel(tree, "ewCancelIcon", "\u2715"); // ✕
            setLabel(tree, "ewCancelLabel", "Cancel");

            // Bind edit controls
            ewNameInput = tree.findNode("ewNameInput") instanceof TextInput ? (TextInput) tree.findNode("ewNameInput") : null;

            // The scrim and Cancel only close the modal, while Save renames first and then also
            // closes it.
            bindClickable(tree.findNode("modalScrim") instanceof Box ? (Box) tree.findNode("modalScrim") : null, this::closeModal);
            bindClickable(tree.findNode("ewCancelBtn") instanceof Box ? (Box) tree.findNode("ewCancelBtn") : null, this::closeModal);
            bindClickable(tree.findNode("ewSaveBtn") instanceof Box ? (Box) tree.findNode("ewSaveBtn") : null, this::saveWorldEdit);

            bindClickable(tree.findNode("ewResetIconBtn") instanceof Box ? (Box) tree.findNode("ewResetIconBtn") : null, this::onResetIcon);
            bindClickable(tree.findNode("ewOpenFolderBtn") instanceof Box ? (Box) tree.findNode("ewOpenFolderBtn") : null, this::onOpenWorldFolder);
            bindClickable(tree.findNode("ewMakeBackupBtn") instanceof Box ? (Box) tree.findNode("ewMakeBackupBtn") : null, this::onMakeBackup);
            bindClickable(tree.findNode("ewOpenBackupsBtn") instanceof Box ? (Box) tree.findNode("ewOpenBackupsBtn") : null, this::onOpenBackupsFolder);
            bindClickable(tree.findNode("ewOptimizeWorldBtn") instanceof Box ? (Box) tree.findNode("ewOptimizeWorldBtn") : null, this::onOptimizeWorld);

        } catch (Throwable e) {
            System.err.println("[WishSingleplayerPage] Error binding controls: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Each call starts an independent background task, so overlapping refreshes each replace the
     * list in whatever order they finish; the swap and UI rebuild run through client.execute on
     * the client's thread.
     */
    public void loadWorlds() {
        // Load the world list asynchronously
        CompletableFuture.runAsync(() -> {
            try {
                class_32 storageSource = this.client.method_1586();
                // get() blocks this background thread until the summaries are ready; any exception
                // lands in the catch below.
                List<class_34> levels = storageSource.method_43417(storageSource.method_235()).get();

                List<WorldEntry> wrapped = new ArrayList<>();
                if (levels != null) {
                    for (class_34 save : levels) {
                        WorldEntry entry = new WorldEntry(save);
                        // The icon path is kept only if the file exists, and errors leave iconFile
                        // null so resolveIcon picks the default URI.
                        try {
                            java.nio.file.Path iconPath = save.method_27020();
                            if (iconPath != null && java.nio.file.Files.exists(iconPath)) {
                                entry.iconFile = iconPath.toFile();
                            }
                        } catch (Throwable ignored) {
                        }
                        // Resolve icon URI from the icon file, or fall back to the default
                        entry.resolveIcon();
                        wrapped.add(entry);
                    }
                }

                // Run on main thread
                this.client.execute(() -> {
                    // Page list and shared cache are filled from the same wrapped list, so the
                    // cache matches what this page shows.
                    synchronized (this.allWorlds) {
                        this.allWorlds.clear();
                        this.allWorlds.addAll(wrapped);

                        synchronized (STATIC_WORLDS_CACHE) {
                            STATIC_WORLDS_CACHE.clear();
                            STATIC_WORLDS_CACHE.addAll(wrapped);
                        }

                        // Clearing isLoading before the rebuild makes an empty result show the
                        // no-worlds panel instead of skeletons.
                        this.isLoading = false;
                        applySortAndFilter();
                    }
                });

            } catch (Throwable e) {
                System.err.println("[WishSingleplayerPage] Error loading worlds: " + e.getMessage());
                e.printStackTrace();

                // On failure the page list is emptied and loading ends, so "No worlds found"
                // appears rather than skeleton rows; the shared cache keeps its earlier contents.
                this.client.execute(() -> {
                    synchronized (this.allWorlds) {
                        this.allWorlds.clear();
                        this.isLoading = false;
                        applySortAndFilter();
                    }
                });
            }
        });
    }

    /**
     * Search is a case-insensitive substring test against either display name or game mode;
     * currentSearch is stored already lower-cased, so searching "crea" keeps a world whose
     * gameMode is "Creative".
     */
    private void applySortAndFilter() {
        filteredWorlds.clear();

        for (WorldEntry world : allWorlds) {
            // Apply search filter
            if (!currentSearch.isEmpty()) {
                if (!world.displayName.toLowerCase().contains(currentSearch) && 
                    !world.gameMode.toLowerCase().contains(currentSearch)) {
                    continue;
                }
            }
            filteredWorlds.add(world);
        }

        // Apply sort
        if (sortMode == 0) {
            // Comparing b before a sorts newest first, so lastPlayed 200 precedes 100; List.sort
            // is stable, so ties keep allWorlds order, and an unknown sortMode keeps that order
            // unchanged.
            filteredWorlds.sort((a, b) -> Long.compare(b.lastPlayed, a.lastPlayed));
        } else if (sortMode == 1) {
            filteredWorlds.sort((a, b) -> a.displayName.compareToIgnoreCase(b.displayName));
        } else if (sortMode == 2) {
            filteredWorlds.sort((a, b) -> a.gameMode.compareToIgnoreCase(b.gameMode));
        }

        updateWorldListDisplay();
    }

    /**
     * Discards and recreates every row on each call, with three outcomes: skeleton rows while
     * loading with nothing to show, the no-worlds panel once loaded and empty, or one row per
     * filtered world.
     */
    private void updateWorldListDisplay() {
        if (worldListPanel == null) return;
        worldListPanel.clearChildren();
        renderedRowNodes.clear();

        if (filteredWorlds.isEmpty()) {
            if (isLoading) {
                // Show skeleton placeholders while loading
                if (noWorldsPanel != null) noWorldsPanel.setShown(false);

                if (cachedSkeletonTemplate == null) {
                    cachedSkeletonTemplate = UiLoader.loadTemplate("wish:ui/menu/skeleton-item.xml");
                }

                // Add 4 skeleton placeholder rows
                for (int i = 0; i < 4; i++) {
                    try {
                        UiRoot skeletonTree = cachedSkeletonTemplate.create();
                        worldListPanel.addChild(skeletonTree.getRoot());
                    } catch (Throwable ignored) {
                    }
                }
                return;
            }

            // Loaded and empty -> show empty panel
            if (noWorldsPanel != null) {
                noWorldsPanel.setShown(true);
            }
            return;
        }

        if (noWorldsPanel != null) {
            noWorldsPanel.setShown(false);
        }

        // Reuse or initialize world item template
        if (cachedItemTemplate == null) {
            cachedItemTemplate = UiLoader.loadTemplate("wish:ui/menu/singleplayer-item.xml");
        }

        // Build rows dynamically from entries
        for (int i = 0; i < filteredWorlds.size(); i++) {
            final int rowIndex = i;
            WorldEntry world = filteredWorlds.get(i);
            try {
                UiRoot tree = cachedItemTemplate.create();
                SceneNode rowRoot = tree.getRoot();
                renderedRowNodes.add(rowRoot);
                // selectedIndex is a position in filteredWorlds, not a particular world, so after
                // a re-sort or filter the highlight stays on the same row position; it starts at
                // 0, the first row.
                if (rowIndex == selectedIndex) 
                    rowRoot.getStyleSet().addName("selected");

                // Bind values
                ImageElement iconImg = tree.getNode("worldThumb", ImageElement.class);
                if (iconImg != null) {
                    iconImg.setSource(world.iconUri);
                }

                TextElement wName = tree.getNode("worldName", TextElement.class);
                if (wName != null) wName.setContent(TextSequence.of(world.displayName));

                TextElement wMode = tree.getNode("worldMode", TextElement.class);
                if (wMode != null) wMode.setContent(TextSequence.of(world.gameMode));

                TextElement wDate = tree.getNode("worldDate", TextElement.class);
                if (wDate != null) wDate.setContent(TextSequence.of(world.formattedDate));

                TextElement wVer = tree.getNode("worldVer", TextElement.class);
                if (wVer != null) wVer.setContent(TextSequence.of(world.version));

                // Play button
                Button playBtn = tree.getNode("playBtn", Button.class);
                if (playBtn != null) {
                    TextElement playIcon = tree.getNode("playIcon", TextElement.class);
                    if (playIcon != null) UiHelper.applyIconGlyph(playIcon, '\uf04b');
                    
                    // Each lambda captures this row's own world and rowIndex, so handlers stay
                    // tied to the row they were built for.
                    playBtn.setAction(() -> launchWorld(world));
                }

                // Options button
                Button optionsBtn = tree.getNode("optionsBtn", Button.class);
                if (optionsBtn != null) {
                    TextElement optionsIcon = tree.getNode("moreIcon", TextElement.class);
                    if (optionsIcon != null) UiHelper.applyIconGlyph(optionsIcon, '\uf141');
                    
                    optionsBtn.setAction(() -> openWorldOptions(world));
                }

                if (rowRoot instanceof InputEventNode rootInput) {
                    rootInput.setInteractive(true);
                    rootInput.observePointerPressed().subscribe(event -> {
                        // Events already marked handled are ignored; only an unhandled left-button
                        // press moves the selection.
                        if (event.isHandled()) return;
                        if (event.isLeftButton() && event.isPress()) {
                            if (selectedIndex != rowIndex) {
                                int oldSelected = selectedIndex;
                                selectedIndex = rowIndex;
                                // Deactivate previous row's selected style
                                if (oldSelected >= 0 && oldSelected < renderedRowNodes.size()) {
                                    renderedRowNodes.get(oldSelected).getStyleSet().removeName("selected");
                                }
                                // Activate new row's selected style
                                if (selectedIndex >= 0 && selectedIndex < renderedRowNodes.size()) {
                                    renderedRowNodes.get(selectedIndex).getStyleSet().addName("selected");
                                }
                            }
                        }
                    });
                }

                // Add rendered item to world list
                worldListPanel.addChild(rowRoot);

            } catch (Throwable e) {
                // A failing row is logged and skipped, and the loop still builds the rows after
                // it.
                System.err.println("[WishSingleplayerPage] Error creating world row " + i + ": " + e.getMessage());
            }
        }
    }

    /**
     * Entries with a summary open by folder name through method_57784 and return to this page's
     * screen in the callback; an entry without one, as made by the two-string constructor, takes
     * the same method_31130 path as Create New World.
     */
    private void launchWorld(WorldEntry world) {
        if (world == null) return;
        System.out.println("[WishSingleplayerPage] Launching world: " + world.folderName);
        try {
            if (world.summary != null) {
                this.client.method_41735().method_57784(world.folderName, () -> {
                    this.client.method_1507(screen);
                });
            } else {
                class_525.method_31130(this.client, () -> {
                    loadWorlds();
                    this.client.method_1507(screen);
                });
            }
        } catch (Throwable e) {
            System.err.println("[WishSingleplayerPage] Error starting world: " + e);
            e.printStackTrace();
        }
    }

    public boolean isModalOpen() {
        return modalOpen;
    }

    /**
     * Tries the first visible row, then the first loaded world, then a freshly built entry, so the
     * modal always opens with some world.
     */
    public void testOpenFirstWorldOptions() {
        if (!filteredWorlds.isEmpty()) {
            openWorldOptions(filteredWorlds.get(0));
        } else if (!allWorlds.isEmpty()) {
            openWorldOptions(allWorlds.get(0));
        } else {
            openWorldOptions(new WorldEntry("New World", "New World"));
        }
    }

    /**
     * editingItem is left set; the next openWorldOptions overwrites it.
     */
    public void closeModal() {
        modalOpen = false;
        if (modalOverlay != null) {
            modalOverlay.setShown(false);
        }
    }

    /**
     * Records the entry as editingItem for the modal actions, fills the name field with its
     * display name, then shows the overlay.
     */
    private void openWorldOptions(WorldEntry world) {
        if (world == null) return;
        editingItem = world;

        if (ewNameInput != null) {
            String worldName = (world.displayName != null) ? world.displayName : "New World";

            ewNameInput.insertText(worldName);
            ewNameInput.setContent(TextSequence.of(worldName));
        }

        modalOpen = true;
        if (modalOverlay != null) {
            modalOverlay.setShown(true);
        }
    }

    /**
     * Renames through a storage session opened by folder name; a blank name skips the rename, and
     * whether the rename succeeds or throws, the modal closes and the list reloads.
     */
    private void saveWorldEdit() {
        if (editingItem != null && ewNameInput != null) {
            try {
                String newName = IconSetter.getText(ewNameInput).trim();
                if (!newName.isEmpty()) {
                    class_32.class_5143 ls = client.method_1586().method_27002(editingItem.folderName);
                    ls.method_27008(newName);
                    ls.close();
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        closeModal();
        loadWorlds();
    }

    /**
     * Deletes the icon file the session reports, points the entry at the default icon, then
     * reloads so rows are rebuilt from fresh entries; try-with-resources closes the session in
     * every case.
     */
    private void onResetIcon() {
        if (editingItem == null) return;
        try (class_32.class_5143 ls = client.method_1586().method_27002(editingItem.folderName)) {
            java.util.Optional<java.nio.file.Path> opt = ls.method_27014();
            if (opt.isPresent()) {
                java.nio.file.Files.deleteIfExists(opt.get());
            }
            editingItem.iconFile = null;
            editingItem.resolveIcon();
            loadWorlds();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private void onOpenWorldFolder() {
        if (editingItem == null) return;
        // The session stays open only while the folder path is read and handed to method_60932,
        // and try-with-resources closes it afterwards.
        try (class_32.class_5143 ls = client.method_1586().method_27002(editingItem.folderName)) {
            java.nio.file.Path dir = ls.method_27010(class_5218.field_24188);
            if (dir != null) {
                class_156.method_668().method_60932(dir);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private void onMakeBackup() {
        if (editingItem == null) return;
        try (class_32.class_5143 ls = client.method_1586().method_27002(editingItem.folderName)) {
            // method_2701 receives the open session, which try-with-resources closes afterwards,
            // even if it throws.
            class_524.method_2701(ls);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Needs no editingItem because the directory comes from the storage source rather than one
     * world; it is created first when missing so there is a folder to open.
     */
    private void onOpenBackupsFolder() {
        try {
            java.nio.file.Path backupsDir = client.method_1586().method_236();
            if (java.nio.file.Files.notExists(backupsDir)) {
                java.nio.file.Files.createDirectories(backupsDir);
            }
            class_156.method_668().method_60932(backupsDir);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * The session is handed to class_527.method_27031 and closed when that screen calls back.
     * When method_27031 returns null, the session is closed here and the current screen stays.
     */
    private void onOptimizeWorld() {
        if (editingItem == null) return;
        try {
            class_32.class_5143 ls = client.method_1586().method_27002(editingItem.folderName);

            class_527 optScreen = class_527.method_27031(
                    client,
                    back -> {
                        try {
                            ls.close();
                        } catch (Throwable ignored) {
                        }
                        // The switch back to this page's screen runs after the close attempt, even
                        // when closing throws.
                        client.method_1507(screen);
                    },
                    client.method_1543(),
                    ls,
                    false
            );

            if (optScreen != null) {
                client.method_1507(optScreen);
            } else {
                ls.close();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    // -------- UI utilities --------
    private void setLabel(UiRoot tree, String id, String text) {
        try {
            SceneNode node = tree.findNode(id);
            if (node instanceof TextElement) {
                ((TextElement) node).setContent(TextSequence.of(text));
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Accepts null so callers can pass failed lookups straight in; only unhandled left-button
     * presses run the action.
     */
    private void bindClickable(Box node, Runnable action) {
        if (node == null) return;
        node.setInteractive(true);
        node.observePointerPressed().subscribe(event -> {
            if (event.isHandled()) return;
            if (event.isLeftButton() && event.isPress()) {
                action.run();
            }
        });
    }

    public void toggleSortDropdown() {
        if (sortSelect != null) {
            sortSelect.openPopup();
        }
    }

    // Getters for controls
    public Button getBackBtn() { return backBtn; }
    public Select<TextSequence> getSortSelect() { return sortSelect; }
    public Button getRefreshBtn() { return refreshBtn; }
    public Button getCreateWorldBtn() { return createWorldBtn; }

    public int getSortMode() { return sortMode; }

    /**
     * Display snapshot of one world: the derived strings are computed once at construction, while
     * iconFile and iconUri stay mutable for resolveIcon.
     */
    public static class WorldEntry {
        public final class_34 summary;
        public final String folderName; // Folder name for loading
        public final String displayName; // Cleaned human-readable level name
        public final String gameMode;
        public final String formattedDate;
        public final String version;
        public final long lastPlayed;
        public java.io.File iconFile = null;
        public String iconUri = "resource:/assets/wishclient/textures/gui/icon/homepageicons/singleplayer.svg";

        public WorldEntry(class_34 summary) {
            this.summary = summary;
            this.folderName = summary.method_248();
            this.displayName = WishSingleplayerPage.cleanWorldName(summary.method_252(), this.folderName);

            String gm = "Survival";
            try {
                if (summary.method_247() != null) {
                    // Turns the enum name into title case, e.g. SURVIVAL becomes "Survival"; a
                    // null mode or any error keeps "Survival".
                    gm = summary.method_247().name();
                    gm = gm.substring(0, 1).toUpperCase() + gm.substring(1).toLowerCase();
                }
            } catch (Throwable ignored) {}
            this.gameMode = gm;

            long last = summary.method_249();
            this.lastPlayed = last;
            // Dates use US month/day/year; a lastPlayed of zero or below shows "Recent" rather
            // than a date near the epoch.
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
            this.formattedDate = last > 0 ? sdf.format(new Date(last)) : "Recent";

            // Used when the summary gives no version string or reading it throws.
            String ver = "1.21.11";
            try {
                if (summary.method_29586() != null && summary.method_29586().method_29025() != null) {
                    ver = summary.method_29586().method_29025();
                }
            } catch (Throwable ignored) {}
            this.version = ver;
        }

        /**
         * Entry with no summary and fixed field values; lastPlayed is the current time, so it
         * sorts first by last played and keeps the default icon.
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
         * Checks existence again at call time, so a file removed since loading falls back to the
         * default resource URI.
         */
        public void resolveIcon() {
            if (this.iconFile != null && this.iconFile.exists()) {
                this.iconUri = this.iconFile.toURI().toString();
            } else {
                this.iconUri = "resource:/assets/wishclient/textures/gui/icon/homepageicons/singleplayer.svg";
            }
        }

    }
}
