/*
 * Builds the mods page of the settings window. The page shows a filterable, reorderable grid of
 * mod cards, a search box, and a detail area that holds either search results or one mod's
 * controls, action buttons, an optional preview or a custom menu. The constructor fetches named
 * nodes from a loaded layout and seeds mods, settings tabs, states and hidden types from the
 * module manager. It then subscribes to their streams, so later changes refresh the grid, the open
 * cards or the search. Search text and rerun requests are debounced, searched on a computation
 * thread over volatile snapshots, and applied on the UI side only if the query and generation
 * still match. Selecting a mod and opening or closing a custom menu are queued through
 * UiFactory.scheduleStructureChange rather than done inline.
 */
package net.selvotro.feather;

import gg.telvavio.profiling.agent.api.profiling.ProfileClass;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import net.selvotro.feather.ModVisibilityUtil.ModState;
import net.selvotro.feather.SidebarSettings2.SidebarTab;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

@ProfileClass
final class ModsTabView extends Box implements SettingsWindow.Page {

    private static final Logger LOGGER = LoggerFactory2.createAllLevelLogger(ModsTabView.class.getSimpleName());

    private static final String MOD_MENU_LINK_KEY = "featherSettings.modMenuLink";

    /**
     * Padding handed to the grid when it is attached to the scrolling list.
     */
    static final int GRID_PADDING = 24;
    static final long DEBOUNCE_DELAY_MS = 100;

    /**
     * Module manager that supplies mods, tabs, states and hidden types, and receives every write
     * made from cards and buttons: enable, favorite, order, reload and reset.
     */
    final ModuleManager modStore;

    private final PreferencesDataService preferences;
    private final SettingsWindow window;

    private final Box filterButton;

    private final Box categoryBar;

    private final TextInput searchField;

    private final Box searchClearButton;

    private final Button favoritesButton;

    private final Button compactButton;

    private final TextElement compactIcon;

    private final Box selectedFilterBar;

    private final TextElement descriptionLabel;

    private final Box selectedButtons;

    private final ScrollView modList;

    private final ReorderPanel<String> grid;

    private final Box noModsView;

    private final Box controlContainer;

    private final Box backButton;

    private final Box customMenuHost;

    private final ControlListView previewPane;

    /**
     * Written on the UI side and read by searchMods on a computation thread, so it is volatile;
     * each update assigns a new list rather than changing the old one.
     */
    private volatile List<Module> mods = Collections.emptyList();

    private volatile List<SidebarTab> settingsTabs = Collections.emptyList();

    /**
     * Per-type enabled and favorite flags; a type missing from the map counts as neither enabled
     * nor favorite in updateCardState.
     */
    private Map<ModuleType, ModState> modStates = Collections.emptyMap();

    /**
     * Hidden types, passed to UniqueNames.searchEntries and shown on each card through
     * updateCardState.
     */
    private volatile Set<ModuleType> blockedMods = Collections.emptySet();

    /**
     * Raised by requestSearch whenever the data behind the search changes; a result computed under
     * an older value is dropped in applySearchResult.
     */
    private volatile int searchGeneration;

    /**
     * Reruns of the current query, merged with typed text in debouncedSearch.
     */
    private final PublishSubject<String> searchSubject = PublishSubject.create();

    /**
     * Cards whose register callback has run and whose disposal has not, in insertion order;
     * refreshCards updates only these.
     */
    private final Set<ModCard> openCards = new LinkedHashSet<>();

    /**
     * Null means all categories.
     */
    private @Nullable Module.Category selectedCategory;

    /**
     * When true, refreshGrid asks filterMods for favorites only; toggled locally and never saved.
     */
    private boolean favoritesOnly;

    /**
     * Mirrors the saved compact preference; the compact button only saves the preference, and the
     * preferences stream updates this field.
     */
    private boolean compactMode;

    /**
     * Saved preference only; the preview is actually shown when isPreviewEnabled also finds an
     * open mod that renders.
     */
    private boolean previewEnabled = true;

    /**
     * Preference value handed to each new ModPreviewPanel.
     */
    private @Nullable String previewSetting;

    /**
     * Last query applied by applySearchResult (or cleared directly on a result click), not the
     * live field text; it gates dragging, typed-character capture and the empty message.
     */
    private String searchQuery = "";

    /**
     * No-op until initCategoryButtons replaces it, so clearFilters can resync button variants.
     */
    private Runnable syncCategoryButtons = () -> {
    };

    /**
     * Mod whose details are shown; null while the grid or search results are visible.
     */
    private @Nullable Module openMod;

