/*
 * Connects the social chat features to a keybind, a menu button and remote privacy settings. The
 * toggle key closes the overlay when it is marked visible, and otherwise reconnects it and opens
 * the chat screen. The social button opens the screen directly. loadPrivacySettings copies privacy
 * flags from ProfileService into the settings, and update2 writes them back, but only after a load
 * has succeeded.
 */
package net.selvotro.feather;

import java.io.IOException;

import net.selvotro.vendor.com.google.inject.Inject;
import net.selvotro.vendor.com.google.inject.Provider;
import net.selvotro.vendor.com.google.inject.Singleton;
import net.minecraft.class_310;

@Singleton
@ModuleDefinition(
        type = ModuleType.SOCIAL,
        info = @ModuleInfo2(
            name = "feather.modulename.social",
            iconUrl = "https://cdn.example/game/homepageicons/chat.svg",
            descriptionKey = "feather.moduledescription.social",
            dependencies = {},
            category = @ModuleInfo2.ModuleInfoEntry(
                    name = "Social",
                    order = @SettingOrder(position = 5)
            )
        )
)
public class SocialModule extends Module<SocialModule.SocialSettings> {

    private final KeybindHandler keybindRegistry;
    private final ChatConnection overlay;
    // Flipped by both toggleOverlay and openChat; the toggle key reads it to choose between them.
    private boolean overlayVisible = false;
    private final BrowserScreen chatScreen;
    // Resolved through get() at each use rather than once at construction.
    private final Provider<ProfileService> chatServiceProvider;
    private final ServiceActions friendStore;
    private final class_310 minecraft;
    private final ScreenStateHandler statusUpdater;
    // Becomes true after the first successful privacy load. update2 sends nothing before that, so
    // settings defaults never replace the values ProfileService returned.
    private boolean settingsLoaded = false;

    @Inject
    SocialModule(KeybindHandler keybindRegistry, ChatConnection overlay, BrowserScreen chatScreen,
                 Provider<ProfileService> chatServiceProvider, ServiceActions friendStore, class_310 minecraft,
                 ScreenStateHandler statusUpdater) {
        this.keybindRegistry = keybindRegistry;
        this.overlay = overlay;
        this.chatScreen = chatScreen;
        this.chatServiceProvider = chatServiceProvider;
        this.friendStore = friendStore;
        this.statusUpdater = statusUpdater;
        this.minecraft = minecraft;
    }

    @Override
    public void registerListeners() {

        // The key is supplied through a lambda, so settings.toggleKey is read whenever the
        // registry asks, not fixed at registration.
        keybindRegistry.addKeybind(() -> settings.toggleKey, () -> {
            if (overlayVisible) {
                toggleOverlay();
            } else {
                openChat();
            }
        });

        ButtonEvents.buttonPressed.register(
            (buttonId) -> {
                // The button path sets the screen itself with the injected client, then calls
                // openChat(false) only to reconnect the overlay and flip the visibility flag.
                if (buttonId.equals("social")) {
                    minecraft.method_1507(chatScreen);
                    openChat(false);
                }
            }
        );
    }

    // Copies three privacy flags from ProfileService into the settings. An IOException is
    // swallowed and leaves settingsLoaded unchanged, so a failed first load keeps update2 from
    // writing.
    public void loadPrivacySettings() {
        try {
            PrivacySettings privacy = chatServiceProvider.get().getStatus();

            settings.blockUnknownFriendRequests = privacy.getBlockUnknownFriendRequests();
            settings.blockNonFriendChats = privacy.getBlockNonFriendChats();
            settings.restrictStatusBroadcast = privacy.getRestrictStatusBroadcast();

            settingsLoaded = true;
        } catch (IOException ignored) {
        }
    }

    // Refreshes the privacy values before statusUpdater.setupOverlays runs.
    public void reload() {
        loadPrivacySettings();
        statusUpdater.setupOverlays();
    }

