/*
 * Keeps one repeating task that sends "/tip all" at the configured interval while the submodule
 * can run. activate and tick create the task and deactivate cancels it. scheduleTip always cancels
 * the old task first, so tipTask holds at most one live task.
 */
package net.selvotro.feather;

import net.selvotro.vendor.javax.inject.Inject;
import net.minecraft.class_310;

import org.jetbrains.annotations.NotNull;

public class AutoTip extends Module2 {
    private static final long TICKS_PER_SECOND = 20L;
    private final class_310 client;
    private final TaskScheduler scheduler;
    private RepeatingTask tipTask = null;

    @Inject
    AutoTip(@NotNull ServerDetector serverDetector, class_310 client, TaskScheduler scheduler) {
        super(serverDetector);
        this.client = client;
        this.scheduler = scheduler;
    }

    @Override
    public boolean isEnabled() {
        return getSettings().autoTipEnabled;
    }

    @Override
    public void tick() {
        if (!canRun()) {
            return;
        }

        // Runs on every tick that canRun allows, but only schedules when no task exists, so
        // at most one task exists.
        if (tipTask == null) {
            scheduleTip();
        }
    }

    @Override
    public void activate() {
        super.activate();
        scheduleTip();
    }

    @Override
    public void deactivate() {
        super.deactivate();
        cancelTip();
    }

    private void cancelTip() {
        if (tipTask != null) {
            tipTask.cancel();
            tipTask = null;
        }
    }

    private void scheduleTip() {
        cancelTip();
        // The interval is read only here, so a changed autoTipInterval applies only when
        // scheduleTip runs again. For example, 900 times 20 gives 18000. Each run re-checks canRun
        // and client.method_1562(), and skips the send while either check fails.
        tipTask = scheduler.scheduleRepeatingInline(() -> {
            if (!canRun()) {
                return;
            }

            if (client.method_1562() != null) {
                ChatCommandSender.sendMessage("/tip all");
            }

        }, 0, getSettings().autoTipInterval * TICKS_PER_SECOND);
    }
}
