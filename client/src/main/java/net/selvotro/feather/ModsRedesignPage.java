/*
 * Drives a Mods Menu page that loads its layout from a view file, wires its controls, and switches
 * between a filtered mod grid, a detail panel, search results and a profiles view. Mod data flows
 * from ModuleManager into refreshModList, which filters models through WishModsHelper.isModAllowed
 * and hands their slugs to the grid; the grid builds ModCards through createModCard, and card
 * state is refreshed from the service's module states. The fields selectedMod, selectedTab,
 * profilesShown and searchQuery are shared view state that decides what is shown. The select
 * methods set that state inside deferred structure changes before calling showDetail or showHome.
 * Stream subscriptions are set up in the register callback and tracked against its disposable,
 * each reporting errors through logStreamError.
 */
package net.selvotro.feather;

import com.google.gson.JsonPrimitive;

import gg.telvavio.profiling.agent.api.profiling.ProfileClass;

import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.selvotro.feather.Button.ButtonSize;
import net.selvotro.feather.Button.ButtonVariant;
import net.selvotro.feather.ConfigOption3.OptionType;
import net.selvotro.feather.Module.Category;
import net.selvotro.feather.ModCard.ModCardActions;
import net.selvotro.feather.ModVisibilityUtil.ModState;
import net.selvotro.feather.ModVisibilityUtil.ModProfiles;
import net.selvotro.feather.ProfileDialog.DialogMode;
import net.selvotro.feather.ProfileIcons.ProfileIcon;
import net.selvotro.feather.SidebarSettings2.SidebarTab;
import net.selvotro.feather.UniqueNames.ModMenuChunk;
import net.selvotro.feather.UniqueNames.ModMenuEntryKind;
import net.selvotro.feather.UniqueNames.ModMenuSearchable;
import net.minecraft.class_310;
import net.minecraft.class_437;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

import wish.client.mods.WishModsHelper;

/**
 * The redesigned Mods Menu page: a sidebar with categories, settings tabs, profiles and tools, a
 * virtualized mod grid, and a detail panel that shows the controls of the selected entry.
 */
@ProfileClass
public final class ModsRedesignPage extends RoutedPanel implements Toggleable {
    /**
     * Used only by logStreamError, which every stream subscription in the constructor uses as its
     * error handler.
     */
    public static final Logger LOGGER = LoggerFactory2.createAllLevelLogger("ModsRedesignPage");
    public static final String LOGO_PATH = "/asset/logo.svg";
    /**
     * Passed to modGrid.attach together with the list scroll view.
     */
    public static final int GRID_SPAN = 24;

    /** A tool shown in the sidebar's "Tools" section. */
    static final class ToolEntry {
        final ToolKey toolKey;
        final String labelKey;
        final char glyph;
        /**
         * Run when the nav row created for this entry by buildToolsSection is activated.
         */
        final Runnable action;

        ToolEntry(ToolKey toolKey, String labelKey, char glyph, Runnable action) {
            this.toolKey = toolKey;
            this.labelKey = labelKey;
            this.glyph = glyph;
            this.action = action;
        }
    }

    /** Identifies a tool entry in the sidebar. */
    enum ToolKey {
        HUD_EDITOR,
        WAYPOINTS,
        CHAT_TABS,
        AUTO_TEXT,
        CROSSHAIR
    }

    /** A profile nav control keyed by profile name. */
    static final class ProfileKey {
        private final String name;

        ProfileKey(String name) {
            this.name = name;
        }

        @Override
        public boolean equals(Object o) {
            // Equality and hashing both use only the name, so two keys built for the same profile
            // name compare equal when nav entries are matched by key.
            return o instanceof ProfileKey k && k.name.equals(name);
        }

        @Override
        public int hashCode() {
            return name.hashCode();
        }
    }

    /**
     * One record per sidebar row built by addNavItem: the key identifies the row (a ToolKey, a
     * ProfileKey or another key passed in), root is the row node and count is its count label.
     */
    static final class NavEntry {
        final Object key;
        final Box root;
        final TextElement count;

        NavEntry(Object key, Box root, TextElement count) {
            this.key = key;
            this.root = root;
            this.count = count;
        }
    }

    /**
     * Both services are fetched from ServiceLocator once, in the constructor, and used for the
     * page's whole life.
     */
    public final ModuleManager modService;
    public final PreferencesDataService configService;

    public final ScrollView sidebarScroll;
    public final ScrollView modListScroll;
    public final ReorderPanel<String> modGrid;
    public final Box noModsPanel;

    public final Box categoriesPanel;
    public final TextInput searchField;
    public final Box searchClearButton;
    public final Button filterButton;
    public final Button layoutButton;
    public final TextElement layoutIcon;
    public final Box filterWrapper;

    public final Box detailPanel;
    public final TextElement detailName;
    public final Box detailButtons;

    public final Box controlHost;
    public final Box customMenuHost;
    public final ControlListView modList;

    /**
     * Appended by addNavItem in the order rows are created, so it mirrors the sidebar's row order.
     */
    public final List<NavEntry> navEntries = new ArrayList<>();
    /**
     * Holds only cards that are currently registered: createModCard adds a card on registration
     * and its disposable removes it, so refreshCardStates touches only those.
     */
    public final List<ModCard> modCards = new ArrayList<>();
    /**
     * ALL lets every mod through matchesFilter; setFilter is the only method here that changes it.
     */
    public ModFilter filter = ModFilter.ALL;
    /**
     * Null means "All Categories"; buildCategoryButtons paints the first button as primary in that
     * case.
     */
    public @Nullable Category selectedCategory;
    public boolean compactMode;
    /**
     * Mirrors the search field's text; a value that is blank after trimming counts as no search in
     * updateSearchResults, refreshModList and the profile rows.
     */
    public String searchQuery = "";
    public @Nullable Module selectedMod;
    public @Nullable SidebarTab selectedTab;
    /**
     * Each of selectMod, selectSettingsTab and selectProfiles sets this, selectedMod and
     * selectedTab together, so at most one of the three views is active at a time.
     */
    public boolean profilesShown;
    /**
     * Created once, on the first selectProfiles, and added to controlHost; later views just show
     * or hide it.
     */
    public @Nullable ModProfilesScreen profileControls;
    /**
     * Non-null only while a custom menu built by openCustomMenu is in customMenuHost; back
     * handling checks it first.
     */
    public @Nullable Box openMenu;
    /**
     * Lazily created by getProfileIconCache from the profiles directory.
     */
    public @Nullable ProfileIcons profileIconCache;
    /**
     * Settings tabs shown in the sidebar, replaced whenever the tab stream emits.
     */
    public List<SidebarTab> settingsTabs;
    /**
     * Repaints the category buttons to match {@link #selectedCategory}; set by {@link #buildCategoryButtons()}.
     */
    public Runnable syncCategories = () -> {
    };

