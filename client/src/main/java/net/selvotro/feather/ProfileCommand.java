package net.selvotro.feather;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import net.selvotro.vendor.javax.inject.Inject;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_5250;
import net.minecraft.class_5251;
import net.minecraft.class_642;
import net.minecraft.class_746;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Client command {@code /dawn_profile} that records Tracy {@code .tracy} captures and fmemprof {@code .bin} captures into
 * {@code <feather>/../dawn/profiling/}, under timestamped file names ({@code profile-<time>[-name].tracy},
 * {@code memory-<time>[-name].bin}). The chat message announcing a saved capture offers {@code [Open Folder]} and
 * {@code [Copy Path]} buttons.
 *
 * <ul>
 *   <li>{@code /dawn_profile stutter start [name] [max_memory_mb] | stop | status}: a Tracy recording that stops by itself
 *       once its memory reaches the limit.</li>
 *   <li>{@code /dawn_profile memory start [name] [frames] [delay_ms] [bursts] | stop}: a fmemprof capture of {@code bursts}
 *       bursts of {@code frames} frames each, {@code delay_ms} milliseconds apart. Recording is paused between bursts.</li>
 * </ul>
 *
 * <p>While a world is loaded, a HUD shows the state of the active capture.</p>
 */
public class ProfileCommand extends CommandBase {
    /**
     * Logs through a logger named after the class's simple name.
     */
    private static final Logger logger = LoggerFactory2.createAllLevelLogger(ProfileCommand.class.getSimpleName());

    /** Upper bound for the recording memory limit argument, in megabytes (1 TiB). */
    private static final int MAX_MEMORY_MB = 1024 * 1024;
    /** Bytes in one megabyte. */
    private static final long BYTES_PER_MB = 1048576L;
    /** How often the recording memory is polled against the limit. */
    private static final int POLL_INTERVAL_TICKS = 20; // 1 second
    /**
     * Multiplied by 30 in scheduleDelayedCapture, so the automatic memory capture starts 600 ticks
     * (30 seconds) after it is scheduled.
     */
    private static final int CAPTURE_DELAY_TICKS = 20; // 1 second

    private static final int DEFAULT_FRAMES = 3;
    private static final int DEFAULT_DELAY_MS = 1000;
    private static final int DEFAULT_BURSTS = 5;

    private static final int MAX_FRAMES = 100;
    private static final int MAX_DELAY_MS = 60000;
    private static final int MAX_BURSTS = 100;

    private static final boolean ENABLED_DEFAULT = false;

    private static final int HUD_LINE_HEIGHT = 30;

    private static final DateTimeFormatter FILE_TIME_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd_HH-mm-ss");

    private final class_310 minecraft;
    private final TaskScheduler scheduler;
    private final MinecraftGuiRenderManager guiRenderManager;

    /** The shared profiling output directory: {@code <feather>/../dawn/profiling/}. */
    private final Path profileDir;

    /** Run whenever a capture finishes, and when a pending capture is dropped by {@link #runPendingCapture()}. */
    private final List<Runnable> stopListeners = new ArrayList<>();

    private final TextSequence profilingLabel = TextSequence.ofComponent(TextUtils.literal("Profiling Enabled!"));

    /** The running {@code /dawn_profile stutter} capture, or null. */
    @Nullable
    private StutterCapture stutterCapture;

    /** The running {@code /dawn_profile memory} capture, or null. */
    @Nullable
    private MemoryCapture memoryCapture;

    /** The pending delayed memory capture, or null. */
    @Nullable
    private ScheduledTask delayedTask;

    /**
     * -1 can never equal a real megabyte count, so the first stutter HUD frame always builds
     * memoryText. After that, the text is rebuilt only when the whole-MB value changes.
     */
    private long lastUsedMb = -1L;
    @Nullable
    private TextSequence memoryText;

