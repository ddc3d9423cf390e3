/*
 * Counts left and right mouse clicks over a rolling one-second window of 20 buckets of 50 ms each,
 * with one ClickCounter per button. Clicks are recorded from mouse events. At the end of each
 * tick, the change in each count since the last report is passed to the callback when either
 * changed. Both handlers do nothing while the source module is disabled, and each constructed
 * counter subscribes to the events again.
 */
package net.selvotro.feather;

import java.util.Arrays;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A utility that tracks mouse click rates (CPS / Clicks Per Second) for both left and right buttons.
 * <p>
 * It maintains a rolling one second window for clicks and registers listeners with the client game events
 * so it can automatically update its statistics and notify an optional callback when changes occur.
 */
public class CpsCounter {

    private static final int HISTORY_SIZE = 20;
    private static final long BUCKET_MS = 50L;

    private static final double MIN_DELTA = 0.01D;
    private static final int LEFT = 0;
    private static final int RIGHT = 1;

    private final ModBase<?> source;
    private final CpsCallback listener;
    private final ClickCounter leftCounter = new ClickCounter();
    private final ClickCounter rightCounter = new ClickCounter();


    public CpsCounter(@NotNull ModBase<?> source) {
        this(source, null);
    }

    public CpsCounter(@NotNull ModBase<?> source, @Nullable CpsCallback listener) {
        this.source = Objects.requireNonNull(source);
        this.listener = listener;

        register();
    }

    private void register() {
        TickEvents.TICK_LISTENERS.subscribe(this::onGameEvent);
        InputEvents.mouseButtonEvents.subscribe(this::onClick);
    }

    private void onGameEvent(TickEvents.Phase phase) {
        // Only the END phase reports, so there is at most one callback per tick.
        if (!source.isEnabled3() || phase != TickEvents.Phase.END) return;
        notifyChanged();
    }

    private void onClick(int key, int action, int modifers) {
        // action 0 is a button release
        if (!source.isEnabled3() || action == 0) return;

        if (key == LEFT) {
            leftCounter.record();
        } else if (key == RIGHT) {
            rightCounter.record();
        }
    }

    private void notifyChanged() {
        double leftDelta = leftCounter.delta();
        double rightDelta = rightCounter.delta();

        // With a null listener the counters still advance; only the notification is skipped.
        if ((leftDelta != 0.0D || rightDelta != 0.0D) && listener != null) {
            listener.onCpsChanged(leftDelta, rightDelta);
        }
    }

    public double getLeftCps() {
        return leftCounter.rate();
    }

    public double getRightCps() {
        return rightCounter.rate();
    }

    final static class ClickCounter {
        /**
         * Ring of per-bucket click counts; head is the current bucket, and total always equals the
         * sum of all buckets.
         */
        private final int[] buckets = new int[HISTORY_SIZE];
        private int head;
        private int total;
        private long lastTime = DesktopHelper.getTimeMillis();
        private double lastReported;

        void record() {
            advance();
            buckets[head]++;
            total++;
        }

        double rate() {
            advance();
            // The rate is the raw click count over the last second, so 7 clicks read as 7.0.
            return total;
        }

        double delta() {
            advance();

            double current = total;

            if (current == lastReported) {
                return 0;
            }

            double diff = current - lastReported;

            if (Math.abs(diff) <= MIN_DELTA) return 0;

            // Example: with 5 last reported and 7 now, it returns 2 and remembers 7; a second call
            // with no new clicks returns 0.
            lastReported = current;
            return diff;
        }

        private void advance() {
            long now = DesktopHelper.getTimeMillis();
            long elapsed = now - lastTime;
            if (elapsed < BUCKET_MS) return;

            // Example: 130 ms elapsed moves head 2 buckets, dropping their old counts from total.
            // lastTime is set 30 ms back so the remainder counts toward the next step.
            int steps = (int) (elapsed / BUCKET_MS);
            // A gap of a full second or more leaves nothing in the window, so everything is
            // cleared at once rather than stepping 20 times.
            if (steps >= HISTORY_SIZE) {
                Arrays.fill(buckets, 0);
                total = 0;
                head = 0;
            } else {
                for (int i = 0; i < steps; i++) {
                    head = (head + 1) % HISTORY_SIZE;
                    total -= buckets[head];
                    buckets[head] = 0;
                }
            }
            lastTime = now - (elapsed % BUCKET_MS);
        }
    }

    @FunctionalInterface
    public interface CpsCallback {
        void onCpsChanged(double leftDelta, double rightDelta);
    }


}