    /**
     * The compact flag is read from stored preferences before the view is built, so the first
     * updateCompactLayout call already shows the saved layout.
     */
    public ModsRedesignPage() {
        super("Mods Redesign");
        this.modService = ServiceLocator.getInstance(ModuleManager.class);
        this.configService = ServiceLocator.getInstance(PreferencesDataService.class);
        this.compactMode = this.configService.createPreferences().isModMenuRedesignCompact();

        // Loads the page layout into this panel; every later getNode call looks up a node of that
        // view by its id and type.
        UiRoot r = UiFactory.loadModMenuViewInto("mods-redesign", this);
        this.sidebarScroll = r.getNode("sidebarScroll", ScrollView.class);
        this.modListScroll = r.getNode("list", ScrollView.class);
        this.noModsPanel = r.getNode("noMods", Box.class);
        this.categoriesPanel = r.getNode("categories", Box.class);
        this.searchField = r.getNode("search", TextInput.class);
        this.searchClearButton = r.getNode("searchClear", Box.class);

        ImageElement logo = UiFactory.createImage(LOGO_PATH, "window-logo-image");
        LogoRecolorer.applyToImage(logo);
        r.getNode("logo", Box.class).addChild(logo);
        r.getNode("branding", TextElement.class).setContent(UiFactory.toText("Wish Client"));
        Button close = r.getNode("close", Button.class);
        close.getLabel().setShown(true);
        close.setIcon(UiFactory.createIcon('\uf060', "button-glyph"));
        // Opening a null screen leaves this page entirely rather than stepping back within it.
        close.setAction(() -> MinecraftHelper.openScreen((class_437) null));

        // The grid builds each slot from a slug through createModCard.
        modGrid = new ReorderPanel<>(this::createModCard);
        modGrid.getStyleSet().addName("mod-grid");
        modGrid.getStyleSet().addName("redesign-grid");
        // Dragging is refused for every slug, so the reorder grid acts as a fixed list.
        modGrid.setCanDrag(slug -> false);
        modListScroll.getScrollContent().addChild(modGrid);
        modGrid.attach(modListScroll, GRID_SPAN);
        // When the grid reuses a view for another slug, the card is pointed at the new mod and its
        // state refreshed; the rebinder returns false if the view is not a ModCard or the slug no
        // longer matches any model.
        modGrid.setRebinder((view, slug) -> {
            Module mod = findMod(slug);

            if (!(view instanceof ModCard card) || mod == null) {
                return false;
            }

            card.setMod(mod);
            updateCardState(card);
            return true;
        });

        this.filterButton = r.getNode("filter", Button.class);
        this.filterButton.getLabel().setShown(true);
        this.filterButton.getStyleSet().addName("icon-only");
        this.filterButton.setIcon(UiFactory.createIcon('\uf1de', "button-glyph"));
        this.filterButton.setAction(this::openFilterPopover);

        this.layoutButton = r.getNode("layout", Button.class);
        this.layoutButton.getLabel().setShown(true);
        this.layoutButton.getStyleSet().addName("icon-only");
        this.layoutIcon = UiFactory.createIcon('\uf84c', "button-glyph");
        this.layoutButton.setIcon(layoutIcon);
        // Toggles compact mode and updates the grid locally first, then persists the flag on the
        // CORE module under "modMenuRedesignCompact"; a failed save goes to handleModError and
        // leaves the local toggle as it is.
        this.layoutButton.setAction(() -> {
            this.compactMode = !this.compactMode;
            updateCompactLayout();
            refreshModList();
            this.modService.updateModule(ModuleType.CORE, Collections.singletonMap("modMenuRedesignCompact", new JsonPrimitive(this.compactMode))).exceptionally(this::handleModError);
        });
        this.filterWrapper = r.getNode("filterWrapper", Box.class);

        this.detailPanel = r.getNode("detail", Box.class);
        this.detailName = r.getNode("detailName", TextElement.class);
        this.detailButtons = r.getNode("detailButtons", Box.class);
        this.detailPanel.setShown(false);

        this.controlHost = r.getNode("controlHost", Box.class);
        this.customMenuHost = r.getNode("customMenuHost", Box.class);
        this.customMenuHost.setShown(false);
        // The control list looks up options through getModSettings and routes chunk clicks to
        // onChunkClicked.
        this.modList = new ControlListView(this.modService, this::getModSettings, this::onChunkClicked);
        this.controlHost.addChild(modList);

        UiFactory.applyIconGlyph(r.getNode("backIcon", TextElement.class), '\uf104');
        // An open custom menu is closed first; only when none is open does the back block return
        // to the home grid.
        UiFactory.bindAction(r.getNode("backBlock", Box.class), () -> {
            if (this.openMenu != null) {
                closeCustomMenu();
            } else {
                selectMod(null);
            }
        });
        buildFooter(r);
        // settingsTabs is assigned before the first refreshSidebar, so sidebar code that reads it,
        // such as getTabCountLabel, sees the initial list.
        this.settingsTabs = this.modService.getTabs();
        refreshSidebar();

        // Also installs syncCategories, replacing the empty default.
        buildCategoryButtons();

        updateCompactLayout();

        UiFactory.applyIconGlyph(r.getNode("searchClearIcon", TextElement.class), '\uf060');
        this.searchClearButton.setShown(false);
        // Only the field is cleared here; searchQuery and the clear button follow through the
        // search subscription set up below.
        UiFactory.bindAction(this.searchClearButton, () -> this.searchField.setContent(UiFactory.toText("")));

        // Work in this callback runs when the panel registers; every subscription is tracked
        // against d so it is disposed with that registration.
        register(d -> {
            refreshModList();
            // skip(1) drops the first emission, the Optional text is turned into a plain string,
            // and distinctUntilChanged ignores repeats, so only real edits reach
            // updateSearchResults.
            Disposables.track(this.searchField.observe(TextElement.TEXT)
                    .skip(1)
                    .map(c -> c.map(Object::toString).orElse(""))
                    .distinctUntilChanged()
                    .observeOn(UiFactory.getStructureScheduler(this))
                    .subscribe(query -> {
                        this.searchQuery = query;
                        this.searchClearButton.setShown(!query.isEmpty());
                        updateSearchResults();
                    }, this::logStreamError), d);

            // A new model list rebuilds the grid on the structure scheduler.
            Disposables.track(this.modService.observeModels()
                    .observeOn(UiFactory.getStructureScheduler(this))
                    .subscribe(models -> refreshModList(), this::logStreamError), d);
            // State changes only repaint existing cards, so they run on the property scheduler
            // instead of forcing a structural rebuild.
            Disposables.track(this.modService.observeModuleStates()
                    .observeOn(UiFactory.getPropertyScheduler(this))
                    .subscribe(states -> refreshCardStates(), this::logStreamError), d);

            // The sidebar is rebuilt only when the set of enabled tool modules changes: enabling
            // WAYPOINTS turns {} into {WAYPOINTS} and triggers a rebuild, while toggling a module
            // outside TOOL_MODULES maps to an equal EnumSet and is dropped; skip(1) skips the
            // first set, as the constructor already built the sidebar.
            Disposables.track(this.modService.observeModuleStates()
                    .map(states -> getEnabledModules())
                    .distinctUntilChanged()
                    .skip(1)
                    .observeOn(UiFactory.getStructureScheduler(this))
                    .subscribe(enabled -> refreshSidebar(), this::logStreamError), d);

            // skip(1) drops the first emission, as settingsTabs was already filled in the
            // constructor; later lists replace it before the sidebar is rebuilt.
            Disposables.track(this.modService.observeTabs().skip(1)
                    .observeOn(UiFactory.getStructureScheduler(this))
                    .subscribe(tabs -> {
                        this.settingsTabs = tabs;
                        refreshSidebar();
                    }, this::logStreamError), d);

            // A profile change rebuilds the sidebar, the profile action buttons when the profiles
            // view is open, and the mod grid, since all three read the current profile.
            Disposables.track(this.modService.observeProfile().skip(1)
                    .observeOn(UiFactory.getStructureScheduler(this))
                    .subscribe(profile -> {
                        refreshSidebar();
                        if (this.profilesShown) {
                            buildProfileControls();
                        }
                        refreshModList();
                    }, this::logStreamError), d);
        });
    }

