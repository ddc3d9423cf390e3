/*
 * Singleton that turns selections from the main-menu and pause-screen controllers into flat Entry
 * records (slug, label, icon URL, contrast flag) and runs the menu actions. Each dependency is a
 * Provider that is resolved with get() at every call, not at construction. Most action methods
 * first call showDefaultUi on the UI actions service and then perform their action. Icon URLs are
 * rewritten to a local resource path built from the last directory and file name of the source
 * URL.
 */
package net.selvotro.feather;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Provider;
import net.selvotro.vendor.javax.inject.Singleton;
import net.minecraft.class_310;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

import wish.client.ui.WishNavigation;

@Singleton
public class WishMenuData {

    private static final Logger LOG = LoggerFactory2.createAllLevelLogger("WishMenuData");

    private static final String STORE_SLUG = "store";
    private static final String SETTINGS_SLUG = "featherSettings";
    /**
     * Replaces the icon of the settings entry, but only in lists built with pause = true.
     */
    private static final String LOGO_ICON_URL = "resource:/assets/dawn/textures/gui/icon/logo.svg";

    private final class_310 minecraft;
    private final Provider<PressButtonListener> pressButton;
    private final Provider<MainMenuController> homeSelections;
    private final Provider<PauseScreenController> pauseSelections;
    private final Provider<TitleScreenHandler> titleScreenHandler;
    private final Provider<WishScreenRouter> router;
    private final Provider<OverlayController> frontendDispatcher;
    private final Provider<ScreenHolder2> webUi;
    private final Provider<UiActionsService> uiActions;

    @Inject
    WishMenuData(
            class_310 minecraft,
            Provider<PressButtonListener> pressButton,
            Provider<MainMenuController> homeSelections,
            Provider<PauseScreenController> pauseSelections,
            Provider<TitleScreenHandler> titleScreenHandler,
            Provider<WishScreenRouter> router,
            Provider<OverlayController> frontendDispatcher,
            Provider<ScreenHolder2> webUi,
            Provider<UiActionsService> uiActions) {
        this.minecraft = minecraft;
        this.pressButton = pressButton;
        this.homeSelections = homeSelections;
        this.pauseSelections = pauseSelections;
        this.titleScreenHandler = titleScreenHandler;
        this.router = router;
        this.frontendDispatcher = frontendDispatcher;
        this.webUi = webUi;
        this.uiActions = uiActions;
    }

    /**
     * Left-side items, where only the store entry gets contrast and the settings entry keeps its
     * own icon.
     */
    public List<Entry> getMainMenuEntries() {
        return toEntries(homeSelections.get().getLeftItems(), false);
    }

    public List<Entry> getTitleMenuEntries() {
        // The flag from isWishUiEnabled is passed to getHeaders to choose which headers to return.
        boolean originalMenuToggle = titleScreenHandler.get().isWishUiEnabled();
        return toPlainEntries(homeSelections.get().getHeaders(originalMenuToggle));
    }

    public List<Entry> getPauseMenuEntries() {
        // Built with pause = true, so the settings entry shows the logo icon.
        return toEntries(pauseSelections.get().getMainSelections(isInSingleplayerWorld()), true);
    }

    public List<Entry> getPauseMenuEntriesSimple() {
        return toPlainEntries(pauseSelections.get().getHeaderSelections());
    }

    /**
     * Footer selections built with pause = false: the settings entry keeps its own icon, and the
     * store entry still gets contrast.
     */
    public List<Entry> getPauseMenuEntriesNoContrast() {
        return toEntries(pauseSelections.get().getFooterSelections(isInSingleplayerWorld()), false);
    }

    /**
     * True only when method_1496 returns true and the server object returned by method_1576
     * returns false from method_3860.
     */
    private boolean isInSingleplayerWorld() {
        return this.minecraft.method_1496()
                && !this.minecraft.method_1576().method_3860();
    }

    /**
     * contrast is true only for the store slug, and the logo icon is used only for the settings
     * slug when pause is set. The output keeps the input order.
     */
    private static List<Entry> toEntries(List<? extends ProjectInfo> selections, boolean pause) {
        List<Entry> entries = new ArrayList<>(selections.size());
        for (ProjectInfo selection : selections) {

            String icon = pause && SETTINGS_SLUG.equals(selection.getSlug())
                    ? LOGO_ICON_URL
                    : toResourceIconUrl(selection.getIcon());

            entries.add(new Entry(
                    selection.getSlug(),
                    selection.getName(),
                    icon,
                    STORE_SLUG.equals(selection.getSlug())));
        }
        return entries;
    }

    /**
     * Header entries never get contrast or the logo swap; only the icon URL is rewritten.
     */
    private static List<Entry> toPlainEntries(List<HeaderSelection> selections) {
        List<Entry> entries = new ArrayList<>(selections.size());
        for (HeaderSelection selection : selections) {
            entries.add(new Entry(
                    selection.getSlug(),
                    selection.getName(),
                    toResourceIconUrl(selection.getIcon()),
                    false));
        }
        return entries;
    }

    /**
     * Keeps the last two path segments. For example "a/b/c.png" becomes
     * "resource:/assets/dawn/textures/gui/icon/b/c.png". Input with fewer than two slashes, such
     * as "b/c.png", returns null, because the second lastIndexOf then finds nothing.
     */
    @Nullable
    static String toResourceIconUrl(@Nullable String url) {
        if (url == null) return null;

        int nameStart = url.lastIndexOf('/');
        int dirStart = url.lastIndexOf('/', nameStart - 1);
        if (dirStart < 0) return null;
        return "resource:/assets/dawn/textures/gui/icon/" + url.substring(dirStart + 1);
    }

    /**
     * Only failures of openSelection are caught and logged, without rethrowing; an exception from
     * showDefaultUi still propagates.
     */
    public void runMenuAction(String slug) {
        uiActions.get().showDefaultUi();
        try {
            pressButton.get().openSelection(slug);
        } catch (Exception exception) {
            LOG.error("Menu action '{}' failed", slug, exception);
        }
    }

    public void openShiftMenu() {
        WishNavigation.openShiftMenu();
    }

    public void openUrl(String url) {
        uiActions.get().showDefaultUi();
        uiActions.get().openLink(url);
    }

    public void openExternalUrl(String url) {
        // Unlike openUrl, this leaves the current UI as it is before opening the link.
        uiActions.get().openLink(url);
    }

    public void openHomeScreen() {
        uiActions.get().showDefaultUi();
        uiActions.get().openStore();
    }

    public void connectToServer(String address) {
        uiActions.get().showDefaultUi();
        uiActions.get().addFavoriteServer(address);
    }

    /**
     * Returns to the default UI, then opens the screen built by Screens2.createFriendsScreen.
     */
    public void openSupportLink() {
        uiActions.get().showDefaultUi();
        MinecraftHelper.openScreen(Screens2.createFriendsScreen());
    }

    public void dismiss() {
        uiActions.get().showDefaultUi();
    }

    private void showUpdatePromptIfAvailable() {
        // Does nothing unless the web screen is visible. Otherwise it opens that screen and then
        // hides all overlay modules.
        if (!webUi.get().isScreenVisible()) return;
        MinecraftHelper.openScreen(webUi.get().getOrCreateScreen());
        frontendDispatcher.get().hideAllModules();
    }

    @Data
    public static final class Entry {
        private final String slug;
        private final String label;
        @Nullable
        private final String icon;
        private final boolean contrast;
    }
}
