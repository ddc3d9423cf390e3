package net.selvotro.feather;

import java.util.Arrays;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

/**
 * A click-speed tracker counting left- and right-mouse clicks per second and reporting changes to an
 * optional listener.
 *
 * <p>Each click falls into one of 20 buckets of 50 ms; the reported CPS is the total across the
 * 1 s window. Counting happens on mouse button events ({@link InputEvents}) and change reporting on the
 * end phase of {@link TickEvents}, both only while the host is enabled.
 */
public class CpsTracker {
    /**
     * 20 buckets of 50 ms make a 1000 ms window, so the bucket total is already clicks per second.
     */
    private static final int BUCKET_COUNT = 20;
    private static final long BUCKET_MILLIS = 50L;
    private static final double MIN_DELTA = 0.01D;

    private static final int BUTTON_LEFT = 0;
    private static final int BUTTON_RIGHT = 1;

    private final ModBase<?> host;
    private final SlidingWindowCounter leftCounter = new SlidingWindowCounter();
    private final SlidingWindowCounter rightCounter = new SlidingWindowCounter();
    private final ChangeListener callback;

    public CpsTracker(@NotNull ModBase<?> parent) {
        this(parent, null);
    }

    public CpsTracker(@NotNull ModBase<?> parent, @Nullable ChangeListener changeCallback) {
        this.host = Objects.requireNonNull(parent);
        this.callback = changeCallback;

        registerListeners();
    }

    private void registerListeners() {
        // Each constructed tracker adds itself to both static listener lists.
        TickEvents.TICK_LISTENERS.add(this::onRenderPhase);
        InputEvents.mouseButtonEvents.add(this::onMouseButton);
    }

    private void onRenderPhase(TickEvents.Phase phase) {
        // Only the END phase reports, so the callback fires at most once per tick.
        if (!host.isEnabled3() || phase != TickEvents.Phase.END) {
            return;
        }

        notifyChanges();
    }

    private void onMouseButton(int button, int action, int mods) {
        // Every action other than release is counted, which includes GLFW_REPEAT as well as
        // GLFW_PRESS.
        if (!host.isEnabled3() || action == GLFW.GLFW_RELEASE) {
            return;
        }

        // Buttons other than 0 (left) and 1 (right) are ignored.
        if (button == BUTTON_LEFT) {
            leftCounter.increment();
        } else if (button == BUTTON_RIGHT) {
            rightCounter.increment();
        }
    }

    private void notifyChanges() {
        double leftDiff = leftCounter.consumeDelta();
        double rightDiff = rightCounter.consumeDelta();

        // A side that did not change is passed as 0 whenever the other side changed.
        if (leftDiff == 0D && rightDiff == 0D) {
            return;
        }

        if (callback != null) {
            callback.onChange(leftDiff, rightDiff);
        }
    }

    /**
     * Current left-button click rate, in clicks-per-second.
     *
     * @return left CPS.
     */
    public double leftCps() {
        return leftCounter.count();
    }

    /**
     * Current right-button click rate, in clicks-per-second.
     *
     * @return right CPS.
     */
    public double rightCps() {
        return rightCounter.count();
    }

    /** A one-second sliding window of click counts. */
    static final class SlidingWindowCounter {
        private final int[] buckets = new int[BUCKET_COUNT];
        private int head;
        private int total;
        /**
         * The first window starts when the counter is constructed.
         */
        private long windowStart = Platform2.millis();

        private double lastReported;

        /** Records one click in the current bucket. */
        void increment() {
            advance();
            buckets[head]++;
            total++;
        }

        /**
         * The click total across the current one-second window.
         *
         * @return the CPS.
         */
        double count() {
            advance();
            return total;
        }

        /**
         * Returns the change in {@link #count()} since the last reported value, or zero if it changed by
         * no more than {@link #MIN_DELTA}, and marks the new value as reported.
         *
         * @return the CPS delta.
         */
        double consumeDelta() {
            advance();
            double currentCps = total;
            if (currentCps == lastReported) {
                return 0D;
            }
            double diff = currentCps - lastReported;
            if (Math.abs(diff) <= MIN_DELTA) {
                return 0D;
            }
            // lastReported moves only when a delta is returned, so changes at or below MIN_DELTA
            // add up until they pass it.
            lastReported = currentCps;
            return diff;
        }

        // Moves the window forward by the whole buckets elapsed, dropping the counts of the buckets
        // that fall out of it; after a full window everything is cleared.
        private void advance() {
            long currentTime = Platform2.millis();
            long timeDiff = currentTime - windowStart;
            if (timeDiff < BUCKET_MILLIS) {
                return;
            }

            // Example: 130 ms elapsed advances 2 buckets. windowStart then lands 30 ms before now,
            // so the partial bucket keeps its elapsed 30 ms.
            int bucketsToAdvance = (int) (timeDiff / BUCKET_MILLIS);
            // After 20 or more buckets (1 s), no counted click is still inside the window.
            if (bucketsToAdvance >= BUCKET_COUNT) {
                Arrays.fill(buckets, 0);
                total = 0;
                head = 0;
            } else {
                for (int iii = 0; iii < bucketsToAdvance; iii++) {
                    // head steps first, so the slot reused is the oldest one, and its count leaves
                    // the total before it becomes current.
                    head = (head + 1) % BUCKET_COUNT;
                    total -= buckets[head];
                    buckets[head] = 0;
                }
            }

            windowStart = currentTime - (timeDiff % BUCKET_MILLIS);
        }
    }

    @FunctionalInterface
    public interface ChangeListener {
        void onChange(double left, double right);
    }
}
