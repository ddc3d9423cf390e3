package net.selvotro.feather;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.selvotro.vendor.javax.inject.Inject;
import net.minecraft.class_310;

import org.jetbrains.annotations.NotNull;

public class ScreenStateHandler {
    private final class_310 client;
    private final OverlayController overlayManager;
    private final UiActions widgetManager;
    private final SessionHandler soundManager;
    private final MainMenuHandler notificationManager;
    private final PauseScreenButtons chatManager;
    private final RefreshCoordinator configSyncManager;
    @NotNull
    private final WebUiScreen cosmeticsScreen;
    private final CollectionManager storeManager;
    private final MessageSender profileUploader;

    @Inject
    ScreenStateHandler(class_310 client,
        OverlayController overlayManager,
        UiActions widgetManager,
        SessionHandler soundManager,
        MainMenuHandler notificationManager,
        PauseScreenButtons chatManager,
        RefreshCoordinator configSyncManager,
        @NotNull WebUiScreen cosmeticsScreen, CollectionManager storeManager, MessageSender profileUploader
    ) {
        this.client = client;
        this.overlayManager = overlayManager;
        this.widgetManager = widgetManager;
        this.soundManager = soundManager;
        this.notificationManager = notificationManager;
        this.chatManager = chatManager;
        this.configSyncManager = configSyncManager;
        this.cosmeticsScreen = cosmeticsScreen;
        this.storeManager = storeManager;
        this.profileUploader = profileUploader;
    }

    /**
     * Registration order: notification manager, chat buttons, config sync, then the navigation
     * listeners.
     */
    public void initialize() {
        this.notificationManager.register();
        chatManager.onInit();
        this.configSyncManager.initialize();
        registerNavigationListeners();
    }

    public void applyBackgroundColor(@NotNull Color color) {
        // If the browser screen is currently open, refresh its layout
        if (this.client.field_1755 == this.cosmeticsScreen) {
            this.cosmeticsScreen.refreshScale();
            this.cosmeticsScreen.refreshScaling();
        }

        // Reset runs before the new color is set, so that color is not overwritten by the reset.
        this.overlayManager.toggleVisibility();
        this.overlayManager.setColor(color);
    }



    /**
     * All six widget resets finish before the overlay manager is disposed and then saved. Saving
     * therefore stores the post-reset state.
     */
    public void setupOverlays() {
        this.widgetManager.recordChange();
        this.widgetManager.currentChange();
        this.widgetManager.open();
        this.widgetManager.save();
        this.widgetManager.reset();
        this.widgetManager.disable();

        this.overlayManager.refresh();
        this.overlayManager.load();
    }

    private void registerNavigationListeners() {
        // Overlays are cleared before the listeners exist. The login listener clears them again on
        // each login.
        this.overlayManager.resetLayout();

        // All three ids open the same screen and then differ only in their follow-up call. Any
        // other id does nothing.
        SelectionListener.SELECTION_EVENT.register(id -> {
            switch(id) {
                case "cosmetics":
                    this.client.method_1507(cosmeticsScreen);
                    soundManager.start();
                    break;
                case "featherMods":
                    this.client.method_1507(cosmeticsScreen);
                    this.overlayManager.showAllModules();
                    break;
                case "store":
                    this.client.method_1507(cosmeticsScreen);
                    this.storeManager.resetCollection();
                    break;
            }
        });
        PlayerHandlerListener.leaveEvent.register((player, handler) -> this.overlayManager.resetLayout());
    }

    public void publishUserInfo() {
        String playerName = this.client.method_1548().method_1676();
        // When there is no account UUID, new UUID(0, 0) is used in its place.
        UUID uuid = Optional.ofNullable(SessionUtil.getAccountUuid()).orElse(new UUID(0, 0));

        // Nothing is posted without a player name. Otherwise the packet lists one entry, carrying
        // the same uuid as the packet itself.
        if (playerName != null) {
            List<AccountListPacket.AccountEntry> accounts = new ArrayList<>();

            accounts.add(new AccountListPacket.AccountEntry(uuid, playerName));
            this.profileUploader.sendToFrontend(new AccountListPacket(uuid, accounts));
        }
    }

    /**
     * Toggles the overlay manager.
     */
    public void tick() {
        // Runs on every tick call, so each call flips the overlay state.
        this.overlayManager.resetColor();
    }
}
