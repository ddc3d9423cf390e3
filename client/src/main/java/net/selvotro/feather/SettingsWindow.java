/*
 * Builds the settings window from the "settings-window" view. The window has a sidebar of tabs
 * from the module manager plus fixed mod-list, profile and setup-walkthrough entries, a page host
 * that shows one page at a time, and a header with logo, close, themes, date and clock. A tab
 * calls showPage, which on the structure scheduler builds the new page, closes the old one and
 * highlights the tab whose key matches activeKey. The attach callback runs first-time setup once,
 * then subscribes to the clock and to tab changes, and onClose closes the current page.
 */
package net.selvotro.feather;

import gg.telvavio.profiling.agent.api.profiling.ProfileClass;

import io.reactivex.rxjava3.core.Observable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import net.minecraft.class_437;

import org.jetbrains.annotations.Nullable;

/**
 * Settings window with a sidebar of tabs and a page host that shows the selected page.
 */
@ProfileClass
final class SettingsWindow extends RoutedPanel implements Toggleable {

    private static final String LOGO_PATH = "/asset/logo.svg";

    private final ModuleManager modRepository;
    private final PreferencesDataService preferences;

    private final Box tabBar;
    private final Box pageHost;
    /**
     * Holds one entry per tab root in tabBar, in the same order; rebuildTabs clears both lists
     * together so they stay in step.
     */
    private final List<TabEntry> tabEntries = new ArrayList<>();

    private List<SidebarSettings2.SidebarTab> tabDefinitions;
    /**
     * The page in pageHost and the key of the tab that opened it (MOD_LIST_KEY, PROFILE_KEY or a
     * module slug); both stay null until the first showPage task runs.
     */
    @Nullable private Page currentPage;
    @Nullable private Object activeKey;

    /**
     * Set on the first run of the attach callback so the initial page and first-run check happen
     * only once.
     */
    private boolean initialized;

    SettingsWindow(@Nullable ModuleType initialMod) {
        super("Settings Window");

        this.modRepository = GuiceServices.getInstance(ModuleManager.class);
        this.preferences = GuiceServices.getInstance(PreferencesDataService.class);

        // The named nodes below are looked up in this view, so it must define all of them.
        UiRoot names = UiFactory.loadModMenuViewInto("settings-window", this);

        this.tabBar = names.getNode("tabs", Box.class);
        this.pageHost = names.getNode("pageHost", Box.class);

        ImageElement logo = UiFactory.createImage(LOGO_PATH, "window-logo-image");

        LogoRecolorer.applyToImage(logo);

        names.getNode("logo", Box.class).addChild(logo);

        Button close = names.getNode("close", Button.class);
        close.getLabel().setShown(false);
        close.setIcon(UiFactory.createIcon('\uf00d', "button-glyph"));
        close.setAction(() -> {
            MinecraftHelper.openScreen((class_437) null);
        });

        Button themes = names.getNode("themes", Button.class);
        themes.getLabel().setShown(false);
        UiLoader.loadSheet("wish:ui/themes/entry.css").apply(themes);
        themes.setAction(() -> {
            GuiceServices.getInstance(WishScreenRouter.class).open(WishUiDestination.THEMES);
        });

        TextElement dateIcon = names.getNode("dateIcon", TextElement.class);
        TextElement date = names.getNode("date", TextElement.class);
        TextElement time = names.getNode("time", TextElement.class);

        this.tabDefinitions = modRepository.getTabs();

        // Fills the sidebar during construction from the current definitions, before any tab
        // stream emission arrives.
        rebuildTabs();

        register(container -> {
            // Read before initialized is set, so it tells the tab subscription below whether this
            // is the first run.
            boolean firstAttach = !initialized;

            if (!initialized) {
                this.initialized = true;

                // A non-null initialMod goes to the mod list page, and maybeShowFirstRun then
                // returns early for it.
                showModList(initialMod);

                maybeShowFirstRun(initialMod);
            }

            // Resume a setup walkthrough that was left in progress.
            if (SetupWalkthroughScreen.hasSavedMode()) {
                UiFactory.scheduleStructureChange(this, this::openSetupWalkthrough);
            }

            // combineLatest emits only after both sources have emitted: once at subscription, then
            // every 60 seconds or when the 24-hour preference changes. distinctUntilChanged
            // ignores other preference updates. Because the interval starts at subscription rather
            // than at a minute boundary, the shown minute can lag by up to a minute.
            Disposables.track(
                    Observable.combineLatest(
                                    Observable.interval(0, 60, TimeUnit.SECONDS),
                                    this.preferences
                                            .observePreferences()
                                            .map(PreferencesDataService.Preferences::isMilitaryTime)
                                            .distinctUntilChanged(),
                                    (tick, militaryTime) -> militaryTime
                            )
                            .observeOn(UiFactory.getPropertyScheduler(this))
                            .subscribe(
                                    militaryTime -> {
                                        Date currentDate = new Date();

                                        Calendar calendar = Calendar.getInstance();
                                        calendar.setTime(currentDate);

                                        // Hours 0 to 12 select the first glyph and 13 to 23 the
                                        // second, so 12:30 uses the first and 13:00 the second.
                                        UiFactory.applyIconGlyph(dateIcon, calendar.get(Calendar.HOUR_OF_DAY) < 13 ? '\uF185' : '\uF186');

                                        date.setContent(UiFactory.toText(new SimpleDateFormat("yyyy/MM/dd", Locale.ROOT).format(currentDate)));
                                        // At 14:05 this shows "14:05" with the 24-hour preference
                                        // and "02:05 PM" without it; Locale.ENGLISH fixes the
                                        // AM/PM marker.
                                        time.setContent(UiFactory.toText(new SimpleDateFormat(militaryTime ? "HH:mm" : "hh:mm a", Locale.ENGLISH).format(currentDate)));
                                    }
                            ),
                    container
            );

            // On the first attach, skip(1) drops the first emission because the tabs were already
            // built from getTabs() above. Later emissions rebuild the sidebar on the structure
            // scheduler.
            Disposables.track(
                    this.modRepository
                            .observeTabs()
                            .skip(firstAttach ? 1 : 0)
                            .observeOn(UiFactory.getStructureScheduler(this))
                            .subscribe(tabs -> {
                                // showMod searches these definitions, so a later request for a
                                // slug that is gone falls back to the mod list.
                                this.tabDefinitions = tabs;

                                rebuildTabs();
                            }),
                    container
            );
        });
    }