    /**
     * Preview panel currently inside controlContainer; removed and rebuilt on every showModView.
     */
    private @Nullable ModPreviewPanel previewView;

    /**
     * Editor shown in customMenuHost; while non-null, back actions close it before deselecting the
     * mod.
     */
    private @Nullable Box customMenuView;

    ModsTabView(ModuleManager data, PreferencesDataService preferences, SettingsWindow window,
                @Nullable ModuleType initialMod) {
        super("Mods");
        this.modStore = data;
        this.preferences = preferences;
        this.window = window;

        // The lookups below fetch nodes by the names used in the mods-tab layout loaded into this
        // box.
        UiRoot names = UiFactory.loadModMenuViewInto("mods-tab", this);
        this.filterButton = names.getNode("filter", Box.class);
        this.categoryBar = names.getNode("categories", Box.class);
        this.searchField = names.getNode("search", TextInput.class);
        this.searchClearButton = names.getNode("searchClear", Box.class);
        this.favoritesButton = names.getNode("favorites", Button.class);
        this.compactButton = names.getNode("compact", Button.class);
        this.selectedFilterBar = names.getNode("selectedFilter", Box.class);
        this.descriptionLabel = names.getNode("description", TextElement.class);
        this.selectedButtons = names.getNode("selectedButtons", Box.class);
        this.modList = names.getNode("list", ScrollView.class);
        this.noModsView = names.getNode("noMods", Box.class);
        this.controlContainer = names.getNode("controlContainer", Box.class);
        this.backButton = names.getNode("back", Box.class);
        this.customMenuHost = names.getNode("customMenuHost", Box.class);
        // Detail and custom-menu areas start hidden so the grid is the first thing shown.
        this.customMenuHost.setShown(false);
        this.controlContainer.setShown(false);
        UiFactory.applyIconGlyph(names.getNode("searchClearIcon", TextElement.class), '\uF00D');
        UiFactory.applyIconGlyph(names.getNode("descriptionIcon", TextElement.class), '\uF05A');
        UiFactory.applyIconGlyph(names.getNode("backIcon", TextElement.class), '\uF104');
        makeIconButton(this.favoritesButton, '\uF004');
        this.compactIcon = makeIconButton(this.compactButton, '\uF84C');
        // Grid items are slug strings, and a card is created per slug through createModCard.
        this.grid = new ReorderPanel<>(this::createModCard);
        this.grid.getStyleSet().addName("mod-grid");
        // Dragging needs an empty applied query; in favorites-only mode a mod whose isNew is true
        // cannot be dragged either. Example: query "", favoritesOnly false, so every card can be
        // dragged.
        this.grid.setCanDrag(mod -> this.searchQuery.isEmpty() && (!this.favoritesOnly || !isModHidden(mod)));
        // No card can be dropped onto a mod whose isNew is true.
        this.grid.setCanDropOn(mod -> !isModHidden(mod));
        // The new slug order is saved; a failure is reported through logError.
        this.grid.setOnReorder(order -> data.setModuleOrder(order).exceptionally(this::logError));
        this.modList.getScrollContent().addChild(this.grid);
        this.grid.attach(this.modList, GRID_PADDING);
        // When the grid reuses a view for another slug, the card is pointed at that mod and its
        // state refreshed; a view that is not a ModCard yields false.
        this.grid.setRebinder((view, mod) -> {
            Module mod1 = findModBySlug(mod);
            if (!(view instanceof ModCard) || mod1 == null) {
                return false;
            }
            ModCard card = (ModCard) view;
            card.setMod(mod1);
            updateCardState(card);
            return true;
        });
        // The control list looks up a type's forms through getModEntries and reports clicks on
        // search results to onSearchChunkClicked.
        this.previewPane = new ControlListView(data, this::getModEntries, this::onSearchChunkClicked);
        this.controlContainer.addChild(this.previewPane);
        initCategoryButtons();
        bindControls();
        // Back first closes an open custom menu and otherwise deselects the mod, the same order
        // handleBack uses.
        UiFactory.scheduleStructureChange(this.backButton, () -> {
            if (this.customMenuView != null) {
                closeCustomMenu();
            } else {
                selectMod(null);
            }
        });
        this.searchClearButton.setShown(false);
        this.selectedFilterBar.setShown(false);
        this.backButton.setShown(false);
        this.noModsView.setShown(false);
        // State is seeded synchronously so the first refreshGrid below has data before any
        // subscription exists.
        this.mods = data.getModels();
        this.settingsTabs = data.getTabs();
        this.modStates = data.getModuleStates();
        this.blockedMods = data.getHiddenTypes();
        // Preferences are applied before refreshGrid because compact mode decides the grid's style
        // and icon.
        applyPreferences(preferences.createPreferences().getModMenu());
        refreshGrid();
        // An initial type opens that mod's details; if no loaded mod has the type, nothing is
        // selected.
        if (initialMod != null) {
            for (Module mod2 : this.mods) {
                if (mod2.getModuleType() == initialMod) {
                    selectMod(mod2);
                    break;
                }
            }
        }
        // The key listener and every subscription are added to d and released with it.
        register(d -> {
            VisitableCloseable typing = InputEvents.charEvents.addListener((character, keyCode) -> handleTypedChar(character));
            d.add(Disposable.fromAction(typing::close));
            // skip(1) drops each stream's first emission, since the constructor already seeded
            // these fields through the getters. New mods both rerun the search and rebuild the
            // grid.
            Disposables.track(data.observeModels().skip(1).observeOn(UiFactory.getStructureScheduler(this))
                                  .subscribe(value -> {
                                      List next = (List) value;
                                      this.mods = next;
                                      requestSearch();
                                      refreshGrid();
                                  }), d);
            // Tab changes only affect search results, so only the search reruns.
            Disposables.track(data.observeTabs().skip(1).observeOn(UiFactory.getStructureScheduler(this))
                                  .subscribe(value -> {
                                      List next = (List) value;
                                      this.settingsTabs = next;
                                      requestSearch();
                                  }), d);
            // States and hidden types arrive as one pair on the property scheduler; this stream
            // has no skip, so its first combined value is applied too.
            Disposables.track(Observable.combineLatest(data.observeModuleStates(), data.observeHiddenTypes(),
                                                       (Object o,
                                                        Object o2) -> new Object[]{(Map<ModuleType, ModState>) o, (Set<ModuleType>) o2})
                                  .observeOn(UiFactory.getPropertyScheduler(this))
                                  .subscribe(value -> {
                                      Object[] next = value;
                                      Map<ModuleType, ModState> s = (Map<ModuleType, ModState>) next[0];
                                      Set<ModuleType> b = (Set<ModuleType>) next[1];
                                      // Computed before modStates is overwritten. The grid is
                                      // rebuilt only when the favorites filter is on and the
                                      // favorite set changed; otherwise open cards are just
                                      // repainted. Example: favoritesOnly true and mod A
                                      // unfavorited, so the sets differ and refreshGrid drops A.
                                      boolean favoritesChanged = this.favoritesOnly &&
                                                                 !favoriteMods(s).equals(favoriteMods(this.modStates));
                                      // A change in hidden types changes search output, so the
                                      // search reruns.
                                      boolean blockedChanged = !b.equals(this.blockedMods);
                                      this.modStates = s;
                                      this.blockedMods = b;
                                      if (blockedChanged) {
                                          requestSearch();
                                      }
                                      if (favoritesChanged) {
                                          refreshGrid();
                                      } else {
                                          refreshCards();
                                      }
                                  }), d);
            Disposables.track(preferences.observePreferences().skip(1)
                                  .observeOn(UiFactory.getStructureScheduler(this))
                                  .subscribe(value -> {
                                      // Both values are captured before applyPreferences
                                      // overwrites them. A compact change rebuilds the grid, and
                                      // an effective preview change while a mod is open rebuilds
                                      // the detail view.
                                      PreferencesDataService.Preferences next = value;
                                      boolean previewBefore = isPreviewEnabled();
                                      boolean compactBefore = this.compactMode;
                                      applyPreferences(next.getModMenu());
                                      if (compactBefore != this.compactMode) {
                                          refreshGrid();
                                      }
                                      if (previewBefore != isPreviewEnabled() && this.openMod != null) {
                                          showSelectedMod();
                                      }
                                  }), d);
            // Field text changes after the first emission; an empty Optional becomes "".
            Observable<String> typed = this.searchField.observe(TextElement.TEXT).skip(1)
                                             .map(value -> {
                                                 Optional text = (Optional) value;
                                                 return (String) text.map(Object::toString).orElse("");
                                             });
            Disposables.track(
                    debouncedSearch(typed, this.searchSubject, Schedulers.computation())
                            .map(value -> {
                                String query = value;
                                // Runs on the computation scheduler after the debounce; the
                                // generation read here, after the wait, travels with the result.
                                int snapshots = this.searchGeneration;
                                return new SearchResult(query, snapshots, searchMods(query));
                            })
                            .observeOn(UiFactory.getStructureScheduler(this))
                            .subscribe(result -> applySearchResult(result)), d);
        });
    }

