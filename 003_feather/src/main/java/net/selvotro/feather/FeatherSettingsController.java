/*
 * Implements the HudController callbacks by forwarding each one, unchanged, to a single injected
 * collaborator, so the class holds no logic or mutable state of its own. The injector supplies all
 * fifteen collaborators once through the constructor, and the singleton scope means callers that
 * receive it from that injector share one instance. When tracing a callback, follow the type and
 * method its body calls, because the field names give no guide to either. Nothing here enforces an
 * order between the callbacks.
 */
package net.selvotro.feather;

import java.awt.Color;
import java.util.List;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

import org.jetbrains.annotations.NotNull;

@Singleton
class FeatherSettingsController implements HudController {

    private final ResetStateAction playerSettings;
    /**
     * The only collaborator used by two callbacks: setVisible and setLines both go through it.
     */
    private final PacketSender2 modMenu;

    private final VersionInfoSender notifications;
    private final MenuVisibilitySender chatHandler;
    private final ClearAllAction overlayToggle;
    private final ConfigScreenOpener colorPicker;
    private final ResetCacheAction tooltipSettings;
    private final ColorTextSyncer accentColor;
    private final HoveredItemReporter hudToggle;
    private final ModeController clockHandler;
    private final PauseMenuBuilder chatToggle;
    private final GradientController statusHandler;
    private final ReplaySetup reloadHandler;
    private final ShortcutsSender debugToggle;
    private final WindowLauncher feedbackHandler;

    /**
     * Only stores references, so no collaborator is called until a callback runs.
     */
    @Inject
    FeatherSettingsController(
            ResetStateAction playerSettings,
            PacketSender2 modMenu,
            VersionInfoSender notifications,
            MenuVisibilitySender chatHandler,
            ClearAllAction overlayToggle,
            ConfigScreenOpener colorPicker,
            ResetCacheAction tooltipSettings,
            ColorTextSyncer accentColor,
            HoveredItemReporter hudToggle,
            ModeController clockHandler,
            PauseMenuBuilder chatToggle,
            GradientController statusHandler,
            ReplaySetup reloadHandler,
            ShortcutsSender debugToggle,
            WindowLauncher feedbackHandler) {
        this.playerSettings    = playerSettings;
        this.modMenu           = modMenu;
        this.notifications     = notifications;
        this.chatHandler       = chatHandler;
        this.overlayToggle     = overlayToggle;
        this.colorPicker       = colorPicker;
        this.tooltipSettings   = tooltipSettings;
        this.accentColor       = accentColor;
        this.hudToggle         = hudToggle;
        this.clockHandler      = clockHandler;
        this.chatToggle        = chatToggle;
        this.statusHandler     = statusHandler;
        this.reloadHandler     = reloadHandler;
        this.debugToggle       = debugToggle;
        this.feedbackHandler   = feedbackHandler;
    }

    @Override
    public void onInit() {
        this.playerSettings.run();
    }

    @Override
    public void setVisible(boolean visible) {
        this.modMenu.sendPremiumToggle(visible);
    }

    @Override
    public void reset() {
        this.notifications.sendClientInfo();
    }

    @Override
    public void setCompact(boolean compact) {
        this.chatHandler.sendMenuVisibility(compact);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // This goes to the PauseMenuBuilder, not to any toggle type.
        this.chatToggle.publishMenu(enabled);
    }

    @Override
    public void clearAll() {
        this.overlayToggle.run();
    }

    @Override
    public void setElementVisible(ModuleType moduleType, boolean visible) {
        // Both the module type and the flag are forwarded as given; this class does no filtering
        // by module.
        this.colorPicker.openScreen(moduleType, visible);
    }

    @Override
    public void refresh() {
        this.tooltipSettings.run();
    }

    @Override
    public void setColor(@NotNull Color color) {
        // The @NotNull contract is not checked here; the color goes straight to sync.
        this.accentColor.sync(color);
    }

    @Override
    public void toggle() {
        this.hudToggle.reportHoveredItem();
    }

    @Override
    public void setOverlayVisible(boolean visible) {
        // The boolean is passed on unchanged as the theme argument.
        this.clockHandler.setTheme(visible);
    }

    @Override
    public void dispose() {
        this.statusHandler.applyGradients();
    }

    @Override
    public void update() {
        this.reloadHandler.run();
    }

    @Override
    public void save() {
        this.debugToggle.sendShortcuts();
    }

    @Override
    public void load() {
        // Each call passes a newly constructed FrontendWindow; this class keeps no reference to
        // any window.
        this.feedbackHandler.openInFrontend(new FrontendWindow());
    }

    @Override
    public void setLines(List<String> messages) {
        // The list reference is passed on as given; this class neither copies nor checks it.
        this.modMenu.sendList(messages);
    }
}
