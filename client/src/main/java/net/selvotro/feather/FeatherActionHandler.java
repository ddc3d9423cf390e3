/*
 * Maps each OverlayController call onto one outgoing dispatcher call. The overlay method name
 * often does not describe the effect: the dispatcher called decides what is sent, so read the
 * target call before changing a method. No method returns a value or checks its arguments; inputs
 * go to the dispatcher unchanged. Guice-style injection supplies all fifteen collaborators through
 * the constructor, and the singleton scope means every caller shares this one instance and its
 * dispatchers.
 */
package net.selvotro.feather;

import java.awt.Color;
import java.util.List;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

import org.jetbrains.annotations.NotNull;

/**
 * Holds no state beyond the injected dispatchers. Each overlay call forwards to exactly one of
 * them.
 */
@Singleton
class FeatherActionHandler implements OverlayController {

    /**
     * Used only by reload.
     */
    private final HudCloseController closeHudDispatcher;
    /**
     * The only dispatcher shared by two methods: setVisible sends screen state through it and
     * setNames sends viewed news.
     */
    private final NewsMessenger homepageDispatcher;
    private final PreferencesLoader loadPreferencesDispatcher;
    private final MainMenuController loadHomepageDispatcher;
    private final HudSelectionProvider loadHudDispatcher;
    private final FeatherModsOpener openModsDispatcher;
    private final HudSelectionTrigger openHudDispatcher;
    private final ColorSchemeSender setUiColorsDispatcher;
    private final UserInfoReporter setUserDispatcher;
    /**
     * Not the same as loadPauseScreenDispatcher below. setOverlayVisible uses this one;
     * setOutlined uses the other.
     */
    private final OpenStateNotifier pauseScreenDispatcher;
    private final PauseScreenController loadPauseScreenDispatcher;

    private final GradientOverlayPublisher overlayBackgroundDispatcher;
    private final WindowCloseMessenger closeAllWindowsDispatcher;
    private final ShortcutListSender loadModMenuHeaderDispatcher;
    /**
     * Used only by clearNames, which builds its own payload instead of taking one from the caller.
     */
    private final MessageSender messagingHandler;

    /**
     * Parameter names differ from field names; for example, closeHudSelectionDispatcher is stored
     * as closeHudDispatcher. The assignments below are what pair them.
     */
    @Inject
    FeatherActionHandler(
            HudCloseController closeHudSelectionDispatcher,
            NewsMessenger homepageDispatcher,
            PreferencesLoader loadClientPreferencesDispatcher,
            MainMenuController loadHomepageSelectionsDispatcher,
            HudSelectionProvider loadHudSelectionDispatcher,
            FeatherModsOpener openModsDispatcher,
            HudSelectionTrigger openHudSelectionDispatcher,
            ColorSchemeSender setUIColorsDispatcher,
            UserInfoReporter setFeatherUserDispatcher,
            OpenStateNotifier pauseScreenDispatcher,
            PauseScreenController loadPauseScreenSelectionsDispatcher,
            GradientOverlayPublisher setOverlayBackgroundDispatcher,
            WindowCloseMessenger closeAllWindowsDispatcher,
            ShortcutListSender loadModMenuHeaderDispatcher,
            MessageSender outgoingMessagingHandler
    ) {
        // Stored as given, with no null checks, so a missing dispatcher surfaces only when the
        // method that uses it is called.
        this.closeHudDispatcher = closeHudSelectionDispatcher;
        this.homepageDispatcher = homepageDispatcher;
        this.loadPreferencesDispatcher = loadClientPreferencesDispatcher;
        this.loadHomepageDispatcher = loadHomepageSelectionsDispatcher;
        this.loadHudDispatcher = loadHudSelectionDispatcher;
        this.openModsDispatcher = openModsDispatcher;
        this.openHudDispatcher = openHudSelectionDispatcher;
        this.setUiColorsDispatcher = setUIColorsDispatcher;
        this.setUserDispatcher = setFeatherUserDispatcher;
        this.pauseScreenDispatcher = pauseScreenDispatcher;
        this.loadPauseScreenDispatcher = loadPauseScreenSelectionsDispatcher;
        this.overlayBackgroundDispatcher = setOverlayBackgroundDispatcher;
        this.closeAllWindowsDispatcher = closeAllWindowsDispatcher;
        this.loadModMenuHeaderDispatcher = loadModMenuHeaderDispatcher;
        this.messagingHandler = outgoingMessagingHandler;
    }

    @Override
    public void reload() {
        // Only asks the HUD to close; nothing else happens on reload.
        closeHudDispatcher.closeHud();
    }

    @Override
    public void setVisible(boolean state) {
        // The flag is forwarded without being stored, so this class cannot report the current
        // visibility.
        homepageDispatcher.sendScreenState(state);
    }

    @Override
    public void toggleVisibility() {
        // Sends preferences. No visibility flag is kept or flipped here.
        loadPreferencesDispatcher.sendPreferences();
    }

    @Override
    public void setHighlighted(boolean originalMenuToggle) {
        // The boolean is passed as the open argument.
        loadHomepageDispatcher.open(originalMenuToggle);
    }

    @Override
    public void setOutlined(boolean singleplayer) {
        // The boolean is passed to show() as the singleplayer flag.
        loadPauseScreenDispatcher.show(singleplayer);
    }

    @Override
    public void resetLayout() {
        // Sends the HUD selection; no layout state is changed here.
        loadHudDispatcher.sendSelection();
    }

    @Override
    public void setModuleVisible(ModuleType moduleType, boolean hudEditButton) {
        // Both arguments are forwarded in their original order.
        openModsDispatcher.openForMod(moduleType, hudEditButton);
    }

    @Override
    public void clearModules() {
        // Opens HUD selection; no module collection is cleared here.
        openHudDispatcher.openHudSelection();
    }

    @Override
    public void setColor(@NotNull Color color) {
        // No check runs before sending; the NotNull annotation does not reject a null argument at
        // run time.
        setUiColorsDispatcher.sendColors(color);
    }

    @Override
    public void resetColor() {
        // Sends user info; no color value is involved.
        setUserDispatcher.sendUserInfo();
    }

    @Override
    public void setOverlayVisible(boolean state) {
        // Sends through pauseScreenDispatcher, the OpenStateNotifier, not through the pause-screen
        // controller that setOutlined uses.
        pauseScreenDispatcher.sendOpenState(state);
    }

    @Override
    public void refresh() {
        // Publishes gradients; refresh holds no state of its own.
        overlayBackgroundDispatcher.publishGradients();
    }

    @Override
    public void save() {
        // Sends pending data; nothing is written to storage here.
        closeAllWindowsDispatcher.sendPending();
    }

    @Override
    public void load() {
        // Sends shortcuts; no state is loaded into this class.
        loadModMenuHeaderDispatcher.sendShortcuts();
    }

    @Override
    public void clearNames() {
        // Sends a new source object on every call.
        messagingHandler.sendToFrontend(new OpenPartnerServersSource());
    }

    @Override
    public void setNames(List<String> viewedNews) {
        // The list is forwarded as given.
        homepageDispatcher.sendViewedNews(viewedNews);
    }

}