    /**
     * Wires the footer's import block to the same dialog as the profiles view's import button, and
     * sets up the icon-only themes button with its own style sheet.
     */
    public void buildFooter(UiRoot r) {
        UiFactory.applyIconGlyph(r.getNode("importIcon", TextElement.class), '\uf56f');
        r.getNode("importLabel", TextElement.class)
                .setContent(FlowTranslator.translateComponent("modProfile.import.title"));
        UiFactory.bindAction(r.getNode("importBlock", Box.class), this::openImportDialog);

        Button themes = r.getNode("themes", Button.class);
        themes.getLabel().setShown(false);
        themes.getStyleSet().addName("icon-only");
        UiLoader.loadSheet("wish:ui/themes/entry.css").apply(themes);

        themes.setAction(() -> ServiceLocator.getInstance(WishScreenRouter.class).open(WishUiDestination.THEMES));
    }

    /**
     * Populates the sidebar through {@link WishModsHelper}, then adds the profiles section.
     */
    public void refreshSidebar() {
        // The profiles section is added after the helper's content, so it appears after everything
        // the helper puts in the sidebar.
        WishModsHelper.populateSidebar(this);
        buildProfilesSection();
    }

    /**
     * Builds the "Tools" section from enabled modules while in a world; each entry is keyed by its {@link ToolKey}.
     */
    public void buildToolsSection() {
        // Outside a world the Tools section is not built at all.
        if (!isInWorld()) {
            return;
        }

        List<ToolEntry> tools = new ArrayList<>();
        // The HUD editor entry is added unconditionally, so when in a world the section always has
        // at least one row; the other four follow in this order, each only if its module is
        // enabled.
        tools.add(new ToolEntry(ToolKey.HUD_EDITOR, "modsRedesign.tool.hudEditor", '\uf009', HudEditorScreen::openHudEditor));

        addToolIfEnabled(tools, ToolKey.WAYPOINTS, ModuleType.WAYPOINTS, "modsRedesign.tool.waypoints", '\uf03a', () -> openDestination(WishUiDestination.WAYPOINTS, false));
        addToolIfEnabled(tools, ToolKey.CHAT_TABS, ModuleType.CUSTOM_CHAT, "modsRedesign.tool.chatTabs", '\uf27a', () -> openDestination(WishUiDestination.CHAT_TABS, null));
        addToolIfEnabled(tools, ToolKey.AUTO_TEXT, ModuleType.AUTO_TEXT, "modsRedesign.tool.autoText", '\uf08d', () -> openDestination(WishUiDestination.AUTOTEXT, null));
        addToolIfEnabled(tools, ToolKey.CROSSHAIR, ModuleType.CROSSHAIR, "modsRedesign.tool.crosshair", '\uf84c', () -> openDestination(WishUiDestination.CROSSHAIR, false));

        Box section = addPlainSection(FlowTranslator.translate("modsRedesign.tools"));

        for (ToolEntry tool : tools) {
            addNavItem(section, tool.toolKey, FlowTranslator.translate(tool.labelKey), tool.glyph, null, tool.action);
        }
    }