    @Override
    public SceneNode getView() {
        return this;
    }

    /**
     * Unwinds one level per call, custom menu first and then the open mod; false means only the
     * grid is shown and the caller handles back.
     */
    @Override
    public boolean handleBack() {
        if (this.customMenuView != null) {
            closeCustomMenu();
            return true;
        }
        if (this.openMod != null) {
            selectMod(null);
            return true;
        }
        return false;
    }

    /**
     * Lets an open crosshair editor save its selection; the editor is not removed from the host
     * here.
     */
    @Override
    public void close() {
        disposeCustomMenu();
    }

    /**
     * Hides the text label, marks the button icon-only and installs a glyph icon, returning it so
     * refreshGrid can swap the compact toggle's glyph.
     */
    private TextElement makeIconButton(Button button, char glyph) {
        button.getLabel().setShown(false);
        button.getStyleSet().addName("icon-only");
        TextElement icon = UiFactory.createIcon(glyph, "button-glyph");
        button.setIcon(icon);
        return icon;
    }

    /**
     * Button 0 is All and button i+1 belongs to values[i]. Example: if values[1] is selected, sync
     * makes button 2 primary and every other button secondary.
     */
    private void initCategoryButtons() {
        List<Button> buttons = new ArrayList<>();
        Button all = new Button(FlowTranslator.translateComponent("mods.allCategoriesButtonText"));
        buttons.add(all);
        this.categoryBar.addChild(all);
        List<Module.Category> values = Arrays.asList(Module.Category.values());
        for (Module.Category value : values) {
            Button button = new Button(UiFactory.toText(UniqueNames.categoryLabel(value)));
            buttons.add(button);
            this.categoryBar.addChild(button);
        }
        Runnable sync = () -> {
            buttons.get(0).setVariant(this.selectedCategory == null ? Button.ButtonVariant.PRIMARY : Button.ButtonVariant.SECONDARY);
            for (int i1 = 0; i1 < values.size(); i1++) {
                buttons.get(i1 + 1).setVariant(values.get(i1) == this.selectedCategory ? Button.ButtonVariant.PRIMARY : Button.ButtonVariant.SECONDARY);
            }
        };
        // A click on the already selected button does nothing, so the grid is not rebuilt
        // needlessly.
        all.setAction(() -> {
            if (this.selectedCategory != null) {
                this.selectedCategory = null;
                sync.run();
                refreshGrid();
            }
        });
        for (int i = 0; i < values.size(); i++) {
            Module.Category value = values.get(i);
            buttons.get(i + 1).setAction(() -> {
                if (this.selectedCategory != value) {
                    this.selectedCategory = value;
                    sync.run();
                    refreshGrid();
                }
            });
        }
        // Initial sync marks All primary, because selectedCategory starts null.
        sync.run();
        this.syncCategoryButtons = sync;
    }

