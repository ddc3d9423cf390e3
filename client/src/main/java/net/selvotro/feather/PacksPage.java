/*
 * Drives a pack-browsing window over the Modrinth catalogue for one project type, either shader
 * packs or resource packs. Search state (text, category and loader sets, game version, open-source
 * flag, sort, offset) is turned into a Query that goes through a debounced, switching search
 * pipeline. Each Answer is applied only if it still matches the current state, which gives an
 * infinite-scrolling two-tile grid. Three page containers (list, project detail, updates) share
 * one window, and exactly one is shown by setPage. Streams of installed hashes, project ids,
 * version ids and install progress update the tiles and the install buttons tracked in bindings
 * while the pages are open.
 */
package net.selvotro.feather;

import gg.telvavio.profiling.agent.api.profiling.ProfileClass;

import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.subjects.PublishSubject;

import it.unimi.dsi.fastutil.booleans.BooleanConsumer;
import it.unimi.dsi.fastutil.ints.IntConsumer;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import lombok.Value;
import lombok.experimental.PackagePrivate;

import net.selvotro.feather.Button.ButtonVariant;
import net.selvotro.feather.FlowFont.FontFamily;
import net.selvotro.feather.ImageElement.ObjectFit;
import net.selvotro.feather.ModrinthModels.Category;
import net.selvotro.feather.ModrinthModels.Filters;
import net.selvotro.feather.ModrinthModels.GalleryItem;
import net.selvotro.feather.ModrinthModels.GameVersion;
import net.selvotro.feather.ModrinthModels.Loader;
import net.selvotro.feather.ModrinthModels.OutdatedPack;
import net.selvotro.feather.ModrinthModels.ProjectType;
import net.selvotro.feather.ModrinthModels.Project;
import net.selvotro.feather.ModrinthModels.ProjectDetails;
import net.selvotro.feather.ModrinthModels.SearchResult;
import net.selvotro.feather.ModrinthModels.SearchSort;
import net.selvotro.feather.ModrinthModels.TeamMember;
import net.selvotro.feather.ModrinthModels.Version;

import org.apache.logging.log4j.Logger;
import org.appliedenergistics.yoga.YogaDisplay;
import org.jetbrains.annotations.Nullable;

/**
 * Browser for Modrinth resource and shader packs: search with filters and
 * infinite scrolling over a two-column tile grid, project detail pages
 * (description, gallery, versions), live install state and an updates page.
 */
@ProfileClass
class PacksPage extends WishPage {
    private static final Logger LOG = LoggerFactory2.createAllLevelLogger("PacksPage");

    static final String PACKS_LAYOUT = "dawn:ui/editors/packs.xml";
    static final String PACK_TILE_LAYOUT = "dawn:ui/editors/pack-tile.xml";
    static final String PACK_FILTER_BUTTON_LAYOUT = "dawn:ui/editors/pack-filter-button.xml";
    static final String PACK_VERSION_ROW_LAYOUT = "dawn:ui/editors/pack-version-row.xml";
    static final String PACK_GALLERY_ITEM_LAYOUT = "dawn:ui/editors/pack-gallery-item.xml";
    static final String PACKS_STYLESHEET = "dawn:ui/editors/packs.css";

    /**
     * The search pipeline emits a query only after this many milliseconds pass with no newer one,
     * so typing three characters in quick succession sends a single search.
     */
    private static final long DEBOUNCE_MILLIS = 200L;
    /**
     * Returned for every row by the size function given to the virtual list, so all grid rows
     * report the same size whatever their content.
     */
    private static final float TILE_ROW_WIDTH = 291f;
    /** Pixels from the list's end that trigger the next page load. */
    private static final float LOAD_MORE_THRESHOLD = 120f;
    /**
     * Cells per row in the detail gallery only; the project grid pairs projects two per row in
     * rebuildRows.
     */
    private static final int GRID_COLUMNS = 3;
    /**
     * Counts placeholders rather than search hits: 4 ghost tiles (2 ghost rows), 4 ghost filter
     * buttons and 4 ghost version or update rows; the search offset itself advances by 20.
     */
    private static final int PAGE_SIZE = 4;
    private static final String SELECTED_CLASS = "selected";
    /**
     * A project's slug is appended directly, so slug "abc" opens this prefix followed by "abc".
     */
    private static final String MODRINTH_PROJECT_URL = "https://modrinth.com/mod/";

    /**
     * Selects which of the three page containers setPage shows.
     */
    enum PageView {
        LIST, DETAIL, UPDATES
    }

    /**
     * Selects which detail scroll pane updateTabs shows.
     */
    enum DetailTab {
        DESCRIPTION, GALLERY, VERSIONS
    }

    // Services.
    private final ProjectType packType;
    /**
     * The three services are looked up once from ServiceLocator in the constructor and kept for
     * the page's lifetime.
     */
    private final PacksDataService modrinthApi;
    private final UiActionsService browser;
    private final LanguageService translations;

    // Window chrome.
    private final Button backButton;

    // Page containers (exactly one is shown).
    private final Box projectsSlot;
    private final Box detailSlot;
    private final Box updatesSlot;

    // List page.
    private final Box filterSections;
    private final TextInput searchField;
    private final Box searchClearButton;
    private final Select<SearchSort> sortDropdown;
    private final Box noResultsSlot;
    private final VirtualList<TileRow> packList;
    private final Button checkUpdatesButton;
    private final Button clearFiltersButton;

    // Detail sidebar.
    private final Box sidebarImageSlot;
    private final Box sidebarIconSlot;
    private final TextElement sidebarName;
    private final TextElement sidebarDescription;
    private final Box sidebarCategories;
    private final TextElement sidebarDownloads;
    private final Box teamSlot;

    // Detail tabs and panes.
    private final Button descriptionTab;
    private final Button galleryTab;
    private final Button versionsTab;
    private final Box installSlot;
    private final ScrollView descriptionScroll;
    private final ScrollView galleryScroll;
    private final ScrollView versionsScroll;
    private final Box descriptionSlot;
    private final Box gallerySlot;
    private final Box versionsSlot;
    private final Box imagePreview;
    private final Box imagePreviewSlot;

    // Updates page.
    private final Box updateHeader;
    private final TextElement updateTitle;
    private final Box updateAllSlot;
    private final ScrollView updateScroll;
    private final Box updateRows;
    private final Box noUpdatesSlot;

    // State.
    private final PublishSubject<Query> queryEvents = PublishSubject.create();
    /**
     * Holds the subscriptions made by runAsync; it is cleared through an action added to the
     * registration's disposable.
     */
    private final CompositeDisposable disposables2 = new CompositeDisposable();
    /**
     * Install buttons currently on screen that refreshBindings re-renders. Header entries
     * (inHeader true) and version-table entries are removed separately by populateInstallSlot and
     * populateVersions, so rebuilding one area keeps the other area's button live.
     */
    private final List<VersionBinding> bindings = new ArrayList<>();

    /**
     * The text of the last search that was started; onSearchChanged compares the field against it
     * to skip repeat events.
     */
    private String searchText = "";
    /**
     * Insertion order is kept, and currentQuery copies these sets into lists, so sameAs compares
     * selections in click order.
     */
    private final Set<String> selectedCategories = new LinkedHashSet<>();
    private final Set<String> selectedLoaders = new LinkedHashSet<>();
    /**
     * Null means no game-version filter, matching the version select's first, default option.
     */
    @Nullable
    private String selectedGameVersion;
    private boolean openSourceOnly;
    /**
     * Offset of the result page currently requested: 0 after a reset, then raised by 20 for each
     * scroll-triggered load.
     */
    private int offset;
    /**
     * Hits of all pages loaded so far for the current query, in arrival order.
     */
    private final List<Project> projects = new ArrayList<>();
    /**
     * -1 means unknown until the first Answer for the query arrives; rebuildRows shows the
     * no-results box only for 0, never for -1.
     */
    private int totalCount = -1;
    /**
     * True from the moment a page is requested until its Answer is applied; it adds ghost rows and
     * blocks further scroll loads.
     */
    private boolean loadingMore;

    @Nullable
    private Filters filterOptions;
    /**
     * Replaced as a whole list on each update, so loadUpdates can tell by reference whether a
     * newer list arrived during its request.
     */
    private List<String> installedHashes = Collections.emptyList();
    private Set<String> installedProjectIds = Collections.emptySet();
    private Map<String, String> installedVersions = Collections.emptyMap();
    /** Install progress per version id. */
    private Map<String, Float> installProgress = Collections.emptyMap();

