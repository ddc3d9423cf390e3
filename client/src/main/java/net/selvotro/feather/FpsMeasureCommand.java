package net.selvotro.feather;

import com.sun.management.ThreadMXBean;

import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.LongConsumer;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Provider;
import net.minecraft.class_124;
import net.minecraft.class_310;
import net.minecraft.class_5250;
import net.minecraft.class_5251;
import net.minecraft.class_746;

import org.jetbrains.annotations.NotNull;

/**
 * Measures framerate smoothness over an exact window: start it, play normally while frame times are
 * recorded every frame, then stop it to print a summary. The fps cap is lifted (and vsync/the idle/
 * unfocused cap dropped for the duration of the measuring), and the recorded frame times are
 * evaluated when the measurement stops.
 */
public class FpsMeasureCommand extends CommandBase {

    private static final String USAGE = "/dawn_fps_measure (start/stop)";

    // fps limit values at or above this mean no cap.
    private static final int UNLIMITED_FPS_THRESHOLD = 260;

    // upper bound on stored samples: the buffer grows (doubling) up to this many frames; past that the
    // window is marked truncated.
    private static final int MAX_FRAME_SAMPLES = 20_000_000;

    private final class_310 minecraft;
    private final Provider<FrameExecutor> frameExecutorProvider;

    // true from start until stop; frames are only recorded while set.
    private volatile boolean measuring;
    private long startNanos;
    /**
     * Spike counters are cumulative, so the report shows the count at stop minus these baselines.
     */
    private long startSpikes;
    private long startSevereSpikes;

    /**
     * The cast to the com.sun interface gives access to total allocated bytes across all threads.
     */
    private static final ThreadMXBean threadBean = (ThreadMXBean) ManagementFactory.getThreadMXBean();

    // the fps limit and vsync saved at start and restored on stop, and the allocation/gc baseline at start.
    private int savedFpsLimit;
    private boolean savedVsync;
    private long startAllocatedBytes;
    private long startGcCount;
    private long startGcTime;

    // frame times recorded over the window, in nanoseconds. Grown by doubling (up to MAX_FRAME_SAMPLES).
    private long[] frameTimes = new long[1 << 16];
    private int frameCount;
    private boolean truncated;

    @Inject
    FpsMeasureCommand(class_310 minecraft, Provider<FrameExecutor> frameExecutor) {
        super("dawn_fps_measure", Collections.<String>emptyList());
        this.minecraft = minecraft;
        this.frameExecutorProvider = frameExecutor;

        CommandListener.commandEvent.register((CommandListener) this::register);
    }

    @Override
    public void execute(@NotNull String[] args) {
        class_746 player = this.minecraft.field_1724;
        // With no player there is nowhere to send messages, so the command does nothing.
        if (player == null) {
            return;
        }
        if (args.length == 0) {
            sendMessage(player, USAGE);
            return;
        }
        // Lowercased with Locale.ROOT so "START" matches under any default locale. "end" is an
        // alias for stop.
        switch (args[0].toLowerCase(Locale.ROOT)) {
            case "start":
                this.startMeasuring(player);
                break;
            case "stop":
            case "end":
                this.stopMeasuring(player);
                break;
            default:
                sendMessage(player, USAGE);
                break;
        }
    }

    // records one frame time. The buffer doubles when full, up to MAX_FRAME_SAMPLES; past that the window is
    // marked truncated.
    private void recordFrame(long frameTimeNanos) {
        if (!this.measuring) {
            return;
        }
        // The capacity starts at 65,536 and doubles to 16,777,216, which is still under the bound,
        // and then to 33,554,432. After that, each further frame is dropped and the window is
        // flagged as truncated.
        if (this.frameCount == this.frameTimes.length) {
            if (this.frameTimes.length >= MAX_FRAME_SAMPLES) {
                this.truncated = true;
                return;
            }
            this.frameTimes = Arrays.copyOf(this.frameTimes, this.frameTimes.length << 1);
        }
        this.frameTimes[this.frameCount++] = frameTimeNanos;
    }