    /**
     * A tool is skipped both when the registry has no module for the type and when that module's
     * config is disabled.
     */
    public static void addToolIfEnabled(List<ToolEntry> tools, ToolKey toolKey, ModuleType moduleType, String labelKey, char glyph, Runnable action) {
        ModBase<?> module = ServiceLocator.getInstance(ModuleRegistry2.class).get(moduleType);
        if (module != null && module.getConfig().isEnabled()) {
            tools.add(new ToolEntry(toolKey, labelKey, glyph, action));
        }
    }

    /**
     * True when the client instance returned by class_310.method_1551 has a non-null field_1687.
     */
    public static boolean isInWorld() {
        return class_310.method_1551().field_1687 != null;
    }

    /**
     * Modules whose enabled state decides which tools the sidebar shows.
     */
    public static final Set<ModuleType> TOOL_MODULES =
            Collections.unmodifiableSet(EnumSet.of(ModuleType.WAYPOINTS, ModuleType.CUSTOM_CHAT, ModuleType.AUTO_TEXT, ModuleType.CROSSHAIR));

    /**
     * Returns a fresh EnumSet of the tool modules that exist and are enabled; equal contents
     * compare equal, which the distinctUntilChanged in the constructor relies on.
     */
    public Set<ModuleType> getEnabledModules() {
        Set<ModuleType> enabled = EnumSet.noneOf(ModuleType.class);

        for (ModuleType toolType : TOOL_MODULES) {
            ModBase<?> module = ServiceLocator.getInstance(ModuleRegistry2.class).get(toolType);
            if (module != null && module.getConfig().isEnabled()) {
                enabled.add(toolType);
            }
        }

        return enabled;
    }

    /**
     * Opens a router destination with an argument of the type it declares.
     */
    public static <A> void openDestination(WishUiDestination<A> type, @Nullable A argument) {
        ServiceLocator.getInstance(WishScreenRouter.class).open(type, argument);
    }

    /**
     * Adds the profiles section: one row per profile with a rename action, plus a create button.
     */
    public void buildProfilesSection() {
        // Rows follow the order of profiles.getNames(); each row gets an edit button in its action
        // host, and the create button is appended last.
        ModProfiles profiles = this.modService.getProfile();
        Box section = addSection(FlowTranslator.translate("modProfile.title"), this::selectProfiles);

        for (String name : profiles.getNames()) {
            ProfileIcon icon = getProfileIconCache().getIcon(name);
            // With profile "A" current and the home grid showing, clicking "A" does nothing; with
            // a mod, tab, profiles view or search open, clicking "A" only returns home; clicking
            // "B" returns home and starts activating "B". The activation is requested at once,
            // while the return home is deferred.
            Box actionHost = addNavItem(section, new ProfileKey(name), name, icon.getGlyph(), icon.getImage(), () -> {
                boolean current = name.equals(this.modService.getProfile().getCurrent());
                boolean inView = this.selectedMod != null
                        || this.selectedTab != null
                        || this.profilesShown
                        || !this.searchQuery.trim().isEmpty();
                if (current && !inView) {
                    return;
                }
                // Selecting the already-active profile only leaves a search or detail view; it is
                // not activated again.
                selectMod(null);
                if (!current) {
                    this.modService.activateProfile(name).exceptionally(this::handleProfileError);
                }
            });

            Button edit = UiFactory.createIconButton('\uf303', ButtonVariant.SECONDARY, ButtonSize.SMALL);
            edit.getStyleSet().addName("redesign-nav-action");
            // Rename passes the profile name both as the original and as the starting draft text.
            edit.setAction(() -> openProfileDialog(DialogMode.RENAME, name, name));
            actionHost.addChild(edit);
        }

        Button create = new Button(FlowTranslator.translateComponent("modProfile.createProfile"), ButtonVariant.SECONDARY);
        create.getStyleSet().addName("redesign-nav-create");
        create.setIcon(UiFactory.createIcon('+', "button-glyph"));
        // Create passes no original name and an empty draft.
        create.setAction(() -> openProfileDialog(DialogMode.CREATE, null, ""));
        section.addChild(create);
    }

    /**
     * Built on first use and then reused by every later profile row and dialog.
     */
    public ProfileIcons getProfileIconCache() {
        if (this.profileIconCache == null) {
            this.profileIconCache = new ProfileIcons(this.modService.getProfilesDirectory());
        }
        return this.profileIconCache;
    }

    /**
     * Nothing opens when the page has no screen stack; the dialog receives the current profile
     * names and, on its callback, schedules a sidebar rebuild as a structure change.
     */
    public void openProfileDialog(DialogMode mode, @Nullable String original, String draft) {
        ScreenStack source = getSource();
        if (source != null) {
            source.pushModal(new ProfileDialog(
                    this.modService,
                    getProfileIconCache(),
                    mode,
                    original,
                    draft,
                    this.modService.getProfile().getNames(),
                    () -> UiFactory.scheduleStructureChange(this, this::refreshSidebar)));
        }
    }

    /**
     * No manage action, so the label is added directly with no header or button.
     */
    public Box addPlainSection(String title) {
        return addSectionWithHeader(title, null, null, false);
    }

    /**
     * The label and a primary "manage" button both run the same action.
     */
    public Box addSection(String title, @Nullable Runnable manage) {
        return addSectionWithHeader(title, manage, FlowTranslator.translateComponent("modsRedesign.manage"), true);
    }