    private PageView page = PageView.LIST;
    private DetailTab detailTab = DetailTab.DESCRIPTION;
    /**
     * Compared by reference in the openDetail callback to drop details for a project the user has
     * already left.
     */
    @Nullable
    private Project selectedProject;
    /**
     * Null while details load; the description, gallery, versions and install slot render
     * placeholders or nothing in that state.
     */
    @Nullable
    private ProjectDetails projectDetails;
    /**
     * Null means the update check is still running, which shows ghost rows; an empty list means
     * nothing to update.
     */
    @Nullable
    private List<OutdatedPack> updates;

    /**
     * Builds the window, looks up every template node, and wires the controls. Then it registers
     * the streams that feed search results, filters and install state.
     */
    PacksPage(ProjectType type) {
        // Initial title only; setPage immediately replaces it with a translated title.
        super(type == ProjectType.SHADER ? "Shader Packs" : "Resource Packs", "packs-window", "wish:ui/editors/packs.css");
        this.packType = type;
        this.modrinthApi = ServiceLocator.getInstance(PacksDataService.class);
        this.browser = ServiceLocator.getInstance(UiActionsService.class);
        this.translations = ServiceLocator.getInstance(LanguageService.class);

        Box content = new Box("Packs");
        UiRoot page = UiLoader.loadTemplate("wish:ui/editors/packs.xml").instantiate(content);
        getContentPanel().addChild(content);

        this.backButton = page.getNode("back", Button.class);

        this.projectsSlot = page.getNode("projects", Box.class);
        this.detailSlot = page.getNode("detail", Box.class);
        this.updatesSlot = page.getNode("updates", Box.class);

        this.filterSections = page.getNode("filterSections", Box.class);
        this.searchField = page.getNode("search", TextInput.class);
        this.searchClearButton = page.getNode("searchClear", Box.class);
        this.noResultsSlot = page.getNode("noResults", Box.class);
        this.checkUpdatesButton = page.getNode("checkUpdates", Button.class);
        this.clearFiltersButton = page.getNode("clearFilters", Button.class);

        UiFactory.applyIconGlyph(page.getNode("backIcon", TextElement.class), '\uf104');
        UiFactory.applyIconGlyph(page.getNode("searchClearIcon", TextElement.class), '\uf00d');

        // Offers every SearchSort value, labelled through its translation key, with RELEVANCE
        // selected at start.
        this.sortDropdown = new Select<>(
            Arrays.asList(SearchSort.values()),
            sort -> FlowTranslator.translateComponent(sort.getTranslationKey())
        );
        this.sortDropdown.setSelectedOption(SearchSort.RELEVANCE);
        page.getNode("sortSlot", Box.class).addChild(this.sortDropdown);

        // The virtual list builds each TileRow's node through buildRow and takes a constant size
        // for each row.
        this.packList = new VirtualList<>(
            page.getNode("list", ScrollView.class),
            this::buildRow,
            row -> TILE_ROW_WIDTH,
            false,
            false
        );

        this.sidebarImageSlot = page.getNode("sidebarImageSlot", Box.class);
        this.sidebarIconSlot = page.getNode("sidebarIconSlot", Box.class);
        this.sidebarName = page.getNode("sidebarName", TextElement.class);
        this.sidebarDescription = page.getNode("sidebarDescription", TextElement.class);
        this.sidebarCategories = page.getNode("sidebarCategories", Box.class);
        this.sidebarDownloads = page.getNode("sidebarDownloads", TextElement.class);
        this.teamSlot = page.getNode("team", Box.class);

        this.descriptionTab = page.getNode("tabDescription", Button.class);
        this.galleryTab = page.getNode("tabGallery", Button.class);
        this.versionsTab = page.getNode("tabVersions", Button.class);
        this.installSlot = page.getNode("installSlot", Box.class);
        this.descriptionScroll = page.getNode("descriptionScroll", ScrollView.class);
        this.galleryScroll = page.getNode("galleryScroll", ScrollView.class);
        this.versionsScroll = page.getNode("versionsScroll", ScrollView.class);
        this.descriptionSlot = page.getNode("description", Box.class);
        this.gallerySlot = page.getNode("gallery", Box.class);
        this.versionsSlot = page.getNode("versions", Box.class);
        this.imagePreview = page.getNode("imagePreview", Box.class);
        this.imagePreviewSlot = page.getNode("imagePreviewSlot", Box.class);

        UiFactory.applyIconGlyph(page.getNode("sidebarDownloadIcon", TextElement.class), '\uf019');

        this.updateHeader = page.getNode("updateHeader", Box.class);
        this.updateTitle = page.getNode("updateTitle", TextElement.class);
        this.updateAllSlot = page.getNode("updateAllSlot", Box.class);
        this.updateScroll = page.getNode("updateScroll", ScrollView.class);
        this.updateRows = page.getNode("updateRows", Box.class);
        this.noUpdatesSlot = page.getNode("noUpdates", Box.class);

        // The order matters: the controls need every node field already assigned, the filter
        // placeholders stand in until the catalogue loads, and setPage fixes which container and
        // title show first.
        bindControls(page);
        buildFilterPlaceholders();
        setPage(PageView.LIST);

        // Sets loadingMore and draws ghost rows at once. The query it pushes is lost if the search
        // pipeline has not yet subscribed, which is why the register callback pushes currentQuery
        // again at its end.
        reloadQueries(true);

        // Each subscription is tracked against d, so all of them end together with this
        // registration.
        this.register(d -> {
            // Results that add or remove nodes are applied on this UI scheduler for structural
            // changes.
            Scheduler structure = this.getScheduler(ChangeKind.STRUCTURE, SubmitTiming.ASAP);

            // switchMapSingle drops the previous search once a newer query passes the debounce, so
            // at most one search result is pending at a time; applyResults still re-checks the
            // Answer against the current state.
            Disposables.track(
                this.queryEvents
                    .debounce(DEBOUNCE_MILLIS, TimeUnit.MILLISECONDS)
                    .switchMapSingle(query -> Single.fromCompletionStage(
                            this.modrinthApi.searchProjects(
                                query.text,
                                this.packType,
                                query.categories,
                                query.loaders,
                                query.gameVersion,
                                query.openSource,
                                query.sort,
                                query.offset
                            )
                        )
                        .map(res -> new Answer(query, res))
                        .onErrorReturn(err -> {
                            LOG.error("Modrinth search failed", err);
                            return new Answer(query, new SearchResult(Collections.emptyList(), 0, 0, 0));
                        })
                    )
                    .observeOn(structure)
                    .subscribe(this::applyResults),
                d
            );
            // The filter catalogue is fetched once; on failure the ghost filter placeholders stay
            // and the error message is shown.
            Disposables.track(
                Single.fromCompletionStage(this.modrinthApi.loadCatalog(this.packType))
                    .observeOn(structure)
                    .subscribe(
                        this::applyFilterOptions,
                        error -> {
                            LOG.error("Couldn't load Modrinth filters", error);
                            UiFactory.notifyError(String.valueOf(error.getMessage()));
                        }
                    ),
                d
            );
            // The installed-hash, project-id and version-id streams each replace one piece of
            // install state and trigger the matching refresh.
            Disposables.track(
                this.modrinthApi.watchFileHashes(this.packType)
                    .observeOn(structure)
                    .subscribe(this::onInstalledHashes),
                d
            );
            Disposables.track(
                this.modrinthApi.watchInstalledIds(this.packType)
                    .observeOn(structure)
                    .subscribe(this::onInstalledProjectIds),
                d
            );
            Disposables.track(
                this.modrinthApi.watchInstalledVersionIds(this.packType)
                    .observeOn(structure)
                    .subscribe(this::onInstalledVersions),
                d
            );
            // Progress changes only touch the text, icon glyph and style names of existing
            // buttons, so they use the property scheduler rather than the structural one.
            Disposables.track(
                this.modrinthApi.getProgressUpdates()
                    .observeOn(this.getScheduler(ChangeKind.PROPERTY, SubmitTiming.ASAP))
                    .subscribe(this::setInstallProgress),
                d
            );
            // Key events call onSearchChanged directly, while character input schedules it on the
            // UI scheduler; because onSearchChanged returns early on unchanged text, both firing
            // for one keystroke still start only one search.
            Disposables.track(this.searchField.observeKey().subscribe(event -> this.onSearchChanged()), d);
            Disposables.track(
                this.searchField.observeCharacterInput().subscribe(event -> this.runOnUi(this::onSearchChanged)),
                d
            );

            // Ties the runAsync subscriptions to this registration, so pending detail and update
            // requests stop delivering when it is disposed.
            d.add(Disposable.fromAction(this.disposables2::clear));

            // Starts the first search now that the pipeline is subscribed.
            this.queryEvents.onNext(this.currentQuery());
        });
    }