    private void startMeasuring(class_746 player) {
        if (this.measuring) {
            sendMessage(player, "§eAlready measuring. Use /dawn_fps_measure stop.");
            return;
        }

        FrameTimeMonitor detector = this.frameExecutorProvider.get().getOrCreateFrameProfiler();
        // Only the count is reset. A buffer grown in an earlier window keeps its size.
        this.frameCount = 0;
        this.truncated = false;
        this.startSpikes = detector.getSpikeCount();
        this.startSevereSpikes = detector.getSevereCount();
        this.startAllocatedBytes = allocatedBytes();
        this.startGcCount = gcCount();
        this.startGcTime = gcTime();

        // lift the fps limit, vsync and the idle/unfocused cap, saving the first two to restore.
        applyBenchmarkSettings();

        // The start time and flag are set after the settings change, so setup isn't timed. The
        // flag is set before the listener is registered, so the guard in recordFrame doesn't drop
        // the first frames.
        this.startNanos = System.nanoTime();
        this.measuring = true;
        // register the recorder at the moment the window actually opens, and only then.
        FrameTimeMonitor.setFrameListener(this::recordFrame);

        sendMessage(player, "§aMeasuring every frame. Play normally, then /dawn_fps_measure stop.");
        sendMessage(player, String.format(
                "§7Lifted the fps limit (%s), vsync (%s) and the idle/unfocused cap for the window; all restored on stop.",
                this.savedFpsLimit >= UNLIMITED_FPS_THRESHOLD ? "unlimited" : Integer.toString(this.savedFpsLimit),
                this.savedVsync ? "on" : "off"));
    }

