/*
 * Turns social events into queued notifications: an incoming message, a friend's location update
 * and a friend coming online each become a skin notification handed to the notification manager.
 * Each handler first returns early when the user's own chat status is BUSY or the matching toggle
 * in the social config is off; the config is read through the provider on every event, so current
 * settings apply.
 */
package net.selvotro.feather;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Provider;
import net.selvotro.vendor.javax.inject.Singleton;
import net.minecraft.class_3417;

import org.apache.commons.lang3.StringUtils;

@Singleton
public class FriendNotifications {

    private final ChatServerModule chatModule;
    private final NotificationManager notifications;
    private final Provider<SocialModule> socialProvider;

    private void playNotificationSound() {
        if (!this.socialProvider.get().getConfig().messageSound) {
            return;
        }

        // The volume setting is divided by 100, so a setting of 50 plays at 0.5.
        float volume = this.socialProvider.get().getConfig().messageSoundVolume / 100.0F;
        SoundUtil.playSoundAtListener(class_3417.field_14627, volume);
    }

    @Inject
    FriendNotifications(ChatServerModule chatServerModule, NotificationManager notificationsHandler, Provider<SocialModule> socialProvider) {
        this.chatModule = chatServerModule;
        this.notifications = notificationsHandler;
        this.socialProvider = socialProvider;
    }

    public void onMessageReceived(GroupChatMessage messageReceived) {
        if (this.chatModule.getStatus() == OnlineStatus.BUSY || !this.socialProvider.get().getConfig().messageNotifications) {
            return;
        }

        // The message is shortened to at most 30 characters by StringUtils.abbreviate, ending in
        // an ellipsis when cut; the sound and the MESSAGE kind are applied inside the callback,
        // just before enqueuing.
        SkinNotification.showNotification(messageReceived.getMinecraftUuid(), messageReceived.getMinecraftUsername(), StringUtils.abbreviate(messageReceived.getMessage(), 30), notification -> {
            this.playNotificationSound();

            notification.setKind(FlowNotifications.Kind.MESSAGE);
            this.notifications.enqueue(notification);
        });
    }

    public void onLocationUpdate(PlayerLocation location) {
        if (this.chatModule.getStatus() == OnlineStatus.BUSY || !this.socialProvider.get().getConfig().locationNotifications) {
            return;
        }

        // An update without a location has nothing to report, so no notification is built.
        if (location.getLocation() == null) {
            return;
        }

        String message = String.format(TextUtils.translate("wish.notifications.friendPlaying"), location.getMinecraftUsername(), location.getLocation());

        SkinNotification.showNotification(location.getMinecraftUuid(), location.getMinecraftUsername(), message, this.notifications::enqueue);
    }

    public void onStatusChange(PlayerStatusUpdatePacket status) {
        if (this.chatModule.getStatus() == OnlineStatus.BUSY || !this.socialProvider.get().getConfig().onlineNotifications) {
            return;
        }

        // Any status other than ONLINE is ignored.
        if (status.getStatus() != OnlineStatus.ONLINE) {
            return;
        }

        String message = String.format(TextUtils.translate("wish.notifications.friendOnline"), status.getMcUsername());

        SkinNotification.showNotification(status.getMcId(), status.getMcUsername(), message, this.notifications::enqueue);
    }
}