    private void bindControls(UiRoot page) {
        this.backButton.setAction(this::resetToList);

        // Any sort change restarts the search from offset 0.
        this.sortDropdown.setOnChange((IntConsumer) index -> this.reloadQueries(true));
        // Goes through onSearchChanged so the text comparison and the clear-button visibility rule
        // apply just as when typing.
        bindClick(this.searchClearButton, () -> {
            this.searchField.setContent(TextSequence.EMPTY);
            this.onSearchChanged();
        });

        this.checkUpdatesButton.setAction(() -> {
            this.browser.showDefaultUi();
            this.showUpdates();
        });
        this.clearFiltersButton.setAction(() -> {
            this.browser.showDefaultUi();
            this.resetFilters();
        });

        // Only the scroll offset and viewport height are used; content height is left to the
        // list's own clamp in onListScrolled.
        this.packList.setScrollListener((offset, viewportHeight, contentHeight) -> this.onListScrolled(offset, viewportHeight));

        this.descriptionTab.setAction(() -> this.setDetailTab(DetailTab.DESCRIPTION));
        this.galleryTab.setAction(() -> this.setDetailTab(DetailTab.GALLERY));
        this.versionsTab.setAction(() -> this.setDetailTab(DetailTab.VERSIONS));

        bindClick(page.getNode("imagePreviewOverlay", Box.class), () -> {
            this.browser.showDefaultUi();
            this.imagePreview.setShown(false);
        });

        page.getNode("viewOnModrinth", Button.class).setAction(() -> {
            Project project = this.selectedProject;
            // Without a selected project the button does nothing.
            if (project != null) {
                this.browser.openLink(MODRINTH_PROJECT_URL + project.getSlug());
            }
        });
    }

    /**
     * Shows exactly one container, hides the back button on the list page, and sets the title. On
     * the detail page with a project selected the title is the project's title; otherwise it is
     * the translated window title for this pack type.
     */
    private void setPage(PageView next) {
        this.page = next;
        this.projectsSlot.setShown(next == PageView.LIST);
        this.detailSlot.setShown(next == PageView.DETAIL);
        this.updatesSlot.setShown(next == PageView.UPDATES);
        this.backButton.setShown(next != PageView.LIST);

        Project project = this.selectedProject;
        setTitle(
            next == PageView.DETAIL && project != null
                ? project.getTitle()
                : FlowTranslator.translate(
                    this.packType == ProjectType.SHADER
                        ? "resourcePack.shaderWindowTitle"
                        : "resourcePack.windowTitle"
                )
        );

        // The gallery preview overlay belongs to the detail page, so it is closed whenever another
        // page is shown.
        if (next != PageView.DETAIL) {
            this.imagePreview.setShown(false);
        }
    }

    /**
     * Drops detail and update state and every binding, so hidden buttons stop being refreshed.
     * Search results, filters and scroll state are kept, so the list reappears as it was.
     */
    private void resetToList() {
        this.browser.showDefaultUi();
        this.selectedProject = null;
        this.projectDetails = null;
        this.updates = null;
        this.bindings.clear();
        this.setPage(PageView.LIST);
    }

    /**
     * Returning false on the list page leaves the back action to the caller. Otherwise a first
     * back closes an open image preview (display not NONE), and a back with no preview open
     * returns to the list.
     */
    @Override
    protected boolean handleBack() {
        if (this.page == PageView.LIST) {
            return false;
        }
        if (this.imagePreview.getDisplay() != YogaDisplay.NONE) {
            this.imagePreview.setShown(false);
            return true;
        }
        this.resetToList();
        return true;
    }

    /**
     * Clear-button visibility follows the field even when the text has not changed; identical text
     * returns before a new search starts.
     */
    private void onSearchChanged() {
        String text = IconSetter.getText(this.searchField);
        this.searchClearButton.setShown(!text.isEmpty());
        if (text.equals(this.searchText)) {
            return;
        }
        this.searchText = text;
        this.reloadQueries(true);
    }

    /** Runs a new search (reset) or the next page of an infinite scroll. */
    private void reloadQueries(boolean reset) {
        if (reset) {
            this.projects.clear();
            this.offset = 0;
            this.totalCount = -1;
        }
        this.loadingMore = true;
        this.refreshRows();
        this.queryEvents.onNext(this.currentQuery());
    }

    /**
     * Copies the selection sets into new lists, so toggling a filter later cannot change a query
     * that is already in flight; a missing sort falls back to RELEVANCE.
     */
    private Query currentQuery() {
        SearchSort order = this.sortDropdown.getSelectedOption();
        return new Query(
            this.searchText,
            new ArrayList<>(this.selectedCategories),
            new ArrayList<>(this.selectedLoaders),
            this.selectedGameVersion,
            this.openSourceOnly,
            order == null ? SearchSort.RELEVANCE : order,
            this.offset
        );
    }

    /**
     * Accepts an Answer only if its filters still match the current state and its offset equals
     * the current offset. For example, text edited during the request makes sameAs false, and a
     * scroll load that moved on from offset 20 to 40 drops the late page-20 Answer.
     */
    private void applyResults(Answer answer) {
        Query current = this.currentQuery();
        // Stale page arrived after a filter change.
        if (!answer.query.sameAs(current) || answer.query.offset != this.offset) {
            return;
        }
        // Offset 0: the query's first load, or a filter change reset the page.
        if (answer.query.offset == 0) {
            this.projects.clear();
        }
        this.projects.addAll(answer.result.getHits());
        // The first page always sets the total, even to 0, which shows the no-results box; a later
        // page reporting 0, as a failed search does, keeps the old total, e.g. 57 stays 57 after a
        // failed load at offset 20.
        this.totalCount =
            answer.result.getTotalHits() > 0 || answer.query.offset == 0
                ? answer.result.getTotalHits()
                : this.totalCount;
        this.loadingMore = false;
        this.refreshRows();
    }

    /**
     * Requests the next page when the list scrolls near its end. It skips while a page is loading,
     * off the list page, before any hits, and once every hit is loaded (size at least totalCount).
     */
    private void onListScrolled(float offset, float viewportHeight) {
        if (
            this.loadingMore
                || this.page != PageView.LIST
                || this.projects.isEmpty()
                || this.projects.size() >= this.totalCount
        ) {
            return;
        }
        // A value above LOAD_MORE_THRESHOLD means the viewport is still more than 120 pixels away
        // from the end.
        if (this.packList.clampedOffsetDelta(offset, viewportHeight) > LOAD_MORE_THRESHOLD) {
            return;
        }
        // The next request starts 20 hits further on, e.g. offset 0 becomes 20 and its hits are
        // appended after the first page.
        this.offset += 20;
        // Set here rather than only in reloadQueries, because that call is scheduled and more
        // scroll events could arrive before it runs.
        this.loadingMore = true;
        this.runOnUi(() -> this.reloadQueries(false));
    }

    // --- Project grid ---------------------------------------------------

    private void refreshRows() {
        this.rebuildRows(false);
    }

    /**
     * Rebuilds the grid rows, two tiles per row, plus ghost rows while loading.
     * Unless {@code all} is set, unchanged rows are reused.
     */
    private void rebuildRows(boolean all) {
        List<TileRow> previous = this.packList.getItems();
        List<TileRow> rows = new ArrayList<>();
        for (int i = 0; i < this.projects.size(); i += 2) {
            Project left = this.projects.get(i);
            Project right = (i + 1) < this.projects.size() ? this.projects.get(i + 1) : null;
            int rowIndex = i / 2;
            TileRow old = !all && rowIndex < previous.size() ? previous.get(rowIndex) : null;
            rows.add(
                old != null
                    && !old.ghost
                    && old.left == left
                    && old.right == right
                    ? old
                    : new TileRow(left, right, false)
            );
        }
        // Adds PAGE_SIZE/2 ghost rows, i.e. two rows of two placeholder tiles, below the loaded
        // hits.
        if (this.loadingMore) {
            for (int i = 0; i < PAGE_SIZE; i += 2) {
                rows.add(new TileRow(null, null, true));
            }
        }
        this.packList.setItems(rows);
        // Shown only after loading ends with a reported total of exactly 0, never while the total
        // is still -1.
        this.noResultsSlot.setShown(!this.loadingMore && this.totalCount == 0);
    }

