/*
 * Tracks the partner server joined at login and shows a one-time partner notice plus a points
 * notification. register() must be called once to hook the login and leave events and to load the
 * saved per-address timestamps. At login, a server address that maps to a collection id switches
 * the cosmetic collection, and the matching leave event switches it back. tryNotifyPartner
 * rate-limits the partner notice per address using timestamps persisted to a JSON file in the misc
 * directory.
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
public class PartnerServerNotifier {
  private final ServerListManager2 serverIds;
  private final CollectionManager cosmetics;
  private final NotificationHandler notifications;
  /**
   * Collection id of the partner server currently joined, or null when none; it blocks a second
   * switch until the leave event clears it.
   */
  private UUID partnerServerId = null;

  private final File notificationFile;

  private static final int COOLDOWN_DAYS = 2;

  /**
   * Maps a server address to the LocalDateTime.toString() of its last partner notice; it is filled
   * from disk by loadNotified and written back on every new notice.
   */
  private final Map<String, String> notifiedServers = new HashMap<>();

  @Inject
  PartnerServerNotifier(
      ServerListManager2 serverIds,
      CollectionManager cosmetics,
      NotificationHandler notifications,
      @FeatherPathModule.MiscDir Path miscDir) {
    this.serverIds = serverIds;
    this.cosmetics = cosmetics;
    this.notifications = notifications;

    notificationFile = miscDir.resolve("server_cosmetic_notifications.json").toFile();
  }

  public void register() {
    // Addresses with no collection id are ignored, and while a partner collection is already
    // active, later logins are ignored too.
    LoginListener.EVENT.add(
        (LoginListener) (serverList, ip, model) -> {
          UUID customCollectionId = serverIds.getCollectionId(ip);
          if (customCollectionId == null) return;
          if (partnerServerId != null) return;

          cosmetics.setCollection(customCollectionId);

          partnerServerId = customCollectionId;
          if (tryNotifyPartner(ip)) {
            Notification notification =
                new Notification(
                    "feather.titles.partnerServer", "feather.notifications.partnerServer");
            notification.setDuration(6000);
            notifications.show(notification);
          }
        });

    // Only resets state that login set, so leaving a server that is not a partner changes nothing.
    PlayerHandlerListener.leaveEvent.add(
        (PlayerHandlerListener) (listener, player) -> {
          if (partnerServerId != null) {
            cosmetics.setCollection(null);
            partnerServerId = null;
          }
        });

    loadNotified();
  }

  /**
   * Returns true and records the current time when the address has no usable timestamp or its
   * cooldown has passed. A missing or unparsable entry throws inside the try and is swallowed, so
   * it counts as never notified. Example: notified at noon on day 1, a login at 11:00 on day 3
   * gives noon day 3, which is after now, so it returns false; at 12:01 it returns true.
   */
  private boolean tryNotifyPartner(String address) {
    try {
      LocalDateTime lastNotified =
          LocalDateTime.parse(notifiedServers.getOrDefault(address, ""));
      if (lastNotified.plusDays(COOLDOWN_DAYS).isAfter(LocalDateTime.now())) {
        return false;
      }
    } catch (Exception ignored) {

    }

    notifiedServers.put(address, LocalDateTime.now().toString());
    saveNotified();
    return true;
  }

  /**
   * The map is replaced only after a successful read; a missing or unreadable file leaves the
   * current contents as they are.
   */
  private void loadNotified() {
    if (notificationFile.exists()) {
      try {
        Map<String, String> data =
            (Map<String, String>) Sources.fromFile(notificationFile)
                .read(new TypeToken<Map<String, String>>() {}.getType());
        notifiedServers.clear();
        notifiedServers.putAll(data);
      } catch (Exception ignored) {

      }
    }
  }

  private void saveNotified() {
    // Creates the misc directory if needed, since the write targets a file inside it.
    notificationFile.getParentFile().mkdirs();
    Sources.fromFile(notificationFile).writeJson(notifiedServers);
  }

  private void playPointsSound() {
    SoundPlayer.playSoundAtListener(class_3417.field_14627, 0.5f);
  }

  /**
   * Expects a JSON array whose element at index 1 is an object with integer pointDelta and
   * extraDelta. Example: 5 and 3 give 8, so the message and sound play; a sum of 0 or less shows
   * nothing. Any parse or shape error is swallowed.
   */
  public void onPointsUpdate(String json) {
    try {
      JsonArray array = GsonHolder.getGson().fromJson(json, JsonArray.class);
      JsonObject data = array.get(1).getAsJsonObject();

      int points = data.get("pointDelta").getAsInt() + data.get("extraDelta").getAsInt();
      if (points > 0) {
        String text =
            String.format(TextUtil.translate("feather.notifications.pointsAdded"), points);
        Notification notification = new Notification("feather.selection.store", text);
        notification.setDuration(8000);
        notifications.show(notification);

        playPointsSound();
      }
    } catch (Exception ignored) {

    }
  }
}