    /**
     * When manage is null, actionText and labelOpens are ignored. Each section is appended to the
     * sidebar scroll content, so the order of these calls is the order on screen.
     */
    public Box addSectionWithHeader(
            String title, @Nullable Runnable manage, @Nullable TextSequence actionText, boolean labelOpens) {
        Box section = new Box(title + " Section");
        section.getStyleSet().addName("redesign-nav-section");

        TextElement label = new TextElement(UiFactory.toText(UiFactory.toUpper(title)));
        label.getStyleSet().addName("redesign-nav-label");
        if (manage == null) {
            section.addChild(label);
        } else {
            Box header = new Box(title + " Section Header");
            header.getStyleSet().addName("redesign-nav-section-header");
            header.addChild(label);
            if (labelOpens) {
                UiFactory.bindAction(label, manage);
            }

            Button manageButton = new Button(actionText, ButtonVariant.PRIMARY);
            manageButton.getStyleSet().addName("redesign-nav-section-action");
            manageButton.setAction(manage);
            header.addChild(manageButton);
            section.addChild(header);
        }

        this.sidebarScroll.getScrollContent().addChild(section);
        return section;
    }

    /**
     * Adds one navigation row to a section and returns the row's action host.
     */
    public Box addNavItem(Box section, Object key, String text, char glyph, @Nullable String imageUrl, Runnable action) {
        // Each row loads its own copy of the nav view. An image URL takes precedence over the
        // glyph, and images that ProfileIcons reports as emoji get a separate style class.
        UiRoot view = UiFactory.loadModMenuView("mods-redesign-nav");
        Box root = (Box) view.getRoot();
        view.getNode("label", TextElement.class).setContent(UiFactory.toText(text));
        TextElement count = view.getNode("count", TextElement.class);

        SceneNode icon = imageUrl != null
                ? UiFactory.createImage(imageUrl, ProfileIcons.isEmojiImage(imageUrl)
                ? "redesign-nav-emoji-image"
                : "redesign-nav-icon-image")
                : UiFactory.createIcon(glyph, "redesign-nav-icon");
        view.getNode("iconHost", Box.class).addChild(icon);
        UiFactory.bindAction(view.getNode("block", Box.class), action);

        // Registering the entry lets selection and count code find this row later by its key.
        this.navEntries.add(new NavEntry(key, root, count));

        section.addChild(root);
        // Callers add extra controls such as the profile edit button to this host.
        return view.getNode("actionHost", Box.class);
    }

    /**
     * Updates the sidebar selection through {@link WishModsHelper}.
     */
    public void refreshSidebarSelection() {
        WishModsHelper.updateSidebarSelection(this);
    }

    /**
     * Only ModuleType keys that match a settings tab get a count: a tab with 5 forms of which 2
     * are TITLE gives "3". Any other key, or a type with no tab, gives an empty string. The
     * identity check on the slug works because ModuleType is an enum.
     */
    public String getTabCountLabel(Object key, List<Module> models, Map<ModuleType, ModState> states) {
        if (key instanceof ModuleType) {
            for (SidebarTab tab : this.settingsTabs) {
                if (tab.getSlug() == (ModuleType) key) {
                    return String.valueOf(tab.getForms().stream().filter(f -> f.getType() != OptionType.TITLE).count());
                }
            }
        }
        return "";
    }

    /**
     * The popover is placed at the filter button's right edge and 4 units below its bottom. Counts
     * come from one snapshot of models and states: with 10 mods, 3 enabled and 1 favorite, the
     * rows read ALL 10, FAVORITES 1, ENABLED 3, DISABLED 7. The current filter's row is marked.
     */
    public void openFilterPopover() {
        ScreenStack source = getSource();
        if (source == null) {
            return;
        }

        Map<ModuleType, ModState> states = this.modService.getModuleStates();
        List<Module> models = this.modService.getModels();
        FilterPopover popover = new FilterPopover(
                FlowEventProcessor.getAbsoluteX(this.filterButton) + this.filterButton.getLayoutWidth(),
                FlowEventProcessor.getAbsoluteY(this.filterButton)
                        + this.filterButton.getLayoutHeight() + 4.0F);

        for (ModFilter mode : ModFilter.values()) {
            long count = models.stream().filter(m -> matchesFilter(mode, m, states)).count();
            popover.buildRow(mode.glyph, FlowTranslator.translate(mode.labelKey), String.valueOf(count), mode == this.filter, () -> setFilter(mode));
        }
        source.pushModal(popover);
    }

    /**
     * The filter is always stored first. In any detail view the page returns home, and showHome
     * rebuilds the grid with the new filter. On the home grid it refreshes only if the filter
     * actually changed.
     */
    public void setFilter(ModFilter mode) {
        boolean changed = this.filter != mode;
        this.filter = mode;
        boolean inDetail = this.selectedMod != null || this.selectedTab != null || this.profilesShown;
        if (inDetail) {
            selectMod(null);
        } else if (changed) {
            refreshSidebarSelection();
            refreshModList();
        }
    }

    /**
     * A mod with no state entry counts as neither enabled nor favorite, so it shows under DISABLED
     * and ALL only.
     */
    public boolean matchesFilter(ModFilter mode, Module mod, Map<ModuleType, ModState> states) {
        ModState state = states.get(mod.getModuleType());

        boolean enabled = state != null && state.isEnabled();
        boolean favorite = state != null && state.isFavorite();

        switch (mode) {
            case FAVORITES:
                return favorite;
            case ENABLED:
                return enabled;
            case DISABLED:
                return !enabled;
            case ALL:
            default:
                return true;
        }
    }

    /**
     * Builds one "All Categories" button plus one per {@link Category} and wires their selection.
     */
    public void buildCategoryButtons() {
        // Button 0 is "All Categories" and button i+1 belongs to groups.get(i); paint relies on
        // that offset to mark exactly one button primary.
        List<Button> buttons = new ArrayList<>();
        Button allCategories = new Button(FlowTranslator.translateComponent("mods.allCategoriesButtonText"));
        buttons.add(allCategories);
        this.categoriesPanel.addChild(allCategories);

        List<Category> groups = Arrays.asList(Category.values());

        for (Category group : groups) {
            Button button = new Button(UiFactory.toText(UniqueNames.categoryLabel(group)));
            buttons.add(button);
            this.categoriesPanel.addChild(button);
        }

        Runnable paint = () -> {
            buttons.get(0).setVariant(this.selectedCategory == null ? ButtonVariant.PRIMARY : ButtonVariant.SECONDARY);
            for (int i = 0; i < groups.size(); i++) {
                buttons.get(i + 1).setVariant(groups.get(i) == this.selectedCategory ? ButtonVariant.PRIMARY : ButtonVariant.SECONDARY);
            }
        };

        // Clicking the selection that is already active does nothing; only a real change repaints
        // and rebuilds the grid.
        allCategories.setAction(() -> {
            if (this.selectedCategory != null) {
                this.selectedCategory = null;
                paint.run();
                refreshModList();
            }
        });
        for (int i = 0; i < groups.size(); i++) {
            Category group = groups.get(i);
            buttons.get(i + 1).setAction(() -> {
                if (this.selectedCategory != group) {
                    this.selectedCategory = group;
                    paint.run();
                    refreshModList();
                }
            });
        }
        paint.run();
        // Stored so that a change to selectedCategory made elsewhere can repaint these buttons.
        this.syncCategories = paint;
    }