    /**
     * The last row of an odd hit count has one cell; ghost rows always have two.
     */
    private SceneNode buildRow(TileRow row) {
        Box node = new Box("Pack Row");
        node.getStyleSet().addName("tile-row");
        node.addChild(buildCell(row.left, row.ghost));
        if (row.right != null || row.ghost) {
            node.addChild(buildCell(row.right, row.ghost));
        }
        return node;
    }

    /**
     * A ghost cell always passes null, which buildTile turns into a placeholder tile.
     */
    private SceneNode buildCell(@Nullable Project project, boolean ghost) {
        Box cell = new Box("Pack Cell");
        cell.getStyleSet().addName("tile-cell");
        cell.addChild(this.buildTile(ghost ? null : project));
        return cell;
    }

    /**
     * Loads a fresh tile template for each call. A null project gives a placeholder tile with
     * ghost styles, hidden author, downloads and installed badge, and no click handler.
     */
    private SceneNode buildTile(@Nullable Project project) {
        UiRoot tile = IconSetter.loadTemplate("wish:ui/editors/pack-tile.xml");
        Box root = (Box) tile.getRoot();
        TextElement installed = tile.getNode("installed", TextElement.class);
        UiFactory.applyIconGlyph(installed, '\uf058');
        installed.setValue(TextElement.FONT_FAMILY, FontFamily.ICONS_REGULAR);
        UiFactory.applyIconGlyph(tile.getNode("downloadIcon", TextElement.class), '\uf019');

        if (project == null) {
            root.getStyleSet().addName("readonly");
            root.getStyleSet().addName("ghost-tile");
            installed.setShown(false);
            tile.getNode("iconSlot", Box.class).getStyleSet().addName("ghost");
            tile.getNode("title", TextElement.class).getStyleSet().addName("ghost-line");
            tile.getNode("title", TextElement.class).getStyleSet().addName("ghost");
            tile.getNode("author", TextElement.class).setShown(false);
            tile.getNode("downloadIcon", TextElement.class).setShown(false);
            tile.getNode("downloads", TextElement.class).setShown(false);
            tile.getNode("description", TextElement.class).getStyleSet().addName("ghost");
            tile.getNode("categories", Box.class).getStyleSet().addName("ghost");
            return root;
        }

        // Preview image behind the icon — the gallery's featured image when the
        // project has one, falling back to the project icon.
        String preview = project.getFeaturedGallery() != null
            ? project.getFeaturedGallery()
            : project.getIconUrl();
        if (preview != null) {
            tile.getNode("imageSlot", Box.class).insertChild(0, buildImage(preview, ObjectFit.COVER));
        }
        if (project.getIconUrl() != null) {
            tile.getNode("iconSlot", Box.class).addChild(buildImage(project.getIconUrl(), ObjectFit.COVER));
        }

        // Read from installedProjectIds at build time only, which is why onInstalledProjectIds
        // rebuilds every row.
        installed.setShown(this.installedProjectIds.contains(project.getProjectId()));
        tile.getNode("title", TextElement.class).setContent(TextSequence.of(project.getTitle()));
        // A missing author still renders as "by " followed by nothing.
        tile.getNode("author", TextElement.class).setContent(
            TextSequence.of("by " + (project.getAuthor() == null ? "" : project.getAuthor()))
        );
        tile.getNode("downloads", TextElement.class).setContent(TextSequence.of(Long.toString(project.getDownloads())));
        tile.getNode("description", TextElement.class).setContent(TextSequence.of(project.getDescription()));

        this.addCategoryChips(tile.getNode("categories", Box.class), project.getCategories());

        bindClick(root, () -> {
            this.browser.showDefaultUi();
            this.openDetail(project);
        });
        return root;
    }

    /**
     * Each chip's icon is looked up by category name in the catalogue; before the catalogue loads,
     * or for names without an icon, the chip shows only its text. Inline SVG icons are turned into
     * data URIs by toDataUri.
     */
    private void addCategoryChips(Box target, List<String> names) {
        for (String name : names) {
            Box category = new Box("Category");
            category.getStyleSet().addName("category");
            String icon = this.filterOptions == null
                ? null
                : this.filterOptions.getCategoryIcons().get(name);
            if (icon != null && !icon.isEmpty()) {
                ImageElement image = new ImageElement(toDataUri(icon));
                image.setObjectFit(ObjectFit.CONTAIN);
                image.getStyleSet().addName("category-icon");
                category.addChild(image);
            }
            TextElement text = new TextElement(TextSequence.of(name));
            text.getStyleSet().addName("category-text");
            category.addChild(text);
            target.addChild(category);
        }
    }

    // --- Live install state ---------------------------------------------

    private void onInstalledHashes(List<String> hashes) {
        this.installedHashes = hashes;
        this.refreshBindings();
        if (this.page == PageView.DETAIL) {
            this.populateInstallSlot();
            this.populateVersions();
        }
        if (this.page == PageView.UPDATES) {
            this.loadUpdates();
        }
    }

    /**
     * Installed version ids only affect the labels and icons of buttons already on screen.
     */
    private void onInstalledVersions(Map<String, String> versions) {
        this.installedVersions = versions;
        this.refreshBindings();
    }

    /**
     * Rebuilds every grid row so each tile's installed badge is read again.
     */
    private void onInstalledProjectIds(Set<String> ids) {
        this.installedProjectIds = ids;
        this.rebuildRows(true);
    }

    // --- Filter sidebar ---------------------------------------------------

    private void buildFilterPlaceholders() {
        this.filterSections.clearChildren();
        Box title = this.buildFilterTitle(null);
        this.filterSections.addChild(title);
        Box list = this.addFilterList();
        for (int i = 0; i < PAGE_SIZE; i++) {
            UiRoot button = IconSetter.loadTemplate("wish:ui/editors/pack-filter-button.xml");
            button.getNode("name", TextElement.class).getStyleSet().addName("ghost");
            button.getNode("iconSlot", Box.class).getStyleSet().addName("ghost");
            list.addChild(button.getRoot());
        }
    }

    /**
     * Rebuilds the whole filter sidebar from the catalogue. Each control reads the current
     * selection when it is built, so selections survive a rebuild; resetFilters relies on this
     * after clearing them. Category groups with no entries, and the loader group when empty, are
     * skipped.
     */
    private void applyFilterOptions(Filters options) {
        this.filterOptions = options;
        this.filterSections.clearChildren();

        // All three category groups toggle names in the same selectedCategories set.
        this.addFilterSection("resourcePack.filterTitle.categories", options.getCategories());
        this.addFilterSection("resourcePack.filterTitle.features", options.getFeatures());
        this.addFilterSection(
            this.packType == ProjectType.SHADER
                ? "resourcePack.filterTitle.performance"
                : "resourcePack.filterTitle.resolutions",
            options.getThird()
        );

        // Loader buttons toggle names in selectedLoaders, which is sent separately from
        // categories.
        if (!options.getLoaders().isEmpty()) {
            this.filterSections.addChild(this.buildFilterTitle("resourcePack.filterTitle.loaders"));
            Box list = this.addFilterList();
            for (Loader loader : options.getLoaders()) {
                list.addChild(this.buildFilterButton(loader.getName(), loader.getIcon(), this.selectedLoaders));
            }
        }

        // Game version select; null is the default option.
        this.filterSections.addChild(this.buildFilterTitle("resourcePack.filterTitle.versions"));
        // The null first option stands for no version filter and is labelled with the
        // default-option translation.
        List<String> versionOptions = new ArrayList<>();
        versionOptions.add(null);
        for (GameVersion version : options.getGameVersions()) {
            versionOptions.add(version.getVersion());
        }
        Select<String> versionSelect = new Select<>(
            versionOptions,
            version -> version == null
                ? FlowTranslator.translateComponent("resourcePack.filterTitle.versionsDefaultOptionText")
                : TextSequence.of(version)
        );
        // Restores the current choice, so a rebuild after a reset shows the default option again.
        versionSelect.setSelectedOption(this.selectedGameVersion);
        versionSelect.setOnChange((IntConsumer) index -> {
            // Stores the chosen option, null for the default, and restarts the search from offset
            // 0.
            this.selectedGameVersion = versionSelect.getSelectedOption();
            this.reloadQueries(true);
        });
        Box versionBlock = buildGradientBlock("Version Select");
        versionBlock.getStyleSet().addName("version-select");
        versionBlock.getStyleSet().addName("filter-section");
        getLastChild(versionBlock).addChild(versionSelect);
        this.filterSections.addChild(versionBlock);

        // Open-source toggle.
        Box openSourceRow = new Box("Open Source");
        openSourceRow.getStyleSet().addName("open-source-wrapper");
        openSourceRow.addChild(this.buildFilterTitle("resourcePack.filterTitle.openSourceCheckboxText"));
        // Starts from the stored flag; each change restarts the search from offset 0.
        Checkbox checkbox = new Checkbox(null);
        checkbox.setChecked(this.openSourceOnly);
        checkbox.setOnChange((BooleanConsumer) value -> {
            this.browser.showDefaultUi();
            this.openSourceOnly = value;
            this.reloadQueries(true);
        });
        openSourceRow.addChild(checkbox);
        this.filterSections.addChild(openSourceRow);

        // Forces new tiles so their category chips pick up the icons just loaded.
        this.rebuildRows(true);
    }