    /**
     * Distinct Object instances used as keys, so they can never equal a module slug.
     */
    private static final Object MOD_LIST_KEY = new Object();
    private static final Object PROFILE_KEY = new Object();

    /**
     * Tabs are laid out as mod list first, then one tab per definition, then profile, then setup
     * walkthrough. The rebuild ends with refreshTabStates so the highlight follows activeKey onto
     * the new nodes.
     */
    private void rebuildTabs() {
        this.tabBar.clearChildren();

        this.tabEntries.clear();

        addTab(
                MOD_LIST_KEY,
                FlowTranslator.translate("featherSettings.modMenuLink"),
                '\uF84C',
                null,
                () -> {
                    showModList(null);
                });

        for (SidebarSettings2.SidebarTab tab : this.tabDefinitions) {
            // The slug is both the tab key and the key showMod passes to showPage, so the tab it
            // opened matches activeKey.
            ModuleType slug = tab.getSlug();

            // The glyph argument is used only when the icon path is null.
            addTab(
                    slug,
                    tab.getName(),
                    (char) 0,
                    tab.getIcon(),
                    () -> {
                        showMod(slug);
                    });
        }

        addTab(
                PROFILE_KEY,
                FlowTranslator.translate("modProfile.title"),
                (char) 0,
                "/asset/icon/window-control/mod-profile-icon.svg",
                this::showModProfile
        );

        // A null key means this tab is never highlighted; it only pushes the walkthrough.
        addTab(
                null,
                FlowTranslator.translate("setupWalkthrough.title"),
                '\uF1DE',
                null,
                this::openSetupWalkthrough
        );

        refreshTabStates();
    }

    private void addTab(@Nullable Object key, String label, char glyph, @Nullable String icon, Runnable action) {
        // Each tab loads its own copy of the "window-control" template.
        UiRoot names = UiFactory.loadModMenuView("window-control");

        Box root = (Box) names.getRoot();

        names.getNode("tooltip", TextElement.class).setContent(UiFactory.toText(label));
        // The tooltip keeps the label as given, while the visible label is upper-cased.
        names.getNode("label", TextElement.class).setContent(UiFactory.toText(UiFactory.toUpper(label)));

        Box iconHost = names.getNode("iconHost", Box.class);

        SceneNode iconNode = icon != null
                ? UiFactory.createImage(icon, "window-control-icon", "window-control-image")
                : UiFactory.createIcon(glyph, "window-control-icon", "window-control-glyph");

        // Inserted at index 0 so the icon comes before the template's other children.
        iconHost.insertChild(0, iconNode);

        UiFactory.bindAction(names.getNode("block", Box.class), action);

        this.tabEntries.add(new TabEntry(key, root));

        this.tabBar.addChild(root);
    }