    /**
     * Applies the compact class to the mod grid and swaps the layout button's glyph.
     */
    public void updateCompactLayout() {
        // Called both from the layout button and once at construction.
        UiFactory.setClassEnabled(this.modGrid, "compact", this.compactMode);

        UiFactory.applyIconGlyph(this.layoutIcon, this.compactMode ? '\uf00a' : '\uf84c');
    }

    /**
     * Shows the search results for the query, or restores the previous view when the query is empty.
     */
    public void updateSearchResults() {
        // A blank query, including one made only of spaces, restores the selected mod, else the
        // selected tab, else home. If the profiles view is active, it is left as it is.
        if (this.searchQuery.trim().isEmpty()) {
            if (this.selectedMod != null) {
                selectMod(this.selectedMod);
            } else if (this.selectedTab != null) {
                selectSettingsTab(this.selectedTab);
            } else if (!this.profilesShown) {
                showHome();
            }
            return;
        }

        // Mods are added before settings tabs, and hidden module types are passed to the search so
        // it can take them into account.
        List<ModMenuSearchable> searchables = new ArrayList<>();
        for (Module mod : this.modService.getModels()) {
            searchables.add(ModMenuSearchable.fromMod(mod));
        }
        for (SidebarTab tab : this.settingsTabs) {
            searchables.add(ModMenuSearchable.fromSettingsTab(tab));
        }

        List<ModMenuChunk> results = UniqueNames.searchEntries(this.searchQuery, searchables, this.modService.getHiddenTypes());

        // Search results reuse the detail panel: any custom menu is closed, profile controls are
        // hidden, and the grid, empty notice and filter bar are hidden.
        hideCustomMenu();
        this.controlHost.setShown(true);
        if (this.profileControls != null) {
            this.profileControls.setShown(false);
        }
        this.modList.setChunks(results, false, true);
        this.modList.setShown(true);

        this.detailName.setContent(FlowTranslator.translateWithArgs("modList.searchResults", "query", this.searchQuery));

        // Search results have no detail action buttons.
        this.detailButtons.clearChildren();
        this.detailPanel.setShown(true);
        this.modListScroll.setShown(false);
        this.noModsPanel.setShown(false);
        this.filterWrapper.setShown(false);
    }

    /**
     * Rebuilds the grid from the mods that pass the current filters and updates the list's visibility.
     */
    public void refreshModList() {
        // Mods are kept only if WishModsHelper.isModAllowed accepts them for this page's current
        // filter, category and search state.
        this.modService.getModuleStates();
        List<Module> shown = new ArrayList<>();
        for (Module mod : this.modService.getModels()) {
            if (WishModsHelper.isModAllowed(this, mod)) {
                shown.add(mod);
            }
        }

        // One slug per shown mod; the grid binds its slots by slug.
        List<String> visual = new java.util.ArrayList<>(shown.size());
        for (Module m : shown) {
            visual.add(m.getModuleType().getSlug());
        }
        this.modGrid.setItems(visual);

        // The grid or the empty notice shows only on the home view; in any other view both stay
        // hidden even if mods remain.
        boolean inList = this.selectedMod == null && this.selectedTab == null && !this.profilesShown && this.searchQuery.trim().isEmpty();
        this.noModsPanel.setShown(inList && shown.isEmpty());
        this.modListScroll.setShown(inList && !shown.isEmpty());

        refreshSidebarSelection();
        refreshCardStates();
    }

    /**
     * Linear search by slug over the current models. Returns null when no model matches, which the
     * card factory and the rebinder both handle.
     */
    @Nullable
    public Module findMod(String slug) {
        for (Module m : this.modService.getModels()) {
            if (m.getModuleType().getSlug().equals(slug)) {
                return m;
            }
        }
        return null;
    }

    /**
     * A missing state entry shows the card as disabled and not favorite; hidden types are marked
     * on the card as well.
     */
    public void updateCardState(ModCard card) {
        ModuleType type = card.getMod().getModuleType();
        ModState state = this.modService.getModuleStates().get(type);
        boolean enabled = state != null && state.isEnabled();
        boolean favorite = state != null && state.isFavorite();

        card.updateState(enabled, favorite, this.modService.getHiddenTypes().contains(type));
    }

    /**
     * Creates the card for a mod slug. While attached, the card is tracked for state updates.
     */
    public SceneNode createModCard(String slug) {
        // A slug with no matching model yields a plain placeholder box instead of a card.
        Module mod = findMod(slug);
        if (mod == null) {
            return new Box("Missing " + slug);
        }

        // Card callbacks open the detail view or ask the service to change the enabled or favorite
        // state; failures go to handleModError.
        ModCard card = new ModCard(mod, new ModCardActions() {
            @Override
            public void onOpenDetails(Module selected) {
                selectMod(selected);
            }

            @Override
            public void onToggle(Module selected, boolean enabled) {
                modService.setEnabled(selected.getModuleType(), enabled).exceptionally(ModsRedesignPage.this::handleModError);
            }

            @Override
            public void onFavoriteChange(Module selected, boolean favorite) {
                modService.setFavorite(selected.getModuleType(), favorite).exceptionally(ModsRedesignPage.this::handleModError);
            }
        });
        updateCardState(card);
        // On each registration the card's state is refreshed and it is added to modCards; the
        // disposable removes it again when that registration ends.
        card.register(d -> {
            updateCardState(card);
            this.modCards.add(card);
            d.add(Disposable.fromAction(() -> this.modCards.remove(card)));
        });
        return card;
    }