    private void stopMeasuring(class_746 player) {
        if (!this.measuring) {
            sendMessage(player, "§eNot measuring. Use /dawn_fps_measure start.");
            return;
        }
        // The flag is cleared before the listener is removed, so a frame arriving in between is
        // ignored.
        this.measuring = false;
        // deregister the recorder and restore the fps limit/vsync/idle cap.
        FrameTimeMonitor.setFrameListener((LongConsumer) null);
        restoreSettings();

        FrameTimeMonitor detector = DetectorRegistry.getDetector();
        long spikes = detector != null ? detector.getSpikeCount() - this.startSpikes : 0;
        long severe = detector != null ? detector.getSevereCount() - this.startSevereSpikes : 0;

        // The profiler is disabled only after the spike counts have been read.
        this.frameExecutorProvider.get().disableFrameProfiler();

        double seconds = (System.nanoTime() - this.startNanos) / 1_000_000_000d;
        int n = this.frameCount;
        // Jitter divides by n - 1, so fewer than two frames can't be reported. Settings are
        // already restored by this point.
        if (n < 2) {
            sendMessage(player, "§cWindow was too short to record any frames.");
            return;
        }

        // mean, then standard deviation and the mean absolute frame-to-frame delta (jitter).
        double sum = 0;
        for (int i = 0; i < n; i++) sum += this.frameTimes[i];
        // This is the population standard deviation, dividing by n. Jitter averages the n - 1
        // consecutive differences, so frames of 10, 20 and 10 ms give a jitter of 10 ms.
        double meanNanos = sum / n;
        double varianceAcc = 0;
        double jitterAcc = 0;
        for (int i = 0; i < n; i++) {
            double d = this.frameTimes[i] - meanNanos;
            varianceAcc += d * d;
            if (i > 0) jitterAcc += Math.abs(this.frameTimes[i] - this.frameTimes[i - 1]);
        }
        double stdDevMs = Math.sqrt(varianceAcc / n) / 1_000_000d;
        double jitterMs = (jitterAcc / (n - 1)) / 1_000_000d;

        // Only the recorded prefix is copied and sorted. The buffer keeps frame order, and jitter
        // relies on that order.
        long[] sorted = Arrays.copyOf(this.frameTimes, n);
        Arrays.sort(sorted);

        List<String> report = new ArrayList<>();
        report.add("§7--- §fdawn fps measure §7---");
        report.add("§7build §f" + CoreModule.getTitle());
        report.add(String.format(
                "§7%.1fs  §f%d §7frames  §f%.0f §7fps avg%s",
                seconds,
                n,
                n / seconds,
                this.truncated ? " §c(truncated)" : ""));
        report.add(String.format(
                "§7frame ms  mean §f%.2f §7median §f%.2f §7std dev §f%.2f §7jitter §f%.2f",
                meanNanos / 1_000_000d,
                percentile(sorted, 0.50),
                stdDevMs,
                jitterMs));
        report.add(String.format(
                "§7          p95 §f%.2f §7p99 §f%.2f §7p99.5 §f%.2f §7p99.9 §f%.2f",
                percentile(sorted, 0.95),
                percentile(sorted, 0.99),
                percentile(sorted, 0.995),
                percentile(sorted, 0.999)));
        report.add(String.format(
                "§7          min §f%.2f §7max §f%.2f",
                sorted[0] / 1_000_000d,
                sorted[n - 1] / 1_000_000d));
        // These lows are fps at the p99 and p99.9 frame times, so a p99 of 20 ms reads as a 50 fps
        // 1% low.
        report.add(String.format(
                "§7fps  1%% low §f%.0f §70.1%% low §f%.0f",
                1000d / percentile(sorted, 0.99),
                1000d / percentile(sorted, 0.999)));
        report.add(String.format(
                "§7stutters §f%d §7(%d severe, %.1f/min)  §7over 50ms §f%d §7over 100ms §f%d",
                spikes,
                severe,
                seconds > 0 ? spikes / (seconds / 60d) : 0d,
                countAbove(sorted, 50),
                countAbove(sorted, 100)));

        // Allocation and GC figures are process-wide deltas over the window, covering all threads
        // and not just rendering.
        long allocBytes = allocatedBytes() - this.startAllocatedBytes;
        long gcs = gcCount() - this.startGcCount;
        long gcMs = gcTime() - this.startGcTime;
        Runtime runtime = Runtime.getRuntime();
        report.add(String.format(
                "§7alloc §f%.0f §7MiB/s  §f%.1f §7KiB/frame  §f%.0f §7MiB total",
                allocBytes / (1024d * 1024d) / seconds,
                allocBytes / 1024d / n,
                allocBytes / (1024d * 1024d)));
        report.add(String.format(
                "§7gc §f%d §7pauses  §f%d §7ms  §f%.2f%% §7of the window  §7heap §f%d§7/§f%d §7MiB",
                gcs,
                gcMs,
                seconds > 0 ? (gcMs / (seconds * 1000d)) * 100d : 0d,
                (runtime.totalMemory() - runtime.freeMemory()) / (1024 * 1024),
                runtime.maxMemory() / (1024 * 1024)));

        report.add(buildSettingsInfo());
        report.add(buildSystemInfo());

        for (String line : report) {
            sendMessage(player, line);
        }
        // followed by a button that copies the whole report.
        player.method_7353(buildReport(report), false);
    }

    // gpu, cpu and heap limit of this machine.
    private static String buildSystemInfo() {
        Runtime runtime = Runtime.getRuntime();
        return String.format(
                "§7gpu §f%s §7cpu §f%s §7(%d threads) §7heap max §f%d §7MiB",
                GraphicsInfo.getGpuName(),
                GraphicsInfo.getCpuInfo(),
                runtime.availableProcessors(),
                runtime.maxMemory() / (1024 * 1024));
    }

    // graphics settings that affect fps and are worth sharing in a comparison.
    private String buildSettingsInfo() {
        GameOptionsWrapper options = GameOptionsWrapper.getInstance();
        int limit = options.getMaxFpsOption().getValue();
        return String.format(
                "§7render distance §f%d §7fps limit §f%s §7vsync §f%s §7window §f%dx%d",
                (int) options.getRenderDistanceOption().getValue(),
                limit >= UNLIMITED_FPS_THRESHOLD ? "unlimited" : Integer.toString(limit),
                options.getVsyncOption().getValue() ? "on" : "off",
                this.minecraft.method_22683().method_4489(),
                this.minecraft.method_22683().method_4506());
    }

