/*
 * Tracks whether the social overlay is open and syncs privacy settings with the account. The key
 * callback and the "social" selection both reach openSocial, which either routes through
 * WishScreenRouter or opens the screen directly, and both paths flip overlayOpen. fetchSettings
 * copies the account's PrivacySettings into config and records the owner UUID that isOwner and
 * canSeeStatus check. onConfigReset writes those settings back only after a fetch has succeeded.
 */
package net.selvotro.feather;

import java.io.IOException;
import java.util.UUID;

import net.selvotro.vendor.com.google.inject.Inject;
import net.selvotro.vendor.com.google.inject.Provider;
import net.selvotro.vendor.com.google.inject.Singleton;
import net.minecraft.class_310;

import org.jetbrains.annotations.Nullable;

@ThemeBinding(
        primaryType = ModuleType.SOCIAL,
        secondaryType = @ModuleInfo2(
                translationKey = "wish.modulename.social",
                description = "wish.moduledescription.social",
                iconUrl = "https://assets.wishclient.net/assets/game/homepageicons/chat.svg",
                translation = @ModuleInfo2.Translation(key = "Social", option = @Order(value = 5)),
                sides = {}
        )
)
@Singleton
public class SocialModule extends ModBase<net.selvotro.feather.SocialModule.SocialSettings> {
    private final KeyBindHandler keyBindRegistry;
    private final ScreenshotApi chatOverlay;
    private final ScreenHolder2 webUi;
    private final WishScreenRouter router;
    private final Provider<CoreApi> coreApiProvider;
    private final UiActions moduleDispatcher;
    private final class_310 minecraft;
    private final ClientBootstrap frontendHandler;
    private final LauncherNavigator launcherNavigator;
    // Only toggleOverlay and toggleChatScreen change this flag, and each just inverts it.
    private boolean overlayOpen = false;
    // Set only after a successful fetch. Until then onConfigReset writes nothing, so local
    // defaults cannot overwrite the account.
    private boolean settingsLoaded = false;

    // Volatile so that a UUID written by fetchSettings is seen by threads calling isOwner. It
    // stays null until a fetch succeeds.
    @Nullable
    private volatile UUID ownerUuid;

    @Inject
    SocialModule(KeyBindHandler keyBindRegistry,
                 ScreenshotApi chatOverlayDispatcher,
                 ScreenHolder2 webUi,
                 WishScreenRouter router,
                 Provider<CoreApi> coreAPIProvider,
                 UiActions moduleDispatcher,
                 class_310 minecraft,
                 ClientBootstrap frontendHandler, LauncherNavigator launcherNavigator) {
        this.keyBindRegistry = keyBindRegistry;
        this.chatOverlay = chatOverlayDispatcher;
        this.webUi = webUi;
        this.router = router;
        this.coreApiProvider = coreAPIProvider;
        this.moduleDispatcher = moduleDispatcher;
        this.frontendHandler = frontendHandler;
        this.minecraft = minecraft;
        this.launcherNavigator = launcherNavigator;
    }

    @Override
    public void initialize() {
        SocialScreen2.register();

        this.keyBindRegistry.register(
                () -> this.config.keyToggleOverlay,
                () -> {
                    // While the flag is set, the key calls toggleOverlay, which reloads
                    // chatOverlay and clears the flag; otherwise it opens the social screen.
                    if (this.overlayOpen) {
                        this.toggleOverlay();
                    } else {
                        this.openSocial();
                    }
                }
        );
        SelectionListener.SELECTION_EVENT.subscribe(selection -> {
            // Only the exact selection string "social" opens the screen.
            if (selection.equals("social")) {
                this.openSocial();
            }
        });
    }

    public void fetchSettings() {
        // Cleared first, so during a fetch, and after one that fails or returns early, isOwner is
        // false for every UUID.
        this.ownerUuid = null;
        try {
            final AuthenticatedUser owner = this.coreApiProvider.get().getSession();
            final PrivacySettings communicationSettings = this.coreApiProvider.get().readAccount();
            // The session is read before readAccount and compared by reference afterwards. A null
            // session, or one replaced while the account was read, makes the fetched settings be
            // discarded.
            if (owner == null || owner != this.coreApiProvider.get().getSession()) {
                return;
            }
            this.config.blockUnknownFriendRequests = communicationSettings.isBlockUnknownFriendRequests();
            this.config.blockNonFriendChats = communicationSettings.isBlockNonFriendChats();
            this.config.restrictStatusBroadcast = communicationSettings.isRestrictStatusBroadcast();
            // This is the only place that sets settingsLoaded, and nothing shown sets it back to
            // false.
            this.settingsLoaded = true;
            this.ownerUuid = owner.userId;
        } catch (IOException ignored) {
        }
    }

    public boolean canSeeStatus(UUID owner) {
        // Needs an owner match and both flags false. Example: a matching owner with
        // restrictStatusBroadcast true gives false.
        return this.isOwner(owner) && !this.config.hideLocation && !this.config.restrictStatusBroadcast;
    }