    /**
     * Returns to an unfiltered grid scrolled to the top; the favorites toggle is left as is.
     * Setting the field to "" does not touch searchQuery here; the empty text reaches
     * applySearchResult through the search stream with zero delay.
     */
    void clearFilters() {
        if (this.customMenuView != null) {
            closeCustomMenu();
        }
        if (this.openMod != null) {
            selectMod(null);
        }
        if (!this.searchQuery.isEmpty()) {
            this.searchField.setContent(UiFactory.toText(""));
        }
        if (this.selectedCategory != null) {
            this.selectedCategory = null;
            this.syncCategoryButtons.run();
            refreshGrid();
        }
        this.modList.scrollTo(0.0f, false);
    }

    private void bindControls() {
        // Clearing goes through the field text, so the query update follows via the search stream.
        UiFactory.scheduleStructureChange(this.searchClearButton,
                                              () -> this.searchField.setContent(UiFactory.toText("")));
        this.favoritesButton.setAction(() -> {
            this.favoritesOnly = !this.favoritesOnly;
            UiFactory.setClassEnabled(this.favoritesButton, "favorite-active", this.favoritesOnly);
            refreshGrid();
        });
        // Only the preference is saved, with compact set to the inverse of the current mode and
        // favorites and preview set to null; the preferences stream then updates compactMode and
        // rebuilds the grid.
        this.compactButton.setAction(() -> {
            ModSettings2 update = new ModSettings2(false, false, null, null, false, null);
            update.setFavorites(null);
            update.setModPreview(null);
            update.setCompact(!this.compactMode);
            this.preferences.savePreferences(update, null).exceptionally(this::logError);
        });
    }