    @Inject
    ProfileCommand(class_310 minecraft, TaskScheduler scheduler, MinecraftGuiRenderManager guiRenderManager, @FeatherPathModule.FeatherDir Path featherDir) {
        super("dawn_profile", Collections.emptyList());
        this.minecraft = minecraft;
        this.scheduler = scheduler;
        this.guiRenderManager = guiRenderManager;
        // normalize() folds the "..", so paths shown in chat and passed to the profilers point
        // straight at the sibling dawn directory.
        this.profileDir = featherDir.resolve("../dawn/profiling").normalize();

        // Each command event registers the command, drops any pending delayed capture and
        // schedules a new one. The pre-frame callback drives memory bursts once per frame, and the
        // HUD event draws the overlay.
        CommandListener.commandEvent.register((CommandListener) this::register);
        CommandListener.commandEvent.register(dispatcher -> this.scheduleDelayedCapture());
        FrameRenderCallback.preEvent.register(this::tickMemoryCapture);
        Events3.guiEnd.register(this::renderHud);
    }

    /**
     * Routes {@code /dawn_profile <stutter|memory> <action>} to the handler for that mode.
     */
    @Override
    public void execute(@NotNull String[] args) {
        // Both a mode and an action are required; anything shorter only prints usage.
        if (args.length < 2) {
            printUsage();
            return;
        }

        // Locale.ROOT keeps case folding independent of the user's locale, so "STUTTER" still
        // matches under a Turkish locale.
        String action = args[1].toLowerCase(Locale.ROOT);
        switch (args[0].toLowerCase(Locale.ROOT)) {
            case "stutter" -> handleStutter(action, args);
            case "memory" -> handleMemory(action, args);
            default -> printUsage();
        }
    }

    /**
     * Parses the integer argument at {@code index}, falling back to {@code fallback} when the argument is absent, and
     * sending an error message before falling back when it is not a number or outside {@code [min, max]}.
     */
    private int parseIntArg(String[] args, int index, String name, int fallback, int min, int max) {
        // A missing argument falls back silently; only a malformed or out-of-range one produces an
        // error message.
        if (args.length <= index) {
            return fallback;
        }

        try {
            int value = Integer.parseInt(args[index]);
            if (value < min || value > max) {
                sendError(name + " must be between " + min + " and " + max + ", using " + fallback);
                return fallback;
            }
            return value;
        } catch (NumberFormatException e) {
            sendError("'" + args[index] + "' is not a number, using " + fallback + " for " + name);
            return fallback;
        }
    }

    /**
     * Reads the optional capture name at {@code index}. The argument is taken as a name only when it is not a number, so a
     * bare number stays a tuning value.
     */
    @Nullable
    private static String optionalName(String[] args, int index) {
        // Any all-digit token, optionally negative, is treated as a tuning value. So in "stutter
        // start 512" the 512 is the memory limit, while "12a" would be a name.
        if (args.length <= index || args[index].matches("-?\\d+")) {
            return null;
        }
        return sanitize(args[index]);
    }

    /** Keeps a user supplied capture name safe to embed in a single file name. */
    private static String sanitize(String text) {
        // Every character outside letters, digits, '.', '_' and '-' becomes '_'. For example "my
        // run/1" becomes "my_run_1". Slashes are replaced, so a name cannot add path segments.
        return text.replaceAll("[^A-Za-z0-9._-]", "_");
    }

    /** The current wall clock time formatted for capture file names, for example {@code 2024-01-31_12-34-56}. */
    private static String timestamp() {
        return LocalDateTime.now().format(FILE_TIME_FORMAT);
    }

    /** Composes `{kind}-{time}[-{name}]{extension}`. */
    private static String fileNameFor(String kind, @Nullable String name, String extension) {
        return kind + "-" + timestamp() + (name == null ? "" : "-" + name) + extension;
    }

    /**
     * Creates the shared profiling directory if needed and resolves {@code fileName} within it, or sends an error when it
     * cannot be created.
     */
    @Nullable
    private Path resolveOutput(String fileName) {
        try {
            Files.createDirectories(this.profileDir);
        } catch (Exception e) {
            sendError("Failed to create " + this.profileDir + ": " + e.getMessage());
            return null;
        }
        return this.profileDir.resolve(fileName);
    }

    /** Routes {@code /dawn_profile stutter start|stop|status}. */
    private void handleStutter(String action, String[] args) {
        if (DisableFlags.isDisabled()) {
            sendError("The profiling agent with Tracy is not attached");
            return;
        }

        if (action.equals("start")) {
            String name = optionalName(args, 2);
            // The limit follows the name when one is given, so its index shifts from 2 to 3.
            int maxMemoryMb = this.parseIntArg(args, name == null ? 2 : 3, "Memory limit (MB)", DisableFlags.recordingMaxMemoryMb, 1, MAX_MEMORY_MB);
            this.startStutterCapture(name, maxMemoryMb);
        } else if (action.equals("stop")) {
            this.stopStutterCapture();
        } else if (action.equals("status")) {
            this.printStutterStatus();
        } else {
            this.printUsage();
        }
    }

