/*
 * Reports a player's latency from the entry that method_2871 returns for the player's profile id.
 * For the local player, a latency of 1 falls back to method_1558's field_3758 instead. The
 * needsRefresh flag links getPing and refresh: that fallback clears the flag and starts a refresh
 * loop, and any other outcome of getPing sets it again, which stops the loop.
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
    private final PingTracker refreshThrottle = new PingTracker();

    private final class_310 minecraft;
    private final TaskScheduler scheduler;
    private boolean needsRefresh = true;

    @Inject
    public PlayerPingTracker(class_310 minecraft, TaskScheduler scheduler) {
        this.minecraft = minecraft;
        this.scheduler = scheduler;
        // The throttle advances once per tick, at the START phase only.
        TickEvents.TICK_LISTENERS.register(phase -> {
            if (phase == TickEvents.Phase.START) {
                refreshThrottle.tick();
            }
        });
    }

    public void refresh() {
        refreshThrottle.throttle(minecraft.method_1558(), () -> {
            // While needsRefresh stays false, each throttled run schedules another refresh after a
            // delay of 300, so the cycle repeats until getPing sets the flag.
            if (!this.needsRefresh) {
                this.scheduler.scheduleDelayed(this::refresh, 300L);
            }
        });
    }

    public int getPing(class_1657 player) {
        if (minecraft.field_1724 == null || minecraft.method_1558() == null || player == null) {
            needsRefresh = true;
            return 0;
        }

        class_634 connection = minecraft.method_1562();
        if (connection == null) {
            needsRefresh = true;
            return 0;
        }

        class_640 playerInfo = connection.method_2871(MinecraftAccess.getProfileId(player.method_7334()));
        if (playerInfo == null) {
            // Player not in tab list
            needsRefresh = true;
            return 0;
        }

        int latency = playerInfo.method_2959();

        // For the local player a latency of 1 falls back to the server entry's ping and schedules refreshes
        if (latency == 1 && player == minecraft.field_1724) {
            if (needsRefresh) {
                needsRefresh = false;
                this.scheduler.scheduleDelayed(this::refresh, 0L);
            }

            return (int) minecraft.method_1558().field_3758;
        }

        // Every non-fallback result sets the flag, so a later fallback starts a fresh refresh
        // cycle.
        needsRefresh = true;
        return latency;
    }

    public int getLocalPing() {
        return getPing(minecraft.field_1724);
    }
}