    /**
     * Adds a title and a button list for one category group; an empty group adds nothing.
     */
    private void addFilterSection(String titleKey, List<Category> categories) {
        if (categories.isEmpty()) {
            return;
        }
        this.filterSections.addChild(this.buildFilterTitle(titleKey));
        Box list = this.addFilterList();
        for (Category category : categories) {
            list.addChild(this.buildFilterButton(category.getName(), category.getIcon(), this.selectedCategories));
        }
    }

    /**
     * A null key builds a ghost title with empty text for the loading placeholders.
     */
    private Box buildFilterTitle(@Nullable String key) {
        Box title = new Box("Filter Title");
        title.getStyleSet().addName("filter-title");
        TextElement icon = new TextElement(TextSequence.EMPTY);
        icon.getStyleSet().addName("filter-title-icon");
        UiFactory.applyIconGlyph(icon, '\uf105');
        TextElement text = new TextElement(key == null ? TextSequence.EMPTY : FlowTranslator.translateComponent(key));
        text.getStyleSet().addName("filter-title-text");
        if (key == null) {
            icon.getStyleSet().addName("ghost");
            text.getStyleSet().addName("ghost");
            text.getStyleSet().addName("ghost-line");
        }
        title.addChild(icon);
        title.addChild(text);
        return title;
    }

    /**
     * Appends the block to the sidebar before returning its inner list, so callers must add the
     * section title first to keep the title above the list.
     */
    private Box addFilterList() {
        Box block = buildGradientBlock("Filter Section");
        block.getStyleSet().addName("filter-section");
        Box list = new Box("Filter List");
        list.getStyleSet().addName("filter-list");
        getLastChild(block).addChild(list);
        this.filterSections.addChild(block);
        return list;
    }

    /** A block with bg-default/bg-hover/bg-active background layers and a content child last. */
    private Box buildGradientBlock(String debugName) {
        Box block = new Box(debugName);
        block.getStyleSet().addName("gradient-block");
        block.getStyleSet().addName("readonly");
        for (String layer : new String[]{"bg-default", "bg-hover", "bg-active"}) {
            Box background = new Box(layer);
            background.getStyleSet().addName(layer);
            block.addChild(background);
        }
        Box content = new Box("Gradient Content");
        content.getStyleSet().addName("gradient-content");
        // Added last so getLastChild finds it as the content holder.
        block.addChild(content);
        return block;
    }

    /**
     * Only valid on blocks from buildGradientBlock, whose last child is the content box.
     */
    private Box getLastChild(Box block) {
        return (Box) block.getChild(block.getChildCount() - 1);
    }

    /**
     * Builds one toggle for a filter name, marked selected if the given set already holds that
     * name.
     */
    private SceneNode buildFilterButton(String name, @Nullable String icon, Set<String> selection) {
        UiRoot button = IconSetter.loadTemplate("wish:ui/editors/pack-filter-button.xml");
        Box root = (Box) button.getRoot();
        if (selection.contains(name)) {
            root.getStyleSet().addName(SELECTED_CLASS);
        }
        if (icon != null && !icon.isEmpty()) {
            ImageElement image = new ImageElement(toDataUri(icon));
            image.setObjectFit(ObjectFit.CONTAIN);
            button.getNode("iconSlot", Box.class).addChild(image);
        }
        button.getNode("name", TextElement.class).setContent(TextSequence.of(name));
        bindClick(root, () -> {
            this.browser.showDefaultUi();
            // Toggles membership: remove returns false when the name is absent, so it is then
            // added. With {"a"}, clicking "a" empties the set, and clicking "b" makes it {"b"}.
            if (!selection.remove(name)) {
                selection.add(name);
            }
            if (selection.contains(name)) {
                root.getStyleSet().addName(SELECTED_CLASS);
            } else {
                root.getStyleSet().removeName(SELECTED_CLASS);
            }
            this.reloadQueries(true);
        });
        return root;
    }

    /**
     * Clears every search and filter value, then rebuilds the sidebar so buttons, version select
     * and checkbox show no selection. It restarts the search from offset 0; before the catalogue
     * loads there is no sidebar to rebuild.
     */
    private void resetFilters() {
        this.searchText = "";
        this.searchField.setContent(TextSequence.EMPTY);
        this.searchClearButton.setShown(false);
        this.selectedCategories.clear();
        this.selectedLoaders.clear();
        this.selectedGameVersion = null;
        this.openSourceOnly = false;
        this.sortDropdown.setSelectedOption(SearchSort.RELEVANCE);
        if (this.filterOptions != null) {
            this.applyFilterOptions(this.filterOptions);
        }
        this.reloadQueries(true);
    }

    // --- Detail page ----------------------------------------------------

    private void openDetail(Project project) {
        this.selectedProject = project;
        this.projectDetails = null;
        this.detailTab = DetailTab.DESCRIPTION;
        this.bindings.clear();
        this.setPage(PageView.DETAIL);

        this.populateSidebar(project);
        this.updateTabs();
        this.populateDescription();
        this.populateGallery();
        this.populateVersions();
        this.populateInstallSlot(); // shared install button, fed by the latest version

        // runAsync delivers the details on the UI scheduler and reports failures; on failure the
        // placeholders stay.
        this.runAsync(this.modrinthApi.fetchProjectDetails(project), details -> {
            if (this.selectedProject != project) {
                return; // navigated elsewhere meanwhile
            }
            this.projectDetails = details;
            this.populateTeam(details.getTeamMembers());
            this.populateDescription();
            this.populateGallery();
            this.populateVersions();
            this.populateInstallSlot();
        });
    }

    /**
     * Fills the sidebar from list-level data only; team members come later with the details.
     */
    private void populateSidebar(Project project) {
        this.sidebarImageSlot.clearChildren();
        String preview = project.getFeaturedGallery() != null
            ? project.getFeaturedGallery()
            : project.getIconUrl();
        if (preview != null) {
            this.sidebarImageSlot.addChild(buildImage(preview, ObjectFit.COVER));
        }
        this.sidebarIconSlot.clearChildren();
        if (project.getIconUrl() != null) {
            this.sidebarIconSlot.addChild(buildImage(project.getIconUrl(), ObjectFit.COVER));
        }
        // clearChildren on the image slot removes the icon slot too if it sits there, so it is
        // appended again after the preview image each time.
        this.sidebarImageSlot.addChild(this.sidebarIconSlot);

        this.sidebarName.setContent(TextSequence.of(project.getTitle()));
        this.sidebarDescription.setContent(TextSequence.of(project.getDescription()));

        this.sidebarCategories.clearChildren();
        this.addCategoryChips(this.sidebarCategories, project.getCategories());

        this.sidebarDownloads.setContent(TextSequence.of(Long.toString(project.getDownloads())));

        this.populateTeam(null);
    }

    /**
     * Null gives three ghost rows while details load; an empty list gives none. A member without
     * an avatar has the icon box hidden.
     */
    private void populateTeam(@Nullable List<TeamMember> members) {
        this.teamSlot.clearChildren();
        int rows = members == null ? 3 : members.size();
        for (int i = 0; i < rows; i++) {
            TeamMember member = members == null ? null : members.get(i);
            Box row = new Box("Team Member");
            row.getStyleSet().addName("team-member");

            Box icon = new Box("Team Member Icon");
            icon.getStyleSet().addName("team-member-icon");
            TextElement name = new TextElement(TextSequence.of(member == null ? "" : member.getUsername()));
            name.getStyleSet().addName("team-member-name");

            if (member == null) {
                icon.getStyleSet().addName("ghost");
                name.getStyleSet().addName("ghost");
                name.getStyleSet().addName("ghost-line");
            } else if (member.getAvatarUrl() != null) {
                icon.addChild(buildImage(member.getAvatarUrl(), ObjectFit.COVER));
            } else {
                icon.setShown(false);
            }

            row.addChild(icon);
            row.addChild(name);
            this.teamSlot.addChild(row);
        }
    }