    /**
     * Starts a Tracy recording that stops automatically once its memory reaches {@code maxMemoryMb}.
     */
    private synchronized void startStutterCapture(@Nullable String name, int maxMemoryMb) {
        if (this.stutterCapture != null || DisableFlags.isRecording()) {
            sendError("A profiling capture is already running");
            return;
        }

        Path outputFile = this.resolveOutput(fileNameFor("profile", name, ".tracy"));
        if (outputFile == null) {
            return;
        }
        // The cast must come before the shift, or the int would overflow. For example 512 MB gives
        // 536,870,912 bytes, and the maximum of 1,048,576 MB gives 2^40 bytes.
        long maxMemoryBytes = (long) maxMemoryMb << 20;

        // Start the recording before announcing it, so the message only ever claims a capture that is actually running.
        if (!DisableFlags.startRecording(outputFile.toAbsolutePath().toString(), 0, maxMemoryBytes)) {
            sendError("Failed to start capture: " + DisableFlags.getRecordingError());
            return;
        }

        StutterCapture started = new StutterCapture(outputFile, maxMemoryBytes);
        this.stutterCapture = started;
        sendInfo("Recording a capture to " + outputFile.getFileName() + ", stopping at " + formatMb(maxMemoryBytes));

        // The poll captures the local capture rather than the field, so it keeps checking this
        // capture even after the field changes. It first runs one interval after the start and
        // then every 20 ticks.
        started.pollTask = this.scheduler.scheduleRepeatingInline(() -> this.checkMemoryLimit(started), POLL_INTERVAL_TICKS, POLL_INTERVAL_TICKS);
    }

    /** Stops the running Tracy recording on user request. */
    private synchronized void stopStutterCapture() {
        StutterCapture active = this.stutterCapture;
        if (active == null) {
            sendError("No profiling capture is running");
            return;
        }

        sendInfo("Stopping the capture");
        this.finishStutterCapture(active);
    }

    private synchronized void printStutterStatus() {
        StutterCapture active = this.stutterCapture;
        if (active == null) {
            sendInfo("No profiling capture is running");
            return;
        }

        String state;
        // A save in progress is reported before Tracy's own state, because the recording is
        // already winding down.
        if (active.stopping.get()) {
            state = "saving";
        } else if (DisableFlags.isRecordingActive()) {
            state = "recording";
        } else {
            // The recording stopped on its own and has not been saved yet.
            state = "stopped, collecting";
        }
        sendInfo(active.outputPath.getFileName() + ": " + state
                + ", " + active.elapsedSeconds() + "s, holding " + formatMb(DisableFlags.getRecordingMemoryUsage())
                + " of " + formatMb(active.maxMemoryBytes));
    }

    /** Stops the capture once its memory crosses the limit, or notices one that Tracy already stopped on its own. */
    private void checkMemoryLimit(StutterCapture target) {
        // Once stopping is set, the save has been handed off, so later polls do nothing.
        if (target.stopping.get()) {
            return; // Already being finished.
        }

        if (!DisableFlags.isRecordingActive()) {
            // The recording already stopped on its own.
            this.finishStutterCapture(target);
            return;
        }

        long used = DisableFlags.getRecordingMemoryUsage();
        if (used >= target.maxMemoryBytes) {
            sendInfo("Capture holds " + formatMb(used) + ", over the " + formatMb(target.maxMemoryBytes) + " limit; stopping");
            this.finishStutterCapture(target);
        }
    }

    /**
     * Cancels the memory poll and hands the save to the scheduler's executor, keeping the capture tracked until the save
     * is done. Idempotent, so a user stop and the memory limit cannot both end it.
     */
    private void finishStutterCapture(StutterCapture target) {
        // Only the first caller flips stopping. A user stop, which holds the lock, and the
        // unsynchronized poll can therefore both reach this point safely.
        if (!target.stopping.compareAndSet(false, true)) {
            return;
        }

        RepeatingTask poll = target.pollTask;
        if (poll != null) {
            this.scheduler.removeTask(poll);
        }

        // stutterCapture remains set until the save clears it, so startStutterCapture refuses a
        // new capture while this one is still being written.
        this.scheduler.execute(() -> this.saveStutterCapture(target));
    }