    /**
     * Lets typing on the grid start a search: with no mod open, no applied query and nothing
     * focused, an alphanumeric character focuses the search field and is inserted there. Returns
     * true only when the character was consumed; without a scene nothing happens. awaitFlowFrame
     * runs before the focus check.
     */
    private boolean handleTypedChar(char character) {
        RenderScene scene = getScene();
        if (scene == null) {
            return false;
        }
        scene.awaitFlowFrame();
        if (this.openMod == null && this.searchQuery.isEmpty() && UniqueNames.isAlphanumeric(character) &&
            scene.getInputTree().getFocusedElement() == null) {
            scene.getInputTree().setFocus(this.searchField, false);
            this.searchField.insertText(String.valueOf(character));
            return true;
        }
        return false;
    }

    /**
     * Typed text drops consecutive duplicates, but reruns are not deduplicated, so requestSearch
     * can resend the same query. A non-empty value passes only after 100 ms on timer with no newer
     * value; an empty query passes at once. Example: typing "ab" quickly emits only "ab", 100 ms
     * after the b.
     */
    static Observable<String> debouncedSearch(Observable<String> typed, Observable<String> reruns,
                                              Scheduler timer) {
        return Observable.merge(typed.distinctUntilChanged(), reruns)
                .debounce(value -> {
                    String text = value;
                    return Observable.timer(text.isEmpty() ? 0 : 100, TimeUnit.MILLISECONDS, timer);
                });
    }

    /**
     * The generation rises even when the field is empty, so any in-flight non-empty result is
     * dropped; a non-empty field is then searched again.
     */
    private void requestSearch() {
        this.searchGeneration++;
        String value = ControlListView.textOf(this.searchField);
        if (!value.isEmpty()) {
            this.searchSubject.onNext(value);
        }
    }

    /**
     * Runs off the UI side; the volatile fields are read once into locals so one search sees a
     * single snapshot. An empty query returns no chunks without searching, and mods precede
     * settings tabs in the subject list.
     */
    private List<UniqueNames.ModMenuChunk> searchMods(String value) {
        if (value.isEmpty()) {
            return Collections.emptyList();
        }
        List<Module> mods = this.mods;
        List<SidebarTab> settingsTabs = this.settingsTabs;
        List<UniqueNames.ModMenuSearchable> subjects = new ArrayList<>(mods.size() + settingsTabs.size());
        for (Module mod : mods) {
            subjects.add(UniqueNames.ModMenuSearchable.fromMod(mod));
        }
        for (SidebarTab tab : settingsTabs) {
            subjects.add(UniqueNames.ModMenuSearchable.fromSettingsTab(tab));
        }
        return UniqueNames.searchEntries(value, subjects, this.blockedMods);
    }

    /**
     * A result is applied only if its query still equals the field text and, for a non-empty
     * query, no requestSearch has happened since it was computed. Example: a result for "fps"
     * carrying generation 4 while searchGeneration is 5 is ignored; the rerun sent at 5 replaces
     * it.
     */
    private void applySearchResult(SearchResult result) {
        String value = result.getQuery();
        if (!value.equals(ControlListView.textOf(this.searchField))) {
            return;
        }
        if (!value.isEmpty() && result.getSnapshots() != this.searchGeneration) {
            return;
        }
        this.searchQuery = value;
        this.searchClearButton.setShown(!value.isEmpty());
        // An empty query clears results and returns to the grid, unless a mod is open, in which
        // case the detail view stays as it is.
        if (value.isEmpty()) {
            if (this.openMod == null) {
                this.previewPane.setChunks(Collections.emptyList(), false, false);
                showEmptyState();
                return;
            }
            return;
        }
        // Results take over the detail area without a preview; showModView keeps the back button
        // hidden when no mod is open.
        this.previewPane.setChunks(result.getChunks(), false, true);
        showModView(false);
    }

    /**
     * Card callbacks only write to the module manager; the card's shown state changes when the
     * states stream delivers the update.
     */
    private ModCard createModCard(String slug) {
        Module mod = findModBySlug(slug);
        ModCard card = new ModCard(mod, new ModCard.ModCardActions() {
            @Override
            public void onOpenDetails(Module target) {
                ModsTabView.this.selectMod(target);
            }

            @Override
            public void onToggle(Module target, boolean enabled) {
                ModsTabView.this.modStore.setEnabled(target.getModuleType(), enabled)
                        .exceptionally(ModsTabView.this::logError);
            }

            @Override
            public void onFavoriteChange(Module target, boolean favorite) {
                ModsTabView.this.modStore.setFavorite(target.getModuleType(), favorite)
                        .exceptionally(ModsTabView.this::logError);
            }
        });
        updateCardState(card);
        // Each time the card is registered it refreshes its state and joins openCards; disposal
        // removes it again.
        card.register(d -> {
            updateCardState(card);
            this.openCards.add(card);
            d.add(Disposable.fromAction(() -> this.openCards.remove(card)));
        });
        return card;
    }

