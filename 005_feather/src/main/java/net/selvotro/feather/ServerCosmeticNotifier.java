/*
 * Tells the cosmetics client which partner server the player has joined and clears it on
 * disconnect. It shows a notification on join at most once every two days per server name. Those
 * last-notified times live in notifiedServers and are stored as JSON in the data directory. It
 * also turns point-change messages into notifications. register must be called once to hook up the
 * events and load the stored times.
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
public class ServerCosmeticNotifier {
    private final ServerResources uuidResolver;
    private final CosmeticsClient cosmeticsClient;
    private final Notifier notifier;
    /**
     * Holds the partner server currently set on the cosmetics client, or null when there is none.
     */
    private UUID partnerServerUuid = null;
    private final File storageFile;
    private static final int cooldownDays = 2;
    private final Map<String, String> notifiedServers = new HashMap<>();

    @Inject
    ServerCosmeticNotifier(ServerResources uuidResolver,
                           CosmeticsClient cosmeticsClient,
                           Notifier notifier,
                           @PathQualifiers.DataDirectory Path dataDirectory) {
        this.uuidResolver = uuidResolver;
        this.cosmeticsClient = cosmeticsClient;
        this.notifier = notifier;
        this.storageFile = dataDirectory.resolve("server_cosmetic_notifications.json").toFile();
    }

    public void register() {
        ServerJoinEvents.JOIN.register((connection, name, address) -> {
            UUID serverUuid = uuidResolver.resolveUuid(name);
            // Once a partner is set, later joins are ignored until a disconnect clears it.
            if (serverUuid == null || partnerServerUuid != null) {
                return;
            }
            cosmeticsClient.setPartnerServer(serverUuid);
            partnerServerUuid = serverUuid;
            if (shouldNotify(name)) {
                Notification notification = new Notification("feather.titles.partnerServer", "feather.notifications.partnerServer");
                notification.setDuration(6000L);
                notifier.show(notification);
            }
        });
        ServerDisconnectEvents.EVENT.register((connection, client) -> {
            if (partnerServerUuid == null) {
                return;
            }
            cosmeticsClient.setPartnerServer(null);
            partnerServerUuid = null;
        });
        // Loads the stored times after the listeners are hooked up.
        load();
    }

    private boolean shouldNotify(String name) {
        try {
            String lastNotified = notifiedServers.getOrDefault(name, "");
            // A missing or unparsable timestamp throws and is ignored, so that server is treated
            // as never notified.
            LocalDateTime lastDateTime = LocalDateTime.parse(lastNotified);
            // Suppressed for two days, e.g. last notified at noon on day 0 means quiet until noon
            // on day 2.
            if (lastDateTime.plusDays(cooldownDays).isAfter(LocalDateTime.now())) {
                return false;
            }
        } catch (Exception ignored) {
        }
        // The time is recorded and saved before returning true, so the cooldown holds across
        // restarts.
        notifiedServers.put(name, LocalDateTime.now().toString());
        save();
        return true;
    }

    private void load() {
        if (!storageFile.exists()) return;
        try {
            // Replaces the map only after a successful read; any failure leaves the current
            // contents as they are.
            Map<String, String> loaded = (Map<String, String>) JsonFiles.open(storageFile).read(new TypeToken<Map<String, String>>() {}.getType());
            notifiedServers.clear();
            notifiedServers.putAll(loaded);
        } catch (Exception ignored) {
        }
    }

    private void save() {
        // Creates the data directory if needed so the write has a parent folder.
        storageFile.getParentFile().mkdirs();
        JsonFiles.open(storageFile).writer().write(notifiedServers);
    }

    private void playNotifySound() {
        SoundPlayer.play(class_3417.field_14627, 0.5f);
    }

    public void handlePointsMessage(String message) {
        try {
            JsonArray array = GsonHolder.gson().fromJson(message, JsonArray.class);
            // Expects a JSON array whose element at index 1 is an object with pointDelta and
            // extraDelta.
            JsonObject payload = array.get(1).getAsJsonObject();
            int amount = payload.get("pointDelta").getAsInt() + payload.get("extraDelta").getAsInt();
            // Only a positive sum is announced, e.g. 5+3=8 shows the notification; zero or less
            // shows nothing, and malformed input is dropped without a trace.
            if (amount > 0) {
                String text = String.format(Text.translate("feather.notifications.pointsAdded"), amount);
                Notification notification = new Notification("feather.selection.store", text);
                notification.setDuration(8000L);
                notifier.show(notification);
                playNotifySound();
            }
        } catch (Exception ignored) {
        }
    }
}