    /**
     * One snapshot of states and hidden types is applied to every tracked card; the sidebar
     * selection is refreshed afterwards.
     */
    public void refreshCardStates() {
        Map<ModuleType, ModState> states = this.modService.getModuleStates();
        java.util.Set<ModuleType> blocked = this.modService.getHiddenTypes();
        for (ModCard card : this.modCards) {
            ModuleType type = card.getMod().getModuleType();
            ModState state = states.get(type);
            card.updateState(state != null && state.isEnabled(), state != null && state.isFavorite(), blocked.contains(type));
        }
        refreshSidebarSelection();
    }

    /**
     * Selects one mod's detail view, or returns home for {@code null}. The swap is deferred as a
     * structure change.
     */
    public void selectMod(@Nullable Module mod) {
        // The state change and the rebuild run together inside the deferred change, so the view
        // state and what is shown stay consistent.
        UiFactory.scheduleStructureChange(this, () -> {
            this.selectedMod = mod;
            this.selectedTab = null;
            this.profilesShown = false;
            if (mod == null) {
                showHome();
                return;
            }
            this.buildModButtons(mod);
            // The chunks are built from the mod's forms, tagged as a MOD entry.
            this.showDetail(mod.getName(), UniqueNames.buildChunks(mod.getModuleType(), ModMenuEntryKind.MOD, mod.getForms()));
        });
    }

    /**
     * Clears the search and opens the destination represented by a clicked chunk.
     */
    public void onChunkClicked(ModMenuChunk chunk) {
        // Both the field and searchQuery are cleared. The chunk's module is then matched by
        // identity against settings tabs or models; if nothing matches, no view is selected.
        this.searchField.setContent(UiFactory.toText(""));
        this.searchQuery = "";
        this.searchClearButton.setShown(false);

        if (chunk.getKind() == ModMenuEntryKind.SETTINGS_TAB) {
            for (SidebarTab tab : this.settingsTabs) {
                if (tab.getSlug() == chunk.getModule()) {
                    selectSettingsTab(tab);
                    return;
                }
            }
        } else {
            for (Module mod : this.modService.getModels()) {
                if (mod.getModuleType() == chunk.getModule()) {
                    selectMod(mod);
                    return;
                }
            }
        }
    }

    /**
     * Settings tabs have no detail action buttons, so the old buttons are cleared before the tab's
     * chunks are shown.
     */
    public void selectSettingsTab(SidebarTab tab) {
        UiFactory.scheduleStructureChange(this, () -> {
            this.selectedMod = null;
            this.selectedTab = tab;
            this.profilesShown = false;
            this.detailButtons.clearChildren();
            showDetail(tab.getName(), UniqueNames.buildChunks(
                    tab.getSlug(), ModMenuEntryKind.SETTINGS_TAB, tab.getForms()));
            refreshSidebarSelection();
        });
    }

    /**
     * A null chunk list tells showDetail to show the profile controls instead of the control list.
     */
    public void selectProfiles() {
        UiFactory.scheduleStructureChange(this, () -> {
            this.selectedMod = null;
            this.selectedTab = null;
            this.profilesShown = true;
            if (this.profileControls == null) {
                this.profileControls = new ModProfilesScreen(this.modService, this);
                this.controlHost.addChild(this.profileControls);
            }
            buildProfileControls();
            showDetail(FlowTranslator.translate("modProfile.title"), null);
            refreshSidebarSelection();
        });
    }

    /**
     * The share button appears only when the current profile name is non-empty; the import button
     * always appears. The share action exports the profile and shows a notice once the export
     * finishes.
     */
    public void buildProfileControls() {
        this.detailButtons.clearChildren();
        String activeProfile = this.modService.getProfile().getCurrent();

        if (!activeProfile.isEmpty()) {
            Button share = new Button(FlowTranslator.translateComponent("modProfile.control.share"), ButtonVariant.SECONDARY);
            share.setIcon(UiFactory.createIcon('\uf1e0', "button-glyph"));
            share.setAction(() -> this.modService.exportProfile(activeProfile)
                    .thenRun(() -> UiFactory.notifyInfo(UiFactory.translate("modProfile.profileCodeCopiedToClipboard", activeProfile)))
                    .exceptionally(this::handleProfileError));
            this.detailButtons.addChild(share);
        }

        Button importButton = new Button(FlowTranslator.translateComponent("modProfile.control.import"), ButtonVariant.SECONDARY);
        importButton.setIcon(UiFactory.createIcon('\uf30c', "button-glyph"));
        importButton.setAction(this::openImportDialog);
        this.detailButtons.addChild(importButton);
    }

    /**
     * A null chunks value means the profiles view: the control list is emptied and hidden and the
     * profile controls are shown. Otherwise the chunks are shown and the profile controls hidden.
     * The scene's input tree is reset before the new content appears.
     */
    public void showDetail(String title, @Nullable List<ModMenuChunk> chunks) {
        hideCustomMenu();
        this.controlHost.setShown(true);
        RenderScene scene = getScene();
        if (scene != null) {
            scene.getInputTree().reset();
        }
        this.detailName.setContent(UiFactory.toText(title));
        this.modList.setChunks(chunks != null ? chunks : Collections.emptyList(), false, false);
        this.modList.setShown(chunks != null);
        if (this.profileControls != null) {
            this.profileControls.setShown(chunks == null);
        }
        this.detailPanel.setShown(true);
        this.modListScroll.setShown(false);
        this.noModsPanel.setShown(false);
        this.filterWrapper.setShown(false);
    }