    /**
     * Rebuilds the slug list from the current category and favorites filter and restyles the grid
     * for compact mode. The empty message appears only when nothing matches, no query is applied
     * and no mod is open.
     */
    private void refreshGrid() {
        List<Module> displayed = UniqueNames.filterMods(this.mods, this.selectedCategory, this.favoritesOnly,
                                                         favoriteMods(this.modStates));
        List<String> slugs = new ArrayList<>(displayed.size());
        for (Module mod : displayed) {
            slugs.add(mod.getModuleType().getSlug());
        }
        UiFactory.setClassEnabled(this.grid, "compact", this.compactMode);
        UiFactory.applyIconGlyph(this.compactIcon, this.compactMode ? '\uF00A' : '\uF84C');
        this.grid.setItems(slugs);
        this.noModsView.setShown(slugs.isEmpty() && this.searchQuery.isEmpty() && this.openMod == null);
    }

    private void refreshCards() {
        // Iterates a copy, so cards registered or disposed during an update do not disturb the
        // loop.
        for (ModCard card : new ArrayList<>(this.openCards)) {
            updateCardState(card);
        }
    }

    /**
     * A type with no state entry is shown as disabled and not favorite.
     */
    private void updateCardState(ModCard card) {
        ModuleType type = card.getMod().getModuleType();
        ModState state = this.modStates.get(type);
        card.updateState(state != null && state.isEnabled(), state != null && state.isFavorite(),
                         this.blockedMods.contains(type));
    }

    /**
     * Builds a new set each call, so the sets from two maps can be compared with equals.
     */
    private Set<ModuleType> favoriteMods(Map<ModuleType, ModState> source) {
        Set<ModuleType> favorites = new HashSet<>();
        for (ModState state : source.values()) {
            if (state.isFavorite()) {
                favorites.add(state.getType());
            }
        }
        return favorites;
    }

    /**
     * True when the slug's mod reports isNew; an unknown slug makes findModBySlug throw.
     */
    private boolean isModHidden(String slug) {
        Module mod = findModBySlug(slug);
        return mod != null && mod.isNew();
    }

    /**
     * Linear scan of the current mods by slug; an unknown slug throws IllegalArgumentException
     * instead of returning null.
     */
    private Module findModBySlug(String slug) {
        for (Module mod : this.mods) {
            if (mod.getModuleType().getSlug().equals(slug)) {
                return mod;
            }
        }
        throw new IllegalArgumentException("Unknown mod " + slug);
    }

    /**
     * Settings-tab results go to the window. A mod result clears the field and resets searchQuery
     * and the clear button at once, not waiting for the debounced empty query, then opens the mod;
     * a result with no loaded mod of that type does nothing.
     */
    private void onSearchChunkClicked(UniqueNames.ModMenuChunk chunk) {
        if (chunk.getKind() == UniqueNames.ModMenuEntryKind.SETTINGS_TAB) {
            this.window.showMod(chunk.getModule());
            return;
        }
        for (Module mod : this.mods) {
            if (mod.getModuleType() == chunk.getModule()) {
                this.searchField.setContent(UiFactory.toText(""));
                this.searchQuery = "";
                this.searchClearButton.setShown(false);
                selectMod(mod);
                return;
            }
        }
    }

    void selectMod(@Nullable Module mod) {
        // Queued through the structure scheduler; the view changes happen later in doSelectMod.
        UiFactory.scheduleStructureChange((SceneNode) this, () -> doSelectMod(mod));
    }

    /**
     * Any custom menu is cleared first. Null returns to the grid with empty controls; otherwise
     * the input tree is reset when a scene exists and the mod's details are shown.
     */
    private void doSelectMod(@Nullable Module mod) {
        clearCustomMenu();
        this.openMod = mod;
        if (mod == null) {
            this.previewPane.setChunks(Collections.emptyList(), false, false);
            showEmptyState();
            return;
        }
        RenderScene scene = getScene();
        if (scene != null) {
            scene.getInputTree().reset();
        }
        showSelectedMod();
    }

    /**
     * Rebuilds description, action buttons and control chunks for openMod; also used after a
     * preference change or a closed custom menu. Does nothing when no mod is open.
     */
    private void showSelectedMod() {
        Module mod = this.openMod;
        if (mod == null) {
            return;
        }
        this.descriptionLabel.setContent(UiFactory.toText(mod.getDescription()));
        buildModButtons(mod);
        boolean preview = isPreviewEnabled();
        this.previewPane.setChunks(
                UniqueNames.buildChunks(mod.getModuleType(), UniqueNames.ModMenuEntryKind.MOD, mod.getForms()),
                preview, false);
        showModView(preview);
    }