    /** Finalizes the Tracy file, clears the capture, then announces the result on the scheduler's main executor. */
    private void saveStutterCapture(StutterCapture target) {
        boolean saved = DisableFlags.stopRecording();
        String warning = DisableFlags.getRecordingError();

        synchronized (this) {
            // The field is cleared only if it still refers to this capture.
            if (this.stutterCapture == target) {
                this.stutterCapture = null;
            }
        }

        // Chat output and stop listeners run on the scheduler's main executor rather than the
        // thread that stopped Tracy.
        this.scheduler.getExecutor().execute(() -> {
            if (saved) {
                this.announceSaved(target.outputPath, target.elapsedSeconds() + "s capture");
                // An empty error string means there is no warning to show.
                if (!warning.isEmpty()) {
                    this.sendInfo("Capture warning: " + warning);
                }
            } else {
                this.sendError("Failed to save capture: " + warning);
            }
            this.stopListeners.forEach(Runnable::run);
        });
    }

    /** Runs {@code listener} whenever a capture finishes, and when a pending capture is dropped. */
    public void addStopListener(Runnable listener) {
        this.stopListeners.add(listener);
    }

    private static String formatMb(long bytes) {
        // 1 << 20 is the number of bytes in a megabyte. For example 536,870,912 bytes prints as
        // "512.0 MB"; Locale.ROOT keeps '.' as the decimal separator.
        return String.format(Locale.ROOT, "%.1f MB", bytes / (double) (1 << 20));
    }

    /** A running {@code /dawn_profile stutter} capture, tracked with everything needed to stop and report on it. */
    static final class StutterCapture {
        final Path outputPath;
        final long maxMemoryBytes;
        private final long startNanos = System.nanoTime();
        final AtomicBoolean stopping = new AtomicBoolean();

        @Nullable
        RepeatingTask pollTask;

        StutterCapture(Path outputPath, long maxMemoryBytes) {
            this.outputPath = outputPath;
            this.maxMemoryBytes = maxMemoryBytes;
        }

        long elapsedSeconds() {
            // Whole seconds, truncated, so a 2.9 s capture reports 2s. nanoTime keeps the value
            // unaffected by wall-clock changes.
            return (System.nanoTime() - this.startNanos) / 1_000_000_000L;
        }
    }

    /** Routes {@code /dawn_profile memory start|stop}. */
    private void handleMemory(String action, String[] args) {
        if (!DisableFlags.isMemprofAvailable()) {
            sendError("The profiling agent with fmemprof is not attached");
            return;
        }

        if (action.equals("start")) {
            String name = optionalName(args, 2);
            // A name shifts the frames, delay and bursts arguments one place to the right.
            int first = name == null ? 2 : 3;
            int frames = this.parseIntArg(args, first, "Frames", DEFAULT_FRAMES, 1, MAX_FRAMES);
            // A delay of 0 is allowed; the next burst then starts on the frame after a pause.
            int delayMs = this.parseIntArg(args, first + 1, "Delay (ms)", DEFAULT_DELAY_MS, 0, MAX_DELAY_MS);
            int bursts = this.parseIntArg(args, first + 2, "Bursts", DEFAULT_BURSTS, 1, MAX_BURSTS);
            this.startMemoryCapture(fileNameFor("memory", name, ".bin"), frames, delayMs, bursts);
        } else if (action.equals("stop")) {
            this.stopMemoryCapture();
        } else {
            this.printUsage();
        }
    }

    /**
     * Schedules a memory capture 600 ticks from now, replacing any pending one, naming it from the current server and the
     * reported Minecraft version. Does nothing when there is no current server.
     */
    private void scheduleDelayedCapture() {
        // The pending capture is cancelled before the server check, so an event with no current
        // server still drops it.
        this.cancelPending();

        class_642 server = this.minecraft.method_1558();
        if (server == null) {
            return;
        }

        // Both parts are sanitized, so the server name and version cannot add path segments to the
        // file name.
        String prefix = sanitize(server.field_3761) + "_" + sanitize(SentryReporter.getMinecraftVersion()) + "_";
        this.delayedTask = this.scheduler.scheduleInline(() -> {
            // The field is cleared before starting, so runPendingCapture does not report a task
            // that has already fired.
            this.delayedTask = null;
            this.startMemoryCapture(prefix + timestamp() + ".bin", DEFAULT_FRAMES, DEFAULT_DELAY_MS, DEFAULT_BURSTS);
        }, CAPTURE_DELAY_TICKS * 30L);
    }

