/*
 * Ties partner-server cosmetics to the connection. On login it asks the server-list metadata for a
 * collection id for the host and selects it in the store, and on leave it clears the selection. A
 * partner toast is limited per host name by a cooldown, with last-notified times kept in a JSON
 * file in the misc directory. handlePointsMessage separately turns a points update into a toast
 * with a sound. register must run to attach both listeners and load the saved times.
 */
package net.selvotro.feather;

import com.google.common.reflect.TypeToken;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;
import net.minecraft.class_3417;

@Singleton
public class CosmeticNotificationHandler {
    private final ServerlistMetadataHandler serverMetadata;
    private final StoreDispatcher storeDispatcher;
    private final NotificationManager notificationsHandler;
    /**
     * Set while a partner collection is selected; it blocks a second selection until the leave
     * listener resets it.
     */
    private UUID partnerServerUuid = null;

    private final File storageFile;

    private static final int NOTIFICATION_COOLDOWN_DAYS = 2;
    /**
     * Maps a host name to a LocalDateTime.toString value, read back with LocalDateTime.parse.
     */
    private final Map<String, String> lastNotifiedTimes = new HashMap<>();

    @Inject
    CosmeticNotificationHandler(ServerlistMetadataHandler serverlistMetadataHandler,
            StoreDispatcher storeDispatcher,
            NotificationManager notificationsHandler,
            @FeatherPathModule.MiscDir Path miscPath) {
        this.serverMetadata = serverlistMetadataHandler;
        this.storeDispatcher = storeDispatcher;
        this.notificationsHandler = notificationsHandler;
        this.storageFile = miscPath.resolve("server_cosmetic_notifications.json").toFile();
    }

    public void register() {
        LoginListener.EVENT.register((player, hostName, port) -> {
            UUID cosmetics = this.serverMetadata.getCollectionId(hostName);
            // Only the first partner login with nothing selected applies; a later login before a
            // leave is ignored.
            if (cosmetics != null && this.partnerServerUuid == null) {
                this.storeDispatcher.setSelectedCollection(cosmetics);
                this.partnerServerUuid = cosmetics;

                if (this.notifyPartnerServerOnce(hostName)) {
                    var notification = new Toast("wish.titles.partnerServer",
                            "wish.notifications.partnerServer");
                    notification.setLifespan(6000L);
                    this.notificationsHandler.enqueue(notification);
                }
            }
        });

        PlayerHandlerListener.leaveEvent.register((player, handler) -> {
            if (this.partnerServerUuid != null) {
                this.storeDispatcher.setSelectedCollection(null);
                this.partnerServerUuid = null;
            }
        });

        // Loaded after the listeners are attached; a successful read replaces the whole in-memory
        // map.
        this.loadEntries();
    }

    private boolean notifyPartnerServerOnce(String hostName) {
        try {
            // A host with no entry yields an empty string, which fails to parse; that exception,
            // like a corrupt stored value, is swallowed and the host is notified. Example: a time
            // stored 47 hours ago plus 2 days is still ahead, so false.
            LocalDateTime lastNotification = LocalDateTime.parse(this.lastNotifiedTimes.getOrDefault(hostName, ""));
            if (lastNotification.plusDays(NOTIFICATION_COOLDOWN_DAYS).isAfter(LocalDateTime.now()))
                return false;
        } catch (Exception e) {
        }

        // Remember this server and store
        this.lastNotifiedTimes.put(hostName, LocalDateTime.now().toString());
        // Written on every notification so the cooldown holds across restarts.
        this.saveEntries();
        return true;
    }

    private void loadEntries() {
        if (this.storageFile.exists()) {
            try {
                Map<String, String> entries = (Map<String, String>) Sources.fromFile(this.storageFile)
                        .read(new TypeToken<Map<String, String>>() {}.getType());
                this.lastNotifiedTimes.clear();
                this.lastNotifiedTimes.putAll(entries);
            } catch (Exception e) {
            }
        }
    }

    private void saveEntries() {
        this.storageFile.getParentFile().mkdirs();
        Sources.fromFile(this.storageFile)
                .writeJson(this.lastNotifiedTimes);
    }

    private void playNotificationSound() {
        SoundUtil.playSoundAtListener(class_3417.field_14627, 0.5f);
    }

    public void handlePointsMessage(String message) {
        try {
            // Expects a JSON array whose element at index 1 has integer pointDelta and extraDelta;
            // any missing piece or parse error lands in the empty catch. Example: 5 and 3 give
            // total 8, formatted into the translated text; a total of 0 or less shows nothing.
            JsonArray jsonArray = GsonProvider.getGson()
                    .fromJson(message, JsonArray.class);

            // The second element holds the point deltas
            JsonObject jsonObject = jsonArray.get(1)
                    .getAsJsonObject();
            int pointDelta = jsonObject.get("pointDelta")
                    .getAsInt();
            int extraDelta = jsonObject.get("extraDelta").getAsInt();
            int total = pointDelta + extraDelta;

            if (total > 0) {
                String notificationMessage = String.format(
                        TextUtils.translate("wish.notifications.pointsAdded"),
                        total);

                var notification = new Toast("wish.selection.store", notificationMessage);
                notification.setLifespan(8000L);
                this.notificationsHandler.enqueue(notification);
                this.playNotificationSound();
            }
        } catch (Exception e) {
        }
    }
}
