/*
 * Reports a player's ping from the connection's player list entry, with one fallback for the local
 * player. When the local player's listed latency is exactly 1, the value comes from the server
 * data instead. A private ServerPingerImpl measures that value and is ticked at the START phase of
 * each client tick. The needsRefresh flag drives a refresh loop that starts at most once per run
 * and keeps rescheduling while the flag stays false. Any other branch of getPingFor sets the flag
 * back to true, which ends the loop after its next callback.
 */
package net.selvotro.feather;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;
import net.minecraft.class_1657;
import net.minecraft.class_310;
import net.minecraft.class_634;
import net.minecraft.class_640;

@Singleton
public class PlayerPingTracker {
  private final ServerPingerImpl pinger;
  private final class_310 client;
  private final TaskScheduler scheduler;
  /**
   * Starts true, so the first fallback read starts a refresh loop.
   */
  private boolean needsRefresh;

  @Inject
  public PlayerPingTracker(class_310 client, TaskScheduler scheduler) {
    this.pinger = new ServerPingerImpl();
    this.needsRefresh = true;
    this.client = client;
    this.scheduler = scheduler;
    TickEvents.clientTicks.addListener((phase) -> {
      if (phase == TickEvents.TickPhase.START) {
        pinger.tick();
      }
    });
  }

  /**
   * Pings the current server; the callback runs when the ping connection closes and reschedules
   * itself with a delay of 300 only while needsRefresh is still false.
   */
  public void refreshPing() {
    pinger.ping(client.method_1558(), () -> {
      if (!needsRefresh) {
        scheduler.scheduleAsync(this::refreshPing, 300L);
      }
    });
  }

  public int getPingFor(class_1657 player) {
    if (client.field_1724 != null &&
        client.method_1558() != null &&
        player != null) {
      class_634 connection = client.method_1562();
      if (connection == null) {
        needsRefresh = true;
        return 0;
      } else {
        class_640 entity = connection.method_2871(GameAccess.getProfileId(player.method_7334()));
        if (entity == null) {
          needsRefresh = true;
          return 0;
        } else {
          int time = entity.method_2959();
          // The first fallback call flips needsRefresh to false and schedules refreshPing with no
          // delay, while later calls just return the latest measured value.
          if (time == 1 && player == client.field_1724) {
            if (needsRefresh) {
              needsRefresh = false;
              scheduler.scheduleAsync(this::refreshPing, 0L);
            }

            // field_3758 holds the time between ping and pong, as recorded by ServerPingerImpl.
            return (int) client.method_1558().field_3758;
          } else {
            needsRefresh = true;
            return time;
          }
        }
      }
    } else {
      needsRefresh = true;
      return 0;
    }
  }

  public int getLocalPing() {
    return getPingFor(client.field_1724);
  }
}