    /**
     * Schedules a memory capture {@code delaySeconds} in the future, naming its file from {@code roomName}. A repeated call
     * replaces the previous pending capture, so only the latest invocation's timer fires.
     */
    public void scheduleNamedCapture(int delaySeconds, String roomName) {
        this.cancelPending();

        this.delayedTask = this.scheduler.scheduleInline(() -> {
            this.delayedTask = null;
            this.startMemoryCapture(fileNameFor("memory", sanitize(roomName), ".bin"), DEFAULT_FRAMES, DEFAULT_DELAY_MS, DEFAULT_BURSTS);
        }, delaySeconds * 20L);
    }

    /**
     * Cancels the pending capture and notifies the stop listeners. Returns false when nothing is scheduled.
     */
    public boolean runPendingCapture() {
        // Only a scheduled, unfired capture counts. After cancelling it, the stop listeners are
        // notified just as for a finished capture.
        if (this.delayedTask == null) {
            return false;
        }

        this.cancelPending();
        this.stopListeners.forEach(Runnable::run);
        return true;
    }

    /** Cancels the pending delayed capture, if any. */
    private void cancelPending() {
        ScheduledTask pending = this.delayedTask;
        if (pending == null) {
            return;
        }

        // The field is cleared before removing the task, so no code path sees a task that was
        // already removed.
        this.delayedTask = null;
        this.scheduler.removeTask(pending);
    }

    /** Arms a memory capture; fmemprof itself is started from {@link #tickMemoryCapture()}. */
    private void startMemoryCapture(String fileName, int frames, int delayMs, int bursts) {
        // The paused and active checks also refuse when fmemprof was started by something other
        // than this command.
        if (this.memoryCapture != null || DisableFlags.isMemprofActive() || DisableFlags.isMemprofPaused()) {
            this.sendError("A memory capture is already running");
            return;
        }

        Path outputFile = this.resolveOutput(fileName);
        if (outputFile == null) {
            return;
        }
        // nextBurstNanos starts at construction time, so the next frame tick starts fmemprof for
        // the first burst.
        this.memoryCapture = new MemoryCapture(outputFile, frames, delayMs, bursts);
        this.sendInfo("Recording " + bursts + " bursts of " + frames + " frames, " + delayMs + " ms apart, to " + outputFile.getFileName());
    }

    /** Abandons the capture on user request, writing no report when fmemprof never actually started. */
    private void stopMemoryCapture() {
        MemoryCapture active = this.memoryCapture;
        if (active == null) {
            this.sendError("No memory capture is running");
            return;
        }

        // A capture that already started still writes a report with the frames recorded so far.
        if (!active.started) {
            this.sendInfo("Cancelled the memory capture");
        }
        this.finishMemoryCapture(active);
    }

    /**
     * Run every frame. Starts the next burst once its delay has elapsed, and while a burst records, marks each frame,
     * pausing fmemprof at the end of a burst and finishing the capture after the last one.
     */
    private void tickMemoryCapture() {
        MemoryCapture capture = this.memoryCapture;
        if (capture == null) {
            return;
        }

        // Between bursts: wait until the next one is due.
        if (!capture.burstActive) {
            // The nanoTime difference is compared with zero, not the raw values, so wraparound of
            // nanoTime does not break the wait.
            if (System.nanoTime() - capture.nextBurstNanos >= 0) {
                this.advanceMemoryCapture(capture);
            }
            return;
        }

        DisableFlags.markMemprofFrame();
        capture.framesCaptured++;

        // A burst ends each time the frame count reaches a multiple of framesPerBurst. With 3
        // frames and 5 bursts, fmemprof pauses after frames 3, 6, 9 and 12 and finishes at 15.
        if ((capture.framesCaptured % capture.framesPerBurst) != 0) {
            return;
        }

        if (capture.framesCaptured == capture.totalFrames()) {
            this.finishMemoryCapture(capture);
        } else {
            // Pause until the next burst.
            DisableFlags.pauseMemprof();
            capture.burstActive = false;
            // For example 1000 ms becomes 1,000,000,000 ns. The long literal keeps the product
            // from overflowing an int.
            capture.nextBurstNanos = System.nanoTime() + capture.delayMs * 1_000_000L;
        }
    }