    // bytes allocated so far by all threads.
    private static long allocatedBytes() {
        return threadBean.getTotalThreadAllocatedBytes();
    }

    // sum over all collectors of collection count; a value of -1 means the collector doesn't support
    // counting and is skipped rather than poisoning the diff with a negative.
    private static long gcCount() {
        long total = 0;
        for (GarbageCollectorMXBean gc : ManagementFactory.getGarbageCollectorMXBeans()) {
            long count = gc.getCollectionCount();
            if (count > 0) {
                total += count;
            }
        }
        return total;
    }

    /**
     * Sums total collection time in milliseconds and skips collectors reporting -1, as gcCount
     * does.
     */
    private static long gcTime() {
        long total = 0;
        for (GarbageCollectorMXBean gc : ManagementFactory.getGarbageCollectorMXBeans()) {
            long time = gc.getCollectionTime();
            if (time > 0) {
                total += time;
            }
        }
        return total;
    }

    // start a window with no cap: stash the current fps limit and vsync, then lift both (unlimited +
    // vsync off) and lift the idle/unfocused cap. Restored in restoreSettings on stop.
    private void applyBenchmarkSettings() {
        GameOptionsWrapper options = GameOptionsWrapper.getInstance();
        this.savedFpsLimit = options.getMaxFpsOption().getValue();
        this.savedVsync = options.getVsyncOption().getValue();
        // Setting the limit to the threshold value means unlimited.
        options.getMaxFpsOption().setValue(UNLIMITED_FPS_THRESHOLD);
        options.getVsyncOption().setValue(false);
        CoreModule.fpsCapOverride = true;
    }

    // put back the fps limit, vsync and the idle/unfocused cap saved before the window opened.
    private void restoreSettings() {
        GameOptionsWrapper options = GameOptionsWrapper.getInstance();
        options.getMaxFpsOption().setValue(this.savedFpsLimit);
        options.getVsyncOption().setValue(this.savedVsync);
        CoreModule.fpsCapOverride = false;
    }

    // builds a bold "[click to copy]" button that puts the report, with colour codes stripped, on the clipboard.
    private static class_5250 buildReport(List<String> report) {
        StringBuilder plain = new StringBuilder();
        for (String line : report) {
            // "§." removes each section sign together with the code character after it.
            plain.append(line.replaceAll("§.", "")).append(System.lineSeparator());
        }

        class_5250 button = TextUtils.literal("[click to copy]");
        button.method_10862(button.method_10866()
                .method_10982(true)
                .method_27703(class_5251.method_27718(class_124.field_1075))
                .method_10958(ClickEvents.copyText(plain.toString()))
                .method_10949(HoverEvents.showText(TextUtils.literal("Copy the whole report to the clipboard"))));
        return button;
    }

    // nearest-rank percentile over an already-sorted ascending array, converted to ms.
    private static double percentile(long[] sorted, double fraction) {
        // Nearest rank: with 10 samples, 0.5 gives index ceil(5) - 1 = 4, the fifth smallest. 0.99
        // gives index 9, the maximum. The clamp keeps a fraction of 0 at index 0.
        int index = (int) Math.ceil(fraction * sorted.length) - 1;
        return sorted[Math.min(sorted.length - 1, Math.max(0, index))] / 1_000_000d;
    }

    // sorted ascending, so the frames over threshold are exactly the top region past the cutoff.
    private static int countAbove(long[] sorted, long thresholdMs) {
        // Binary search for the first value strictly above the threshold. For sorted values 10, 60
        // and 120 ms with a threshold of 50, low ends at 1 and the count is 2.
        long threshold = thresholdMs * 1_000_000L;
        int low = 0;
        int high = sorted.length;
        while (low < high) {
            int mid = (low + high) >>> 1;
            if (sorted[mid] > threshold) {
                high = mid;
            } else {
                low = mid + 1;
            }
        }
        return sorted.length - low;
    }

    private static void sendMessage(class_746 player, String message) {
        player.method_7353(TextUtils.literal(message), false);
    }
}