    /**
     * Clears any active search, closes a custom menu, empties the control list and hides the
     * detail panel. The final refreshModList then shows the grid or the empty notice, because the
     * select methods have already cleared the view state.
     */
    public void showHome() {
        if (!this.searchQuery.isEmpty()) {
            this.searchQuery = "";
            this.searchClearButton.setShown(false);
            this.searchField.setContent(UiFactory.toText(""));
        }
        hideCustomMenu();
        this.controlHost.setShown(true);
        this.modList.setChunks(Collections.emptyList(), false, false);
        if (this.profileControls != null) {
            this.profileControls.setShown(false);
        }
        this.modList.setShown(true);
        this.detailPanel.setShown(false);
        this.filterWrapper.setShown(true);
        refreshModList();
    }

    /**
     * One primary button per custom menu of the mod, followed by a reset button that asks the
     * service to reset the module's settings.
     */
    public void buildModButtons(Module mod) {
        this.detailButtons.clearChildren();
        for (CustomMenu menu : mod.getCustomMenus()) {
            Button button = new Button(UiFactory.toText(FlowTranslator.translate(menu.getName())), ButtonVariant.PRIMARY);
            button.setAction(() -> openCustomMenu(menu));
            this.detailButtons.addChild(button);
        }
        Button reset = new Button(FlowTranslator.translateComponent("mods.resetSettings"), ButtonVariant.SECONDARY);
        reset.setAction(() -> this.modService.resetModule(mod.getModuleType()).exceptionally(this::handleModError));
        this.detailButtons.addChild(reset);
    }

    /**
     * Any open menu is closed first, which saves a pending crosshair selection. A menu other than
     * the three handled here leaves no menu open and controlHost unchanged.
     */
    public void openCustomMenu(CustomMenu menu) {
        UiFactory.scheduleStructureChange(this, () -> {
            hideCustomMenu();

            Box view;
            switch (menu) {
                case CROSSHAIR:
                    view = new CrosshairOptions(false, true);
                    break;
                case CHAT_TABS:
                    view = new ChatTabOptions(true);
                    break;
                case AUTO_TEXT:
                    view = new AutoTextEditor(true);
                    break;
                default:
                    return;
            }
            view.getStyleSet().addName("custom-menu");
            this.openMenu = view;
            // The control list is hidden while the custom menu occupies customMenuHost.
            this.controlHost.setShown(false);
            this.customMenuHost.addChild(view);
            this.customMenuHost.setShown(true);
        });
    }

    /**
     * Deferred like the other view switches; the control list comes back after the menu is
     * removed.
     */
    public void closeCustomMenu() {
        UiFactory.scheduleStructureChange(this, () -> {
            hideCustomMenu();
            this.controlHost.setShown(true);
        });
    }

    /**
     * Does nothing when no menu is open. Otherwise pending crosshair changes are saved before the
     * menu's node is removed.
     */
    public void hideCustomMenu() {
        if (this.openMenu == null) {
            return;
        }
        applyPendingMenu();
        this.customMenuHost.clearChildren();
        this.customMenuHost.setShown(false);
        this.openMenu = null;
    }

    /**
     * Only a CrosshairOptions menu has anything to save; any other open menu is left untouched.
     */
    public void applyPendingMenu() {
        if (this.openMenu instanceof CrosshairOptions) {
            ((CrosshairOptions) this.openMenu).saveSelection();
        }
    }

    /**
     * Models are checked before settings tabs, so a type present in both resolves to the mod's
     * forms; an unknown type gives an empty list.
     */
    public List<ConfigOption3> getModSettings(ModuleType type) {
        for (Module mod : this.modService.getModels()) {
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
     * Pushes the setup walkthrough as a new page when a screen stack exists.
     */
    public void openRoot() {
        ScreenStack source = getSource();
        if (source != null) {
            source.pushPage(new SetupWalkthroughScreen());
        }
    }

    public void openImportDialog() {
        ScreenStack source = getSource();
        if (source == null) {
            return;
        }
        // Hide the page chrome while the import dialog is open.
        setEnabled(true);
        // The modal's callback passes false, removing the class that was added above.
        source.pushModal(new ProfileImportModal(this.modService, () -> setEnabled(false)));
    }

    /**
     * Passing true adds the "chrome-hidden" class to this page and false removes it.
     */
    @Override
    public void setEnabled(boolean enabled) {
        UiFactory.setClassEnabled(this, "chrome-hidden", enabled);
    }

    /**
     * Returns null so it can serve as the recovery function of exceptionally for futures of Void,
     * after reporting the failure.
     */
    @Nullable
    public Void handleProfileError(Throwable throwable) {
        UiFactory.handleActionFailure(throwable);
        return null;
    }

    /**
     * Same as handleProfileError, but typed for the futures returned by updateModule, setEnabled,
     * setFavorite and resetModule.
     */
    @Nullable
    public ModState handleModError(Throwable throwable) {
        UiFactory.handleActionFailure(throwable);
        return null;
    }

    public void logStreamError(Throwable throwable) {
        LOGGER.error("Mods redesign stream failed", throwable);
    }

    @Override
    public boolean handleBack() {
        if (this.openMenu != null) {
            closeCustomMenu();
            return true;
        }
        if (this.selectedMod == null && this.selectedTab == null && !this.profilesShown) {
            MinecraftHelper.openScreen((class_437) null);
            return true;
        }
        selectMod(null);
        return true;
    }

    @Override
    public void onClose() {
        applyPendingMenu();
    }

    /**
     * Shows a settings tab in the redesigned navigation model.
     */
    public void showTab(SidebarTab tab) {
        selectSettingsTab(tab);
    }

    /**
     * The popover lists filters in declaration order, showing each one's glyph and translated
     * label.
     */
    enum ModFilter {
        ALL("modsRedesign.allMods", '\uf84c'),
        FAVORITES("modsRedesign.favoriteMods", '\uf004'),
        ENABLED("modsRedesign.enabledMods", '\uf058'),
        DISABLED("modsRedesign.disabledMods", '\uf056');

        final String labelKey;
        final char glyph;

        ModFilter(String labelKey, char glyph) {
            this.labelKey = labelKey;
            this.glyph = glyph;
        }
    }
}