    /**
     * Re-selecting the current tab does nothing.
     */
    private void setDetailTab(DetailTab tab) {
        if (tab == this.detailTab) {
            return;
        }
        this.browser.showDefaultUi();
        this.detailTab = tab;
        this.updateTabs();
    }

    /**
     * The active tab gets the primary variant and the readonly class, and only its scroll pane is
     * shown.
     */
    private void updateTabs() {
        setTabActive(this.descriptionTab, this.detailTab == DetailTab.DESCRIPTION);
        setTabActive(this.galleryTab, this.detailTab == DetailTab.GALLERY);
        setTabActive(this.versionsTab, this.detailTab == DetailTab.VERSIONS);

        this.descriptionScroll.setShown(this.detailTab == DetailTab.DESCRIPTION);
        this.galleryScroll.setShown(this.detailTab == DetailTab.GALLERY);
        this.versionsScroll.setShown(this.detailTab == DetailTab.VERSIONS);
    }

    private static void setTabActive(Button button, boolean active) {
        button.setVariant(active ? ButtonVariant.PRIMARY : ButtonVariant.SECONDARY);
        if (active) {
            button.getStyleSet().addName("readonly");
        } else {
            button.getStyleSet().removeName("readonly");
        }
    }

    /**
     * Renders the project body as markdown, opening links through the browser service. Without
     * details it shows six ghost lines at 25 to 30 percent width. With details but an empty body
     * the slot is left cleared.
     */
    private void populateDescription() {
        ProjectDetails details = this.projectDetails;
        if (details != null && !details.getBody().isEmpty()) {
            MarkdownRenderer.renderMarkdown(this.descriptionSlot, details.getBody(), this.browser::openLink);
            return;
        }
        this.descriptionSlot.clearChildren();
        Box ghosts = new Box("Text Ghosts");
        ghosts.getStyleSet().addName("text-ghosts");
        float[] widths = {30f, 25f, 27f, 25f, 28f, 27f};
        for (float width : widths) {
            Box ghost = new Box("Ghost");
            ghost.getStyleSet().addName("ghost");
            ghost.setWidth(LayoutValue.ofPercent(width));
            ghosts.addChild(ghost);
        }
        if (details == null) {
            this.descriptionSlot.addChild(ghosts);
        }
    }

    /**
     * Loaded details with no images show a message. Without details one row of three ghost items
     * appears. Otherwise the items are laid out GRID_COLUMNS per row, so 7 items make three rows,
     * the last holding one item padded with two empty cells.
     */
    private void populateGallery() {
        this.gallerySlot.clearChildren();
        ProjectDetails details = this.projectDetails;
        if (details != null && details.getGallery().isEmpty()) {
            Box empty = new Box("No Images");
            empty.getStyleSet().addName("gallery-empty");
            TextElement text = new TextElement(
                FlowTranslator.translateComponent("resourcePack.preview.gallery.noItems")
            );
            text.getStyleSet().addName("no-results-text");
            empty.addChild(text);
            this.gallerySlot.addChild(empty);
            return;
        }
        List<GalleryItem> items = details == null
            ? Collections.nCopies(GRID_COLUMNS, (GalleryItem) null)
            : details.getGallery();
        for (int start = 0; start < items.size(); start += GRID_COLUMNS) {
            Box row = new Box("Gallery Row");
            row.getStyleSet().addName("gallery-row");
            for (int i = start; i < start + GRID_COLUMNS; i++) {
                Box cell = new Box("Gallery Cell");
                cell.getStyleSet().addName("gallery-cell");
                if (i < items.size()) {
                    cell.addChild(this.buildGalleryItem(items.get(i)));
                }
                row.addChild(cell);
            }
            this.gallerySlot.addChild(row);
        }
    }

    /**
     * A null item gives a ghost placeholder with no click handler. Otherwise title and description
     * are hidden when absent, and the info box is hidden when both are absent.
     */
    private SceneNode buildGalleryItem(@Nullable GalleryItem item) {
        UiRoot node = IconSetter.loadTemplate("wish:ui/editors/pack-gallery-item.xml");
        Box root = (Box) node.getRoot();
        TextElement title = node.getNode("title", TextElement.class);
        TextElement text = node.getNode("description", TextElement.class);

        if (item == null) {
            node.getNode("imageSlot", Box.class).getStyleSet().addName("ghost");
            title.getStyleSet().addName("ghost");
            title.getStyleSet().addName("ghost-line");
            text.getStyleSet().addName("ghost");
            return root;
        }

        node.getNode("imageSlot", Box.class).addChild(buildImage(item.getUrl(), ObjectFit.COVER));
        title.setContent(TextSequence.of(item.getTitle() == null ? "" : item.getTitle()));
        title.setShown(item.getTitle() != null);
        text.setContent(TextSequence.of(item.getDescription() == null ? "" : item.getDescription()));
        text.setShown(item.getDescription() != null);
        node.getNode("info", Box.class).setShown(item.getTitle() != null || item.getDescription() != null);

        // Clicking replaces the preview content with this image and opens the overlay that
        // handleBack and the overlay click close.
        bindClick(root, () -> {
            this.browser.showDefaultUi();
            this.imagePreviewSlot.clearChildren();
            this.imagePreviewSlot.addChild(buildImage(item.getUrl(), ObjectFit.COVER));
            this.imagePreview.setShown(true);
        });
        return root;
    }

    /**
     * Rebuilds the version table and drops only the table bindings, so the header install button
     * keeps refreshing. Without details it shows PAGE_SIZE ghost rows; with an empty version list
     * it shows a message.
     */
    private void populateVersions() {
        this.versionsSlot.clearChildren();
        this.bindings.removeIf(binding -> !binding.inHeader);

        Box head = new Box("Version Head");
        head.getStyleSet().addName("version-table-head");
        head.addChild(buildTableHead("resourcePack.preview.versionTableHead.versions", "details"));
        head.addChild(buildTableHead("resourcePack.preview.versionTableHead.supports", "game-versions"));
        head.addChild(buildTableHead(null, "controls"));
        this.versionsSlot.addChild(head);

        ProjectDetails details = this.projectDetails;
        if (details == null) {
            for (int i = 0; i < PAGE_SIZE; i++) {
                this.versionsSlot.addChild(buildGhostRow());
            }
            return;
        }
        if (details.getVersions().isEmpty()) {
            TextElement none = new TextElement(
                FlowTranslator.translateComponent("resourcePack.preview.versionTable.noVersions")
            );
            none.getStyleSet().addName("no-versions");
            this.versionsSlot.addChild(none);
            return;
        }

        for (Version version : details.getVersions()) {
            UiRoot row = IconSetter.loadTemplate("wish:ui/editors/pack-version-row.xml");
            // A detail row uses one version for name, date, type, number and supported game
            // versions.
            fillVersionRow(row, version, version, version);
            // Versions without a primary SHA-1 get no install button.
            if (version.getPrimarySha1() != null) {
                row.getNode("controls", Box.class).addChild(
                    this.buildInstallButton(
                        version,
                        false,
                        "resourcePack.preview.versionTable.installButtonText",
                        "resourcePack.preview.versionTable.uninstallButtonText"
                    )
                );
            }
            this.versionsSlot.addChild(row.getRoot());
        }
    }

    /**
     * Drops only the header binding before rebuilding. No button is shown until details arrive, or
     * when the latest version is missing or has no primary SHA-1.
     */
    private void populateInstallSlot() {
        this.installSlot.clearChildren();
        this.bindings.removeIf(binding -> binding.inHeader);
        ProjectDetails details = this.projectDetails;
        Version latest = details == null ? null : details.getLatestVersion();
        if (latest == null || latest.getPrimarySha1() == null) {
            return;
        }
        this.installSlot.addChild(
            this.buildInstallButton(
                latest,
                true,
                "resourcePack.preview.control.install",
                "resourcePack.preview.control.uninstall"
            )
        );
    }