    /** Starts fmemprof for the first burst, or resumes it for the ones after, when the delay has elapsed. */
    private void advanceMemoryCapture(MemoryCapture capture) {
        if (capture.started) {
            // A failed resume leaves burstActive false, which ends the capture below.
            capture.burstActive = DisableFlags.resumeMemprof();
        } else {
            capture.started = this.startFmemprof(capture.outputPath);
            capture.burstActive = capture.started;
            if (capture.started) {
                // Mark the first frame of the report.
                DisableFlags.markMemprofFrame();
            }
        }

        if (!capture.burstActive) {
            this.sendError("fmemprof did not " + (capture.started ? "resume" : "start"));
            this.finishMemoryCapture(capture);
        }
    }

    private boolean startFmemprof(Path outputFile) {
        try {
            return DisableFlags.startMemprof(outputFile.toAbsolutePath().toString());
        } catch (IllegalStateException e) {
            logger.error("Failed to start fmemprof", e);
            return false;
        }
    }

    /** Ends the capture, clearing it and, when fmemprof was started, writing the report. */
    private void finishMemoryCapture(MemoryCapture capture) {
        // The field is cleared first, so later frame ticks stop touching this capture even when
        // writing the report fails.
        this.memoryCapture = null;
        // No listeners are notified for a capture that never started.
        if (!capture.started) {
            return; // fmemprof never started; there is no report to write.
        }

        if (DisableFlags.stopMemprof()) {
            this.announceSaved(capture.outputPath, capture.framesCaptured + " frames");
        } else {
            this.sendError("Failed to save the memory capture");
        }
        this.stopListeners.forEach(Runnable::run);
    }

    /** A running {@code /dawn_profile memory} capture: the burst schedule plus what the HUD reports. */
    static final class MemoryCapture {
        final Path outputPath;
        final int framesPerBurst;
        final int delayMs;

        private final int burstCount;
        /** When the next burst may start, in {@link System#nanoTime()} units. */
        long nextBurstNanos = System.nanoTime();
        boolean started;
        boolean burstActive;
        int framesCaptured;

        MemoryCapture(Path outputPath, int framesPerBurst, int delayMs, int bursts) {
            this.outputPath = outputPath;
            this.framesPerBurst = framesPerBurst;
            this.delayMs = delayMs;
            this.burstCount = bursts;
        }

        int totalFrames() {
            return this.framesPerBurst * this.burstCount;
        }

        /** The HUD line: frame and burst progress while recording, otherwise the time until the next burst. */
        String describe() {
            if (this.burstActive) {
                // Frame and burst numbers are 1-based. For example, with 4 frames captured and 3
                // per burst, the line shows frame 5/15, burst 2/5.
                return "Memory capture: frame " + (this.framesCaptured + 1) + "/" + this.totalFrames()
                        + ", burst " + (this.framesCaptured / this.framesPerBurst + 1) + "/" + this.burstCount;
            }
            if (!this.started) {
                return "Memory capture: starting";
            }
            // The wait is clamped at 0 for the frames between the deadline passing and the next
            // burst starting.
            long waitMs = Math.max(0, (this.nextBurstNanos - System.nanoTime()) / 1_000_000L);
            return "Memory capture: " + this.framesCaptured + "/" + this.totalFrames() + " frames, next burst in " + waitMs + " ms";
        }
    }

    /**
     * Draws the profiling HUD while a world is loaded and {@link MinecraftHelper#getToasts()} returns null: the memory
     * capture's progress when one is running, otherwise the stutter HUD when profiling is enabled.
     */
    private void renderHud(ComponentHolder2 ctx) {
        GuiContext draw = ctx.get(GuiContext.class);
        if (draw == null) {
            return;
        }

        if (this.minecraft.field_1687 != null && MinecraftHelper.getToasts() == null) {
            MemoryCapture memory = this.memoryCapture;
            // While a memory capture runs, its line replaces the stutter HUD entirely.
            if (memory != null) {
                this.drawHudLine(draw, 0, TextSequence.of(memory.describe()));
                return;
            }
            if (!DisableFlags.isEnabled()) {
                return;
            }
            renderStutterHud(draw);
        }
    }