    public boolean isOwner(UUID owner) {
        // If ownerUuid is null, equals returns false; a null owner argument throws
        // NullPointerException.
        return owner.equals(this.ownerUuid);
    }

    public void refreshSettings() {
        this.fetchSettings();
        // stop runs after fetchSettings returns, including when that fetch swallowed an
        // IOException.
        this.frontendHandler.stop();
    }

    @Override
    public void onConfigReset() {
        try {
            if (!this.settingsLoaded) {
                return;
            }
            // Sends only the three privacy fields. hideLocation and the notification settings stay
            // local, and a failed write is dropped silently.
            this.coreApiProvider.get().writeAccount(
                    new PrivacySettings(this.config.blockUnknownFriendRequests, this.config.blockNonFriendChats, this.config.restrictStatusBroadcast));
        } catch (IOException ignored) {
        }
    }

    public void toggleOverlay() {
        this.chatOverlay.reload();
        this.overlayOpen = !this.overlayOpen;
    }


    public void openSocial() {
        this.openScreen(true);
    }

    public void openScreen(boolean setScreen) {
        // Routing happens only when a screen is wanted and the router reports SOCIAL as
        // native-active; its callback then runs toggleChatScreen(true).
        if (setScreen && this.router.isNativeActive(WishUiDestination.SOCIAL)) {
            this.router.route(WishUiDestination.SOCIAL, () -> this.toggleChatScreen(true));
            return;
        }
        this.toggleChatScreen(setScreen);
    }

    private void toggleChatScreen(boolean setScreen) {
        // The overlay is cleared and the flag flipped even when setScreen is false and no screen
        // opens.
        this.chatOverlay.clear();
        if (setScreen) {
            MinecraftHelper.openScreen(this.webUi.getOrCreateScreen());
        }
        this.overlayOpen = !this.overlayOpen;
    }

    public boolean isOverlayOpen() {
        return this.overlayOpen;
    }

    public static final class SocialSettings extends ModuleConfig {
        @SettingInfo(
                key = "keyToggleOverlay",
                translationKey = "wish.modules.social.keyToggleOverlay",
                defaultValue = "16,9",
                order = @Order(value = 1)
        )
        public KeyCombo keyToggleOverlay;

        /**
         * Volatile, like restrictStatusBroadcast, because canSeeStatus reads both fields.
         */
        @SettingInfo(
                key = "hideLocation",
                translationKey = "wish.modules.social.hideLocation",
                defaultValue = "false",
                order = @Order(value = 2)
        )
        public volatile boolean hideLocation;

        /**
         * blockUnknownFriendRequests, blockNonFriendChats and restrictStatusBroadcast are the
         * three fields that fetchSettings overwrites and onConfigReset sends.
         */
        @SettingInfo(
                key = "blockUnknownFriendRequests",
                translationKey = "wish.modules.social.blockUnknownFriendRequests",
                defaultValue = "false",
                order = @Order(value = 3)
        )
        public boolean blockUnknownFriendRequests;

        @SettingInfo(
                key = "blockNonFriendChats",
                translationKey = "wish.modules.social.blockNonFriendChats",
                defaultValue = "true",
                order = @Order(value = 4)
        )
        public boolean blockNonFriendChats;

        @SettingInfo(
                key = "restrictStatusBroadcast",
                translationKey = "wish.modules.social.restrictStatusBroadcast",
                defaultValue = "false",
                order = @Order(value = 5)
        )
        public volatile boolean restrictStatusBroadcast;

        /**
         * Placed at order 10, between the privacy settings at orders 2 to 5 and the notification
         * toggles at orders 11 to 15.
         */
        @Order(value = 10)
        public ModDescriptor notifications = new ModDescriptor("wish.titles.notifications");

        @SettingInfo(
                key = "onlineNotifications",
                translationKey = "wish.modules.social.onlineNotifications",
                defaultValue = "true",
                order = @Order(value = 11)
        )
        public boolean onlineNotifications;

        @SettingInfo(
                key = "locationNotifications",
                translationKey = "wish.modules.social.locationNotifications",
                defaultValue = "true",
                order = @Order(value = 12)
        )
        public boolean locationNotifications;

        @SettingInfo(
                key = "messageNotifications",
                translationKey = "wish.modules.social.messageNotifications",
                defaultValue = "true",
                order = @Order(value = 13)
        )
        public boolean messageNotifications;

        @SettingInfo(
                key = "messageSound",
                translationKey = "wish.modules.social.messageSound",
                defaultValue = "true",
                order = @Order(value = 14)
        )
        public boolean messageSound;

        /**
         * Depends on messageSound, starts at 50 and moves in steps of 1.
         */
        @SettingInfo(
                key = "messageSoundVolume",
                translationKey = "wish.modules.social.messageSoundVolume",
                defaultValue = "50",
                dependsOn = @Dependency(key = "messageSound"),
                order = @Order(value = 15)
        )
        @Range(step = 1)
        public int messageSoundVolume;

        /**
         * Always reports enabled, while isSupported always reports false.
         */
        @Override
        public boolean isEnabled() {
            return true;
        }

        @Override
        public boolean isSupported() {
            return false;
        }
    }
}