    // Sends the current three privacy flags back through ProfileService as a new PrivacySettings;
    // an IOException is dropped without retry.
    @Override
    public void update2() {
        try {
            if (!settingsLoaded) return;
            chatServiceProvider.get().setStatus(
                    new PrivacySettings(
                            settings.blockUnknownFriendRequests,
                            settings.blockNonFriendChats,
                            settings.restrictStatusBroadcast
                    )
            );
        } catch (IOException ignored) {

        }
    }

    // Closes the overlay connection and flips the flag; the toggle key reaches it when
    // overlayVisible is true.
    public void toggleOverlay() {
        overlay.close();
        overlayVisible = !overlayVisible;
    }

    public void openChat() {
        openChat(true);
    }

    // Reconnects the overlay and, when showScreen is true, shows chatScreen through the current
    // client instance before flipping overlayVisible.
    public void openChat(boolean showScreen) {
        overlay.reconnect();
        if (showScreen) {
            class_310.method_1551().method_1507(chatScreen);
        }
        overlayVisible = !overlayVisible;
    }

    public boolean isOverlayVisible() {
        return overlayVisible;
    }

    // Reports enabled and not configurable whatever is stored. Its privacy fields sync with
    // ProfileService, and SocialNotifier reads its notification fields.
    public static final class SocialSettings extends ModuleConfig2 {

        @Override
        public boolean isEnabled() {
            return true;
        }

        @Override
        public boolean isConfigurable() {
            return false;
        }

        @Setting(
                id = "keyToggleOverlay",
                name = "feather.modules.social.keyToggleOverlay",
                defaultValue = "16,9",
                order = @SettingOrder(position = 1)
        )
        public KeyCombination toggleKey;

        @Setting(
                id = "hideLocation",
                name = "feather.modules.social.hideLocation",
                defaultValue = "false",
                order = @SettingOrder(position = 2)
        )
        public boolean hideLocation;

        /**
         * Read from and written back to ProfileService together with the next two fields.
         */
        @Setting(
                id = "blockUnknownFriendRequests",
                name = "feather.modules.social.blockUnknownFriendRequests",
                defaultValue = "false",
                order = @SettingOrder(position = 3)
        )
        public boolean blockUnknownFriendRequests;

        @Setting(
                id = "blockNonFriendChats",
                name = "feather.modules.social.blockNonFriendChats",
                defaultValue = "true",
                order = @SettingOrder(position = 4)
        )
        public boolean blockNonFriendChats;

        @Setting(
                id = "restrictStatusBroadcast",
                name = "feather.modules.social.restrictStatusBroadcast",
                defaultValue = "false",
                order = @SettingOrder(position = 5)
        )
        public boolean restrictStatusBroadcast;

        @SettingOrder(position = 10)
        public ModInfo notificationsTitle = new ModInfo("feather.titles.notifications");

        @Setting(
                id = "onlineNotifications",
                name = "feather.modules.social.onlineNotifications",
                defaultValue = "true",
                order = @SettingOrder(position = 11)
        )
        public boolean onlineNotifications;

        @Setting(
                id = "locationNotifications",
                name = "feather.modules.social.locationNotifications",
                defaultValue = "true",
                order = @SettingOrder(position = 12)
        )
        public boolean locationNotifications;

        @Setting(
                id = "messageNotifications",
                name = "feather.modules.social.messageNotifications",
                defaultValue = "true",
                order = @SettingOrder(position = 13)
        )
        public boolean messageNotifications;

        @Setting(
                id = "messageSound",
                name = "feather.modules.social.messageSound",
                defaultValue = "true",
                order = @SettingOrder(position = 14)
        )
        public boolean messageSound;

        /**
         * A percentage: the notifier divides it by 100, so the default 50 plays at volume 0.5.
         */
        @Setting(
                id = "messageSoundVolume",
                name = "feather.modules.social.messageSoundVolume",
                defaultValue = "50",
                dependsOn = @DependsOn(settingId = "messageSound"),
                order = @SettingOrder(position = 15)
        )
        @IntSliderSetting(minValue = 1)
        public int messageSoundVolume;
    }

}
