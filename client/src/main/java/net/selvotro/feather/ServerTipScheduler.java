/*
 * Sends the chat command "/tip all" on a repeating schedule while auto-tipping is enabled in the
 * config and the feature is available. Calling activate, or onDisconnect while the feature is
 * available, starts the repeat. Calling deactivate cancels it. At most one repeat exists, because
 * scheduling always cancels the previous one first. Each run checks availability and the network
 * handler again before sending.
 */
package net.selvotro.feather;

import net.selvotro.vendor.javax.inject.Inject;
import net.minecraft.class_310;
import net.minecraft.class_634;

import org.jetbrains.annotations.NotNull;

public class ServerTipScheduler extends ServerInfoFeature {

    /**
     * Multiplier applied to autoTipInterval to get the repeat period; an interval of 60 gives
     * 1200.
     */
    private static final long TIP_INTERVAL_TICKS = 20L;

    private final class_310 minecraft;
    private final TaskScheduler scheduler;
    /**
     * Handle of the running repeat, or null when there is none; only scheduleTips sets it and only
     * cancelTipTask clears it.
     */
    private RepeatingTask tipTask = null;

    @Inject
    ServerTipScheduler(@NotNull ServerDetector serverInfoHandler, class_310 minecraft, TaskScheduler scheduler) {
        super(serverInfoHandler);
        this.minecraft = minecraft;
        this.scheduler = scheduler;
    }

    @Override
    public boolean isSupported() {
        return this.getConfig().autoTipEnabled;
    }

    @Override
    public void onDisconnect() {
        if (!isAvailable()) {
            return;
        }

        this.scheduleTips();
    }

    @Override
    public void activate() {
        super.activate();

        this.scheduleTips();
    }

    @Override
    public void deactivate() {
        super.deactivate();

        this.cancelTipTask();
    }

    private void cancelTipTask() {
        if (tipTask != null) {
            tipTask.cancel();
            tipTask = null;
        }
    }

    private void scheduleTips() {
        // Cancelling first keeps a single repeat alive when activate and onDisconnect both
        // schedule.
        cancelTipTask();

        tipTask = scheduler.scheduleRepeatingInline(() -> {
            // Availability is rechecked on every run, because the task keeps repeating until
            // deactivate cancels it.
            if (!isAvailable()) {
                return;
            }

            class_634 netHandler = minecraft.method_1562();
            if (netHandler != null) {
                ChatSender2.sendMessage("/tip all");
            }
        }, 0L, this.getConfig().autoTipInterval * TIP_INTERVAL_TICKS);
    }
}