    private void refreshTabStates() {
        for (TabEntry tab : this.tabEntries) {
            // A null key marks an action tab (the setup walkthrough) that never owns the shown page
            // and must not match a null active key.
            boolean active = tab.key != null && (tab.key == this.activeKey || tab.key.equals(this.activeKey));

            UiFactory.setClassEnabled(tab.root, "active", active);
            // Both classes switch together, so the active tab is also the read-only one.
            UiFactory.setClassEnabled(tab.root, "readonly", active);
        }
    }

    /**
     * Runs as a structure change rather than at once. The factory is called before the old page is
     * closed, so if it throws, the old page, activeKey and highlight stay as they were.
     */
    private void showPage(Object key, Supplier<Page> factory) {
        UiFactory.scheduleStructureChange(
                this,
                () -> {
                    Page page = factory.get();

                    if (this.currentPage != null) {
                        this.currentPage.close();
                    }

                    this.activeKey = key;
                    this.currentPage = page;

                    this.pageHost.clearChildren();
                    this.pageHost.addChild(page.getView());

                    refreshTabStates();
                });
    }

    void show(@Nullable ModuleType initialMod) {
        // Already on the mod list: only clear its filters instead of rebuilding the page.
        if (initialMod == null && this.activeKey == MOD_LIST_KEY) {
            if (this.currentPage instanceof ModsTabView view) {
                view.clearFilters();
            }

            // Runs on both paths so the first-run page can appear even when the mod list is
            // reused.
            maybeShowFirstRun(initialMod);

            return;
        }

        showModList(initialMod);

        maybeShowFirstRun(initialMod);
    }

    private void maybeShowFirstRun(@Nullable ModuleType initialMod) {
        // Skips the first-run page when a specific mod was asked for or when the redesign
        // preference is off.
        if (initialMod != null || !this.preferences.createPreferences().isModMenuRedesign()) {
            return;
        }

        ScreenStack router = getSource();

        // Prevents pushing a second welcome page over one already on top of the router.
        if (router != null && router.currentPage() instanceof ModsRedesignPage) {
            return;
        }

        UiFactory.scheduleStructureChange(this, this::openWelcome);
    }

    private void showModList(@Nullable ModuleType initialMod) {
        showPage(MOD_LIST_KEY, () -> new ModsTabView(this.modRepository, this.preferences, this, initialMod));
    }

    void showMod(ModuleType mod) {
        for (SidebarSettings2.SidebarTab tab : this.tabDefinitions) {
            // Slugs are compared by identity. The panel gets the full definition list along with
            // the matching tab.
            if (tab.getSlug() == mod) {
                showPage(mod, () -> new SettingsTabPanel(this.modRepository, tab, this.tabDefinitions));

                return;
            }
        }

        // Falls back to the mod list when no tab has this slug, for example after the tab list
        // changed.
        showModList(null);
    }

    private void showModProfile() {
        showPage(PROFILE_KEY, () -> new ModProfilesScreen(this.modRepository, this));
    }

    private void openWelcome() {
        ScreenStack router = getSource();

        // Does nothing when the panel is not installed in a router.
        if (router != null) {
            router.pushPage(new ModsRedesignPage());
        }
    }

    private void openSetupWalkthrough() {
        ScreenStack router = getSource();

        if (router != null) {
            router.pushPage(new SetupWalkthroughScreen());
        }
    }

    @Override
    public void setEnabled(boolean value) {
        // The "chrome-hidden" class is present exactly when value is true.
        UiFactory.setClassEnabled(this, "chrome-hidden", value);
    }

    @Override
    protected boolean handleBack() {
        // With no page, returns false so navigation handles the back action.
        return this.currentPage != null && this.currentPage.handleBack();
    }

    @Override
    protected void onClose() {
        if (this.currentPage != null) {
            // Cleared after closing so a later onClose or showPage does not close the same page
            // twice.
            this.currentPage.close();
            this.currentPage = null;
        }
    }

    /** A page rendered in the settings window's page host (mod list, sidebar-entry panel, etc.). */
    interface Page extends AutoCloseable {

        SceneNode getView();

        /** Returns {@code true} when the page handled the back action itself. */
        boolean handleBack();

        /**
         * Redeclared without a checked exception, so callers here can call close without catching
         * Exception.
         */
        @Override
        void close();
    }

    static final class TabEntry {

        /**
         * Null for the action tab; otherwise compared against activeKey in refreshTabStates.
         */
        @Nullable final Object key;
        final Box root;

        TabEntry(@Nullable Object key, Box root) {
            this.key = key;
            this.root = root;
        }
    }
}