    /**
     * Buttons are rebuilt from scratch: one per custom menu, then, for a mod that renders, a
     * reload button and a preview toggle, and a reset-settings button last in every case.
     */
    private void buildModButtons(Module mod) {
        this.selectedButtons.clearChildren();
        for (CustomMenu menu : mod.getCustomMenus()) {
            Button button = new Button(UiFactory.toText(TextUtils.translate(menu.getName())),
                                                   Button.ButtonVariant.PRIMARY);
            button.setAction(() -> openCustomMenu(menu));
            this.selectedButtons.addChild(button);
        }
        if (mod.shouldRender()) {
            Button reset = UiFactory.createIconButton('\uF047', Button.ButtonVariant.SECONDARY,
                                                                Button.ButtonSize.DEFAULT);
            reset.getStyleSet().addName("hud-reset");
            reset.setAction(() -> this.modStore.reloadModules(Collections.singletonList(mod.getModuleType()))
                                          .exceptionally(this::logError));
            this.selectedButtons.addChild(reset);
            Button preview = new Button(FlowTranslator.translateComponent("mods.toggleModPreviewText"),
                                                    isPreviewEnabled() ? Button.ButtonVariant.PRIMARY : Button.ButtonVariant.SECONDARY);
            // Saves the inverse of the stored preference, not of isPreviewEnabled; the preferences
            // stream then rebuilds the detail view when the effective preview changes.
            preview.setAction(() -> {
                ModSettings2 update = new ModSettings2(false, false, null, null, false, null);
                update.setCompact(null);
                update.setFavorites(null);
                update.setModPreview(!this.previewEnabled);
                this.preferences.savePreferences(update, null).exceptionally(this::logError);
            });
            this.selectedButtons.addChild(preview);
        }
        Button resetSettings = new Button(FlowTranslator.translateComponent("mods.resetSettings"),
                                                      Button.ButtonVariant.SECONDARY);
        resetSettings.setAction(() -> this.modStore.resetModule(mod.getModuleType()).exceptionally(this::logError));
        this.selectedButtons.addChild(resetSettings);
    }

    /**
     * Queued like selectMod. Only AUTO_TEXT, CHAT_TABS and CROSSHAIR have editors; any other value
     * clears the current menu and shows nothing. The editor replaces the filter bar and control
     * area until closed.
     */
    private void openCustomMenu(CustomMenu menu) {
        UiFactory.scheduleStructureChange((SceneNode) this, () -> {
            clearCustomMenu();
            Box view;
            switch (menu) {
                case AUTO_TEXT:
                    view = new AutoTextEditor(true);
                    break;
                case CHAT_TABS:
                    view = new ChatTabOptions(true);
                    break;
                case CROSSHAIR:
                    view = new CrosshairOptions(false, true);
                    break;
                default:
                    return;
            }
            view.getStyleSet().addName("custom-menu");
            this.customMenuView = view;
            this.selectedFilterBar.setShown(false);
            this.controlContainer.setShown(false);
            this.customMenuHost.addChild(view);
            this.customMenuHost.setShown(true);
        });
    }

    /**
     * Queued; after the menu is removed, the open mod's controls are rebuilt, since opening the
     * menu hid them.
     */
    private void closeCustomMenu() {
        UiFactory.scheduleStructureChange((SceneNode) this, () -> {
            clearCustomMenu();
            if (this.openMod != null) {
                showSelectedMod();
            }
        });
    }

    /**
     * No-op when no menu is open. The menu saves its state before it is removed from the host and
     * forgotten.
     */
    private void clearCustomMenu() {
        if (this.customMenuView == null) {
            return;
        }
        disposeCustomMenu();
        this.customMenuHost.clearChildren();
        this.customMenuHost.setShown(false);
        this.customMenuView = null;
    }

    /**
     * Only the crosshair editor has state to save; other menus are dropped without a call.
     */
    private void disposeCustomMenu() {
        if (this.customMenuView instanceof CrosshairOptions) {
            ((CrosshairOptions) this.customMenuView).saveSelection();
        }
    }

    /**
     * Restores the grid view; unlike refreshGrid, the empty message here depends only on whether
     * the grid has items.
     */
    private void showEmptyState() {
        this.filterButton.setShown(true);
        this.selectedFilterBar.setShown(false);
        this.backButton.setShown(false);
        this.modList.getStyleSet().removeName("hidden");
        this.controlContainer.setShown(false);
        this.noModsView.setShown(this.grid.getItems().isEmpty());
    }