    /**
     * A version's install/uninstall button. Its icon and label follow the
     * installed state and the install progress; a click is ignored while the
     * version is in progress.
     */
    private Button buildInstallButton(
        Version version,
        boolean inHeader,
        String installKey,
        String uninstallKey
    ) {
        Button button = new Button(TextSequence.EMPTY, ButtonVariant.PRIMARY);
        button.getStyleSet().addName("success-primary");
        button.getStyleSet().addName("arrow");
        TextElement icon = new TextElement(TextSequence.EMPTY);
        icon.getStyleSet().addName("pack-button-icon");
        button.setIcon(icon);
        // Registered in bindings so later hash, version and progress updates re-render this
        // button.
        VersionBinding binding = new VersionBinding(version, button, icon, inHeader, installKey, uninstallKey);
        button.setAction(() -> {
            if (this.installProgress.containsKey(version.getId())) {
                return; // already working on it
            }
            this.browser.showDefaultUi();
            // The installed state at click time picks reinstallByHash, otherwise installVersion;
            // either failure is logged and shown through reportFailure.
            boolean installed = PacksDataService.isVersionInstalled(
                version,
                this.installedHashes,
                this.installedVersions
            );
            CompletableFuture<Void> work = installed
                ? this.modrinthApi.reinstallByHash(version, this.packType)
                : this.modrinthApi.installVersion(version, this.packType);
            this.reportFailure(work);
        });
        this.bindings.add(binding);
        // Renders the current state right away instead of waiting for the next update.
        this.refreshInstallButton(binding);
        return button;
    }

    private void refreshBindings() {
        for (VersionBinding binding : this.bindings) {
            this.refreshInstallButton(binding);
        }
    }

    /**
     * Replaces the whole progress map, so a version missing from the new map counts as finished
     * for the buttons and click guards.
     */
    private void setInstallProgress(Map<String, Float> progress) {
        this.installProgress = progress;
        this.refreshBindings();
    }

    /**
     * While a version is in progress the button shows a spinning icon and a percentage, e.g. 0.456
     * becomes Math.round(45.6) = 46, shown as "46%"; for an installed version at exactly 0 the
     * text is empty. Otherwise the spin stops, and the icon and translated label follow the
     * installed state, with the version number as the translation argument.
     */
    private void refreshInstallButton(VersionBinding binding) {
        Version version = binding.version;
        Float done = this.installProgress.get(version.getId());
        boolean installed = PacksDataService.isVersionInstalled(
            version,
            this.installedHashes,
            this.installedVersions
        );
        if (done != null) {
            UiFactory.applyIconGlyph(binding.icon, '\uf1ce');
            binding.icon.getStyleSet().addName("spinning");
            binding.button.setText(
                TextSequence.of(installed && done == 0f ? "" : Math.round(done * 100f) + "%")
            );
            return;
        }
        binding.icon.getStyleSet().removeName("spinning");
        UiFactory.applyIconGlyph(binding.icon, installed ? '\uf1f8' : '\uf019');
        binding.button.setText(
            TextSequence.of(
                this.translations.translate(installed ? binding.uninstallKey : binding.installKey, version.getVersionNumber())
            )
        );
    }

    // --- Updates page ---------------------------------------------------

    private void showUpdates() {
        this.selectedProject = null;
        this.updates = null;
        this.setPage(PageView.UPDATES);
        this.populateUpdates();
        this.loadUpdates();
    }

    /**
     * Captures the current hash list for the check. The result is dropped if the user left the
     * updates page or a newer list replaced it by reference, since that newer list's own handler
     * starts another check.
     */
    private void loadUpdates() {
        List<String> hashes = this.installedHashes;
        this.runAsync(this.modrinthApi.checkUpdates(hashes), result -> {
            if (this.page != PageView.UPDATES || this.installedHashes != hashes) {
                return;
            }
            this.updates = result;
            this.populateUpdates();
        });
    }

    /**
     * Three states: null shows the header with an empty title and ghost rows, empty shows only the
     * no-updates box, and a list shows an update-all button and one row per pack. Update rows
     * create no bindings; clearing the non-header ones removes the version table's buttons, which
     * are no longer shown.
     */
    private void populateUpdates() {
        List<OutdatedPack> list = this.updates;
        this.bindings.removeIf(binding -> !binding.inHeader);
        this.updateRows.clearChildren();
        this.updateAllSlot.clearChildren();

        // Empty means loaded with zero entries; null (still loading) is not empty.
        boolean empty = list != null && list.isEmpty();
        this.noUpdatesSlot.setShown(empty);
        this.updateScroll.setShown(!empty);
        this.updateHeader.setShown(!empty);
        if (empty) {
            return;
        }
        this.updateTitle.setContent(
            list == null
                ? TextSequence.EMPTY
                : TextSequence.of(this.translations.translate("resourcePack.update.title", list.size()))
        );

        Box head = new Box("Update Head");
        head.getStyleSet().addName("version-table-head");
        head.addChild(buildTableHead("resourcePack.update.tableHead.project", "project"));
        head.addChild(buildTableHead("resourcePack.update.tableHead.version", "details"));
        head.addChild(buildTableHead("resourcePack.update.tableHead.supports", "game-versions"));
        head.addChild(buildTableHead(null, "controls"));
        this.updateRows.addChild(head);

        if (list == null) {
            for (int i = 0; i < PAGE_SIZE; i++) {
                this.updateRows.addChild(buildGhostRow());
            }
            return;
        }

        Button updateAll = new Button(
            FlowTranslator.translateComponent("resourcePack.update.updateAllButtonText"),
            ButtonVariant.PRIMARY
        );
        updateAll.getStyleSet().addName("success-primary");
        updateAll.getStyleSet().addName("arrow");
        TextElement allIcon = new TextElement(TextSequence.EMPTY);
        allIcon.getStyleSet().addName("pack-button-icon");
        UiFactory.applyIconGlyph(allIcon, '\uf019');
        updateAll.setIcon(allIcon);
        // Starts an update for each pack whose latest version is not already in progress, each
        // with its own failure report.
        updateAll.setAction(() -> {
            this.browser.showDefaultUi();
            for (OutdatedPack pack : list) {
                if (!this.installProgress.containsKey(pack.getLatest().getId())) {
                    this.reportFailure(
                        this.modrinthApi.updateVersion(pack.getLatest(), pack.getInstalledHash(), this.packType)
                    );
                }
            }
        });
        this.updateAllSlot.addChild(updateAll);

        for (OutdatedPack pack : list) {
            UiRoot row = IconSetter.loadTemplate("wish:ui/editors/pack-version-row.xml");
            // Name, date and supported game versions come from the installed version, while type
            // and version number come from the latest one.
            fillVersionRow(row, pack.getInstalled(), pack.getLatest(), pack.getInstalled());
            if (pack.getProject().getIconUrl() != null) {
                row.getNode("projectIconSlot", Box.class).addChild(
                    buildImage(pack.getProject().getIconUrl(), ObjectFit.COVER)
                );
            }
            row.getNode("projectName", TextElement.class).setContent(TextSequence.of(pack.getProject().getTitle()));
            Button update = new Button(
                FlowTranslator.translateComponent("resourcePack.update.updateButtonText"),
                ButtonVariant.PRIMARY
            );
            update.getStyleSet().addName("success-primary");
            update.getStyleSet().addName("arrow");
            TextElement icon = new TextElement(TextSequence.EMPTY);
            icon.getStyleSet().addName("pack-button-icon");
            UiFactory.applyIconGlyph(icon, '\uf019');
            update.setIcon(icon);
            // Ignored while the latest version is already in progress.
            update.setAction(() -> {
                if (this.installProgress.containsKey(pack.getLatest().getId())) {
                    return;
                }
                this.browser.showDefaultUi();
                this.reportFailure(
                    this.modrinthApi.updateVersion(pack.getLatest(), pack.getInstalledHash(), this.packType)
                );
            });
            row.getNode("controls", Box.class).addChild(update);
            this.updateRows.addChild(row.getRoot());
        }
    }

    // --- Version rows & shared ui ---------------------------------------

    /** Fills a pack-version-row with details/supports/type bindings. */
    private static void fillVersionRow(
        UiRoot row,
        Version named,
        Version typed,
        Version supports
    ) {
        row.getNode("name", TextElement.class).setContent(TextSequence.of(named.getName()));
        row.getNode("date", TextElement.class).setContent(TextSequence.of(formatDate(named.getDatePublished())));
        Box versionType = row.getNode("versionType", Box.class);
        // A non-empty version type is also added as a style class, e.g. a type of "beta" adds the
        // class "beta".
        if (!typed.getVersionType().isEmpty()) {
            versionType.getStyleSet().addName(typed.getVersionType());
        }
        row.getNode("versionTypeText", TextElement.class).setContent(TextSequence.of(typed.getVersionType()));
        row.getNode("versionNumber", TextElement.class).setContent(TextSequence.of(typed.getVersionNumber()));
        // Supported versions are joined with commas, e.g. ["1.20", "1.20.1"] becomes "1.20,
        // 1.20.1".
        row.getNode("gameVersions", TextElement.class).setContent(
            TextSequence.of(String.join(", ", supports.getGameVersions()))
        );
    }