    private void renderStutterHud(GuiContext draw) {
        this.drawHudLine(draw, 0, this.profilingLabel);

        StutterCapture active = this.stutterCapture;
        if (active == null || !DisableFlags.isRecording()) {
            // Nothing is recording: only the label is shown.
            return;
        }

        // Integer division truncates, so 1.9 MB shows as 1MB.
        long usedMb = DisableFlags.getRecordingMemoryUsage() / (1 << 20);
        if (usedMb != this.lastUsedMb || this.memoryText == null) {
            this.lastUsedMb = usedMb;
            this.memoryText = TextSequence.ofComponent(TextUtils.literal(String.format(Locale.ROOT, "%dMB / %dMB used", usedMb, active.maxMemoryBytes / (1 << 20))));
        }

        this.drawHudLine(draw, 1, this.memoryText);
    }

    /** Draws one HUD line, such as the "Profiling Enabled!" label or the live capture readout, with a shadow. */
    private void drawHudLine(GuiContext draw, int line, TextSequence text) {
        // Each line sits one text height plus one pixel below the previous one, starting at y = 0.
        TextElement2 data = new TextElement2(RenderStateKey.NORMAL, draw.createTransform(), 0f, line * (Fonts.baseTextHeight() + 1f), text, TextStyle2.Builder.obtain().shadow(true).build());

        // Text goes to the GUI render manager when its context is available, otherwise to the draw
        // context's scene collector.
        if (this.guiRenderManager.isContextAvailable()) {
            this.guiRenderManager.submitText(data);
        } else {
            draw.getSceneCollector().submit(data);
        }
    }

    /** Shows the usage text, with the default capture values, for both capture modes. */
    private void printUsage() {
        this.sendInfo("/dawn_profile stutter start [name] [max_memory_mb] | stop | status");
        this.sendInfo("/dawn_profile memory start [name] [frames=" + DEFAULT_FRAMES + "] [delay_ms=" + DEFAULT_DELAY_MS + "] [bursts=" + DEFAULT_BURSTS + "] | stop");
    }

    /** Sends an informational line. */
    private void sendInfo(String text) {
        this.sendMessage(TextUtils.literal("[Wish] " + text));
    }

    /** Sends a red error line. */
    private void sendError(String text) {
        this.sendMessage(TextUtils.literal("§c[Wish] " + text));
    }

    /** Reports a saved capture with its file name, an {@code [Open Folder]} button and a {@code [Copy Path]} button. */
    private void announceSaved(Path outputPath, String what) {
        String path = outputPath.toAbsolutePath().toString();
        String summary = "Saved " + what + " to " + outputPath.getFileName();

        class_5250 message = TextUtils.literal("[Wish] " + summary + " ");

        class_5250 openButton = TextUtils.literal("[Open Folder]");
        // [Open Folder] opens the capture's parent directory, and hovering over it shows the full
        // file path.
        openButton.method_10862(openButton.method_10866()
                .method_10982(true)
                .method_27703(class_5251.method_27718(class_124.field_1060))
                .method_10958(ClickEvents.openFile(outputPath.toAbsolutePath().getParent().toString()))
                .method_10949(HoverEvents.showText(TextUtils.literal(path))));
        message.method_10852(openButton);

        message.method_10852(TextUtils.literal(" "));
        class_5250 copyButton = TextUtils.literal("[Copy Path]");
        copyButton.method_10862(copyButton.method_10866()
                .method_10982(true)
                .method_27703(class_5251.method_27718(class_124.field_1075))
                .method_10958(ClickEvents.copyText(path))
                .method_10949(HoverEvents.showText(TextUtils.literal("Click to copy the path"))));
        message.method_10852(copyButton);

        this.sendMessage(message);
    }

    private void sendMessage(class_2561 message) {
        // Messages go to the player's action bar; with no player, they only reach the log.
        class_746 player = this.minecraft.field_1724;
        if (player != null) {
            MinecraftAccess.sendActionBar(player, message);
        } else {
            // No player to display to; log it instead.
            logger.info(message.getString());
        }
    }
}