    /**
     * Shows the detail area for either an open mod or search results; the filter button gives way
     * to the back button and selection bar only when a mod is open. The old preview panel is
     * always removed, and a new one is created only when withPreview is true and a mod is open.
     */
    private void showModView(boolean withPreview) {
        boolean modOpen = this.openMod != null;
        this.filterButton.setShown(!modOpen);
        this.selectedFilterBar.setShown(modOpen);
        this.backButton.setShown(modOpen);
        this.modList.getStyleSet().addName("hidden");
        this.noModsView.setShown(false);
        if (this.previewView != null) {
            this.controlContainer.removeChild(this.previewView);
        }
        // If previewPane is not currently a child of controlContainer, the container is emptied
        // and the pane added back.
        if (this.previewPane.getParent().orElse(null) != this.controlContainer) {
            this.controlContainer.clearChildren();
            this.controlContainer.addChild(this.previewPane);
        }
        this.controlContainer.setShown(true);
        UiFactory.setClassEnabled(this.controlContainer, "no-preview", !withPreview);
        this.previewView = null;
        if (withPreview && this.openMod != null) {
            this.previewView = new ModPreviewPanel(this.openMod.getModuleType(), this.previewSetting);
            this.controlContainer.addChild(this.previewView);
        }
    }

    /**
     * Null values default to compact off and preview on: compact needs an explicit TRUE, and
     * preview is off only for an explicit FALSE.
     */
    private void applyPreferences(ModSettings2 prefs) {
        this.compactMode = Boolean.TRUE.equals(prefs.getCompact());
        this.previewEnabled = !Boolean.FALSE.equals(prefs.getModPreview());
        this.previewSetting = prefs.getModPreviewImage();
    }

    /**
     * Effective preview: the preference is on, a mod is open, and that mod renders.
     */
    private boolean isPreviewEnabled() {
        return this.previewEnabled && this.openMod != null && this.openMod.shouldRender();
    }

    /**
     * Forms for a type, found among mods first and then settings tabs; an unmatched type yields an
     * empty list.
     */
    private List<ConfigOption3> getModEntries(ModuleType type) {
        for (Module mod : this.mods) {
            if (mod.getModuleType() == type) {
                return mod.getForms();
            }
        }
        for (SidebarTab tab : this.settingsTabs) {
            if (tab.getSlug() == type) {
                return tab.getForms();
            }
        }
        return Collections.emptyList();
    }

    /**
     * Reports the failure, and the generic null return lets this serve as the exceptionally
     * handler for futures of any result type.
     */
    private <T> T logError(Throwable throwable) {
        UiFactory.handleActionFailure(throwable);
        return null;
    }

    /**
     * Carries a query, the searchGeneration read when it was searched, and its chunks from the
     * computation thread to applySearchResult.
     */
    static final class SearchResult {

        private final String query;

        private final int snapshots;

        private final List<UniqueNames.ModMenuChunk> chunks;

        public SearchResult(String query, int snapshots, List<UniqueNames.ModMenuChunk> chunks) {
            this.query = query;
            this.snapshots = snapshots;
            this.chunks = chunks;
        }

        public String getQuery() {
            return this.query;
        }

        public int getSnapshots() {
            return this.snapshots;
        }

        public List<UniqueNames.ModMenuChunk> getChunks() {
            return this.chunks;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof SearchResult)) {
                return false;
            }
            SearchResult other = (SearchResult) o;
            if (getSnapshots() != other.getSnapshots()) {
                return false;
            }
            Object lombok$query = getQuery();
            Object other$query = other.getQuery();
            if (lombok$query == null ? other$query != null : !lombok$query.equals(other$query)) {
                return false;
            }
            Object lombok$chunks = getChunks();
            Object other$chunks = other.getChunks();
            return lombok$chunks == null ? other$chunks == null : lombok$chunks.equals(other$chunks);
        }

        @Override
        public int hashCode() {
            int PRIME = 59;
            int result = (1 * 59) + getSnapshots();
            Object lombok$query = getQuery();
            int result2 = (result * 59) + (lombok$query == null ? 43 : lombok$query.hashCode());
            Object lombok$chunks = getChunks();
            return (result2 * 59) + (lombok$chunks == null ? 43 : lombok$chunks.hashCode());
        }

        @Override
        public String toString() {
            return "ModsTabView.SearchResult(query=" + getQuery() + ", snapshots=" + getSnapshots() + ", chunks=" +
                   getChunks() + ")";
        }
    }
}