    /**
     * A placeholder row in the shared version-row template, with every text cell ghosted and the
     * date hidden.
     */
    private SceneNode buildGhostRow() {
        UiRoot row = IconSetter.loadTemplate("wish:ui/editors/pack-version-row.xml");
        for (String name : new String[]{"name", "versionTypeText", "versionNumber", "gameVersions", "projectName"}) {
            TextElement text = row.getNode(name, TextElement.class);
            text.getStyleSet().addName("ghost");
            text.getStyleSet().addName("ghost-line");
        }
        row.getNode("controls", Box.class).getStyleSet().addName("ghost");
        row.getNode("projectIconSlot", Box.class).getStyleSet().addName("ghost");
        row.getNode("date", TextElement.class).setShown(false);
        return row.getRoot();
    }

    /**
     * A null key gives an empty header cell; the column name is added as a style class.
     */
    private static TextElement buildTableHead(@Nullable String key, String column) {
        TextElement cell = new TextElement(key == null ? TextSequence.EMPTY : FlowTranslator.translateComponent(key));
        cell.getStyleSet().addName("version-table-head-cell");
        cell.getStyleSet().addName(column);
        return cell;
    }

    /**
     * An ISO-8601 instant is shown as year/month/day in the JVM's default time zone, with
     * root-locale formatting; text that does not parse as an instant is returned unchanged.
     */
    private static String formatDate(String iso) {
        try {
            return new SimpleDateFormat("yyyy/MM/dd", Locale.ROOT).format(Date.from(Instant.parse(iso)));
        } catch (DateTimeParseException notIso) {
            return iso;
        }
    }

    /**
     * Icon text that starts with "<" after trimming is taken as inline SVG and base64-encoded as
     * UTF-8 into a data URI; any other value is returned unchanged.
     */
    private static String toDataUri(String icon) {
        if (icon.trim().startsWith("<")) {
            return "data:image/svg+xml;base64,"
                + Base64.getEncoder().encodeToString(icon.getBytes(StandardCharsets.UTF_8));
        }
        return icon;
    }

    /**
     * Sizes the image to 100 percent of its parent in both directions.
     */
    private static ImageElement buildImage(String url, ObjectFit fit) {
        ImageElement image = new ImageElement(url);
        image.setObjectFit(fit);
        image.setWidth(LayoutValue.ofPercent(100f));
        image.setHeight(LayoutValue.ofPercent(100f));
        return image;
    }

    /** Logs pack-action failures and shows their message as an error. */
    private void reportFailure(CompletableFuture<?> work) {
        // Only failures are handled; the error notification is scheduled on the UI scheduler,
        // since the future may complete on another thread.
        work.exceptionally(error -> {
            LOG.error("Pack action failed", error);
            this.runOnUi(() -> UiFactory.notifyError(String.valueOf(error.getMessage())));
            return null;
        });
    }

    /**
     * Runs the callback on the UI scheduler when the future completes, or logs and shows the
     * error. The subscription is kept in disposables2, so it ends with the page registration.
     */
    private <T> void runAsync(CompletableFuture<T> future, Consumer<T> onResult) {
        this.disposables2.add(
            Single.fromCompletionStage(future)
                .observeOn(this.getScheduler(ChangeKind.STRUCTURE, SubmitTiming.ASAP))
                .subscribe(
                    onResult::accept,
                    error -> {
                        LOG.error("Modrinth request failed", error);
                        UiFactory.notifyError(String.valueOf(error.getMessage()));
                    }
                )
        );
    }

    /**
     * Queues a change on the structural UI scheduler without waiting for it.
     */
    private void runOnUi(Runnable change) {
        this.getScheduler(ChangeKind.STRUCTURE, SubmitTiming.ASAP).scheduleDirect(change);
    }

    /** Runs the action when a left-button press on the element is followed by a release on it. */
    static void bindClick(InputEventNode element, Runnable action) {
        // A one-element array so the stream lambdas below can update the pressed flag; each bound
        // element has its own.
        boolean[] pressed = new boolean[1];
        element.register(d -> {
            Disposables.track(
                element.observePointerPressed()
                    .filter(event -> event.isLeftButton())
                    .subscribe(event -> {
                        if (event.isPress()) {
                            pressed[0] = true;
                            return;
                        }
                        // A release counts only after a press on this element; any other
                        // left-button event is ignored.
                        if (event.isRelease() && pressed[0]) {
                            pressed[0] = false;
                            action.run();
                        }
                    }),
                d
            );
            // Leaving the element cancels a pending press, so pressing, dragging out and releasing
            // outside does not click.
            Disposables.track(
                element.observe(InputEventNode.pointerExitedEvent)
                    .subscribe(event -> pressed[0] = false),
                d
            );
        });
    }

    /** A virtual-list row: one or two project tiles, or placeholder ghost tiles. */
    @Value
    static class TileRow {
        @PackagePrivate
        @Nullable
        Project left;
        @PackagePrivate
        @Nullable
        Project right;
        /**
         * True for placeholder rows, whose projects are both null.
         */
        @PackagePrivate
        boolean ghost;
    }

    /** Search parameters, including the page offset. */
    @Value
    static class Query {
        @PackagePrivate
        String text;
        @PackagePrivate
        List<String> categories;
        @PackagePrivate
        List<String> loaders;
        @PackagePrivate
        @Nullable
        String gameVersion;
        @PackagePrivate
        boolean openSource;
        @PackagePrivate
        SearchSort sort;
        /**
         * Not part of sameAs; applyResults compares it separately against the current offset.
         */
        @PackagePrivate
        int offset;

        /** Context equality ignoring the page offset. */
        boolean sameAs(Query other) {
            return this.text.equals(other.text)
                && this.categories.equals(other.categories)
                && this.loaders.equals(other.loaders)
                && Objects.equals(this.gameVersion, other.gameVersion)
                && this.openSource == other.openSource
                && this.sort == other.sort;
        }
    }

    /**
     * A version's install button together with its icon and the translation
     * keys of its label; {@code inHeader} marks the detail page's install slot.
     */
    static final class VersionBinding {
        final Version version;
        final Button button;
        final TextElement icon;
        /**
         * Read by the removeIf calls that rebuild the header install slot and the version table
         * independently.
         */
        final boolean inHeader;
        final String installKey;
        final String uninstallKey;

        VersionBinding(
            Version version,
            Button button,
            TextElement icon,
            boolean inHeader,
            String installKey,
            String uninstallKey
        ) {
            this.version = version;
            this.button = button;
            this.icon = icon;
            this.inHeader = inHeader;
            this.installKey = installKey;
            this.uninstallKey = uninstallKey;
        }
    }

    /** A search query paired with its result. */
    static final class Answer {
        /**
         * The query that produced the result, checked by applyResults against the current state.
         */
        final Query query;
        final SearchResult result;

        public Answer(Query query, SearchResult result) {
            this.query = query;
            this.result = result;
        }

        public Query getQuery() {
            return this.query;
        }

        public SearchResult getResult() {
            return this.result;
        }

        /**
         * Equal when both query and result are equal, with a null field matching only a null
         * field.
         */
        public boolean equals(final Object o) {
            if (o == this) return true;
            if (!(o instanceof PacksPage.Answer)) return false;
            final PacksPage.Answer other = (PacksPage.Answer) o;
            final Object this$query = this.getQuery();
            final Object other$query = other.getQuery();
            if (this$query == null ? other$query != null : !this$query.equals(other$query)) return false;
            final Object this$result = this.getResult();
            final Object other$result = other.getResult();
            if (this$result == null ? other$result != null : !this$result.equals(other$result)) return false;
            return true;
        }

        /**
         * Combines the query and result hash codes with multiplier 59, using 43 for a null field.
         */
        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            final Object $query = this.getQuery();
            result = result * PRIME + ($query == null ? 43 : $query.hashCode());
            final Object $result = this.getResult();
            result = result * PRIME + ($result == null ? 43 : $result.hashCode());
            return result;
        }

        public String toString() {
            return "PacksPage.Answer(query=" + this.getQuery() + ", result=" + this.getResult() + ")";
        }
    }
}
