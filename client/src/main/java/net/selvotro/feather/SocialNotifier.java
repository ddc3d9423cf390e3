/*
 * Turns incoming social events into avatar notifications. Each handler returns early when presence
 * reports BUSY or when the matching notification setting is off. It then builds the notification
 * from the player's id and name and shows it through NotificationHandler. Only chat messages also
 * play a sound.
 */
package net.selvotro.feather;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Provider;
import net.selvotro.vendor.javax.inject.Singleton;
import net.minecraft.class_3417;

import org.apache.commons.lang3.StringUtils;

@Singleton
public class SocialNotifier {

    private final ChatServerModule presence;
    private final NotificationHandler chatNotifier;
    private final Provider<SocialModule> socialModuleProvider;

    /**
     * The settings are read on each call, so toggling messageSound applies to the next message.
     */
    private void playMessageSound() {
        if (!socialModuleProvider.get().getConfig().messageSound) return;
        SoundPlayer.playSoundAtListener(class_3417.field_14627, socialModuleProvider.get().getConfig().messageSoundVolume / 100f);
    }

    @Inject
    SocialNotifier(ChatServerModule presence, NotificationHandler chatNotifier, Provider<SocialModule> socialModuleProvider) {
        this.presence = presence;
        this.chatNotifier = chatNotifier;
        this.socialModuleProvider = socialModuleProvider;
    }

    public void onMessageReceived(GroupChatMessage message) {
        if (presence.getStatus() == OnlineStatus.BUSY || !socialModuleProvider.get().getConfig().messageNotifications)
            return;
        // StringUtils.abbreviate cuts the text to at most 30 characters including the ellipsis, so
        // a 40-character message shows 27 characters plus "...". The sound plays only once the
        // notification has been created.
        AvatarNotification.createWithAvatar(
            message.getMinecraftUuid(),
            message.getMinecraftUsername(),
            StringUtils.abbreviate(message.getMessage(), 30),
            (notification) -> {
                playMessageSound();
                chatNotifier.show(notification);
            }
        );
    }

    public void onFriendPlaying(PlayerLocationPacket location) {
        if (presence.getStatus() == OnlineStatus.BUSY || !socialModuleProvider.get().getConfig().locationNotifications)
            return;

        // Location updates without a location are ignored.
        if (location.getLocation() == null) return;

        String message = String.format(TextUtil.translate("feather.notifications.friendPlaying"), location.getUsername(), location.getLocation());

        AvatarNotification.createWithAvatar(
                location.getMinecraftId(),
                location.getUsername(),
                message,
                chatNotifier::show
        );
    }

    public void onFriendOnline(PlayerStatusMessage status) {
        if (presence.getStatus() == OnlineStatus.BUSY || !socialModuleProvider.get().getConfig().onlineNotifications)
            return;

        // Status messages other than ONLINE are ignored.
        if (status.getStatus() != PresenceStatus.ONLINE) return;

        String message = String.format(TextUtil.translate("feather.notifications.friendOnline"), status.getMcUsername());

        AvatarNotification.createWithAvatar(
                status.getMcId(),
                status.getMcUsername(),
                message,
                chatNotifier::show
        );
    }

}
