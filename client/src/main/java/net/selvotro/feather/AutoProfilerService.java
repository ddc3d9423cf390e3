/*
 * Watches client frame timing and input so it can ask a backend whether to record a JFR profile,
 * then drives that recording until it ends. The constructor schedules a config fetch. A usable
 * config stores thresholds and runs startMonitoring through runOnMainThread, which registers
 * frame, input and join/leave listeners into one HandleGroup held by a MonitoringRuntime. On each
 * frame, sampleTick either feeds the running recording or asks the start condition for a trigger,
 * and a trigger that passes shouldRequest becomes an eligibility request. A grant starts the
 * pipeline, while stopProfiling, onRecordingFinished and backend refusals reset the volatile flags
 * and cooldown that gate the next request.
 */
package net.selvotro.feather;

import lombok.Value;
import lombok.experimental.PackagePrivate;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;
import net.minecraft.class_310;
import net.minecraft.class_315;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

@Singleton
public class AutoProfilerService {

    private static final Logger log = LoggerFactory2.createAllLevelLogger("AutoProfiler");

    /**
     * Fallback idle cutoff used by sampleFrame until a complete thresholds object replaces
     * idleLimitSeconds.
     */
    private static final int DEFAULT_IDLE_SECONDS = 30;
    /**
     * Delay before the first config fetch, passed to scheduleDelayed in the constructor; later
     * retries use CONFIG_RETRY_DELAY_LONG instead.
     */
    private static final long CONFIG_RETRY_DELAY = 600L;
    private static final long CONFIG_RETRY_DELAY_LONG = 6000L;
    /**
     * Caps config fetch attempts: each failure decrements configRetriesLeft before the check, so
     * failures one to four schedule a retry and the fifth gives up, five attempts in all.
     */
    private static final int MAX_CONFIG_RETRIES = 5;
    /**
     * Delay before the pipeline's leftover sweep, which the constructor schedules once.
     */
    private static final long SCHEDULE_INTERVAL = 1200L;
    /**
     * Added to System.nanoTime after a stop or a failed eligibility call; shouldRequest waits
     * until it has passed unless debug mode is on.
     */
    private static final long COOLDOWN_NANOS = 600_000_000_000L; // 10min

    private final class_310 minecraft;
    private final ProfilingClient api;
    private final JfrRecordingPipeline pipeline;
    private final TaskScheduler scheduler;
    private final EnvironmentCollector environment;

    // created when monitoring starts, nulled when it stops — listeners, sampler
    // and activity tracker only exist while the autoprofiler is actively monitoring
    private volatile @Nullable MonitoringRuntime runtime = null;

    // per-frame buckets — allocated on capture start, freed when recording ends
    private volatile @Nullable FrameTimeStats frameStats = null;

    // JFR client events — active while an autoprofiling recording runs
    private volatile @Nullable AutoProfilerJfrEvents jfrEvents = null;

    // backend config
    private volatile int configRetriesLeft = MAX_CONFIG_RETRIES;
    /**
     * Replaced by thresholds.idleTimeoutSeconds in applyThresholds and read on every recording
     * frame by sampleFrame.
     */
    private volatile int idleLimitSeconds = DEFAULT_IDLE_SECONDS;

    // session gate — autoprofiling stops all activity once decided this session
    private volatile boolean disabledForSession = false;
    /**
     * Set when the backend grants a session and cleared by stopProfiling; while it is set,
     * shouldRequest refuses new requests.
     */
    private volatile boolean profilingGranted = false;
    /**
     * Set once when the pipeline fails to start and never cleared, so no further request is made
     * this session.
     */
    private volatile boolean jfrFailed = false;

    // trigger → backend round trip — pending request and backoff window
    private volatile boolean requestPending = false;
    /**
     * Switches sampleTick between feeding the recording and evaluating triggers; true only between
     * a successful pipeline start and stopProfiling or onRecordingFinished.
     */
    private volatile boolean profilingActive = false;
    /**
     * Compared with System.nanoTime in shouldRequest; pushed forward by stopProfiling, a failed
     * eligibility call or a positive backend cooldown.
     */
    private volatile long cooldownUntilNanos = 0L;

    // trigger thresholds from the backend config
    private volatile AutoProfilingApiModels.@Nullable Thresholds thresholds = null;

    @Inject
    AutoProfilerService(
            final class_310 minecraft,
            final ProfilingClient api,
            final JfrRecordingPipeline pipeline,
            final TaskScheduler scheduler,
            final EnvironmentCollector environment
    ) {
        this.minecraft = minecraft;
        this.api = api;
        this.pipeline = pipeline;
        this.scheduler = scheduler;
        this.environment = environment;

        // Both jobs go through the scheduler, so neither runs inside the constructor; the fetch
        // reschedules itself on failure.
        scheduler.scheduleDelayed(this::fetchConfig, CONFIG_RETRY_DELAY);
        scheduler.scheduleDelayed(pipeline::sweepLeftovers, SCHEDULE_INTERVAL);
    }

    private void startMonitoring() {
        // Makes the call idempotent: a second start, or a session already refused by the backend,
        // does not register another set of listeners.
        if (this.runtime != null || this.disabledForSession) {
            return;
        }

        final HandleGroup handles = new HandleGroup();
        final FrameTimeSampler2 sampler = new FrameTimeSampler2(handles);
        final AutoProfilingStartCondition startCondition = new AutoProfilingStartCondition();
        // Read once into a local so the null check and applyThresholds see the same volatile
        // value.
        final AutoProfilingApiModels.Thresholds thresholds = this.thresholds;
        if (thresholds != null) {
            startCondition.applyThresholds(thresholds);
        }
        final InputActivityTracker activity = new InputActivityTracker();
        final MonitoringRuntime runtime = new MonitoringRuntime(sampler, startCondition, activity, handles);

        // Every listener goes into the same HandleGroup, so closing it in stopMonitoring
        // unregisters them all; each lambda captures this runtime instance rather than re-reading
        // the field.
        handles.addHandle(PlayerHandlerListener.joinEvent.register(
                (player, handler) -> abortOnTransfer(runtime)));
        handles.addHandle(PlayerHandlerListener.leaveEvent.register(
                (player, handler) -> abortOnDisconnect(runtime)));
        handles.addHandle(FrameRenderCallback.startEvent.register(
                () -> this.sampleTick(runtime)));
        handles.addHandle(InputEvents.mouseEvents.register((b, a, m) -> recordActivity(activity)));
        // The key listener only records activity and returns false for every key event.
        handles.addHandle(InputEvents.cancelableKeyEvents.register(
                (keyCode, scanCode, action, mods) -> {
                    recordActivity(activity);
                    return false;
                }));

        // seed the world-join timer for a join that already happened
        if (this.minecraft.field_1687 != null) {
            startCondition.markWorldJoin();
        }

        // Published only after all listeners are registered, so applyThresholds and startRecording
        // never see a half-wired runtime.
        this.runtime = runtime;
        log.info("Autoprofiler monitoring active");
    }

    private void stopMonitoring(final String why) {
        final MonitoringRuntime runtime = this.runtime;
        if (runtime == null) {
            return;
        }

        // The field is cleared before the handles close, so a later startMonitoring can build a
        // fresh runtime and a repeated stop returns at the null check.
        this.runtime = null;
        runtime.handles.close();
        log.info("Autoprofiler stopped for this session ({}), resources released", why);
    }

    /**
     * Records client activity for the idle cutoff.
     */
    private void recordActivity(final InputActivityTracker activity) {
        // Input counts toward activity only while method_1569 returns true; otherwise the event is
        // ignored.
        if (this.minecraft.method_1569()) {
            activity.markActive(System.nanoTime());
        }
    }

    private void abortOnTransfer(final MonitoringRuntime runtime) {
        // A join restarts the world-join mark and abandons any recording in progress, which also
        // starts the cooldown through stopProfiling.
        runtime.startCondition.markWorldJoin();
        if (this.profilingActive) {
            this.stopProfiling("aborted-transfer");
        }
    }

    private void abortOnDisconnect(final MonitoringRuntime runtime) {
        // Leaving clears the world-join mark, where abortOnTransfer restarts it.
        runtime.startCondition.clearWorldJoin();
        if (this.profilingActive) {
            this.stopProfiling("aborted-disconnect");
        }
    }

    private void fetchConfig() {
        final AutoProfilingApiModels.DetectionConfig config;
        try {
            config = this.api.fetchConfig();
        } catch (final Exception e) {
            // The counter drops before the check, so the log shows 4, 3, 2 and 1 retries left and
            // the fifth failure ends fetching for good.
            this.configRetriesLeft--;
            if (this.configRetriesLeft > 0) {
                log.info("Profiling config unavailable ({} retries left): {}", this.configRetriesLeft, e.toString());
                this.scheduler.scheduleDelayed(this::fetchConfig, CONFIG_RETRY_DELAY_LONG);
            } else {
                log.info("Profiling config unavailable, autoprofiler stays disabled: {}", e.toString());
            }
            return;
        }

        // A missing detectionEnabled counts as enabled; only an explicit false returns here, and
        // monitoring is then never started.
        if (config.detectionEnabled != null && !config.detectionEnabled) {
            log.info("Autoprofiler not enabled by backend for this session");
            return;
        }
        this.applyThresholds(config.thresholds);
        // Thresholds are stored first, so startMonitoring applies them to the new start condition.
        this.scheduler.runOnMainThread(this::startMonitoring);
        log.info("Autoprofiler enabled by backend config");
    }

    private void applyThresholds(final AutoProfilingApiModels.@Nullable Thresholds thresholds) {
        if (thresholds == null) {
            return;
        }
        // A partial object is dropped whole, keeping the previous thresholds and idle limit;
        // completeness is what lets buildBuckets unbox every range without null checks.
        if (!isComplete(thresholds)) {
            log.warn("Backend sent a partial thresholds object, ignoring it");
            Assertions.fail("Autoprofiler thresholds must be complete (backend contract)");
            return;
        }

        this.thresholds = thresholds;
        this.idleLimitSeconds = thresholds.idleTimeoutSeconds;
        final MonitoringRuntime runtime = this.runtime;
        // A runtime that is already monitoring gets the new values at once; a later
        // startMonitoring reads them from the field.
        if (runtime != null) {
            runtime.startCondition.applyThresholds(thresholds);
        }
    }

    private static boolean isComplete(final AutoProfilingApiModels.Thresholds t) {
        // All four scalar limits and all three ranges with both bounds must be present; any single
        // null makes the whole object incomplete.
        return t.minSessionSeconds != null && t.lowEntityMax != null
                && t.highEntityMin != null && t.idleTimeoutSeconds != null
                && isRangeComplete(t.lowBucket) && isRangeComplete(t.midBucket) && isRangeComplete(t.highBucket);
    }

    private static boolean isRangeComplete(final AutoProfilingApiModels.@Nullable Range range) {
        return range != null && range.min != null && range.max != null;
    }

    /**
     * Indices 0, 1 and 2 take the low, mid and high ranges; with no thresholds yet, the
     * FrameTimeStats defaults stand.
     */
    private FrameTimeStats buildBuckets() {
        final FrameTimeStats buckets = new FrameTimeStats();
        final AutoProfilingApiModels.Thresholds t = this.thresholds;
        if (t != null) {
            buckets.setBucketRange(0, t.lowBucket.min.intValue(), t.lowBucket.max.intValue());
            buckets.setBucketRange(1, t.midBucket.min.intValue(), t.midBucket.max.intValue());
            buckets.setBucketRange(2, t.highBucket.min.intValue(), t.highBucket.max.intValue());
        }
        return buckets;
    }

    private void sampleTick(final MonitoringRuntime runtime) {
        // Runs at each frame start; endFrame closes the previous frame's timing before either
        // branch reads the sampler.
        final long now = System.nanoTime();
        runtime.sampler.endFrame(now);

        if (this.profilingActive) {
            this.sampleFrame(runtime, now);
            return;
        }

        // A null context means the start condition found no trigger this frame.
        final AutoProfilingStartCondition.@Nullable TriggerContext context = runtime.startCondition.evaluate(now, runtime.sampler.getFramesLastTick());
        if (context == null) {
            return;
        }

        if (!this.shouldRequest(now)) {
            return;
        }
        this.requestTrigger(runtime, context);
    }

    private void sampleFrame(final MonitoringRuntime runtime, final long nowNanos) {
        // Losing field_1687 or field_1724 mid-recording ends it as a disconnect before field_1724
        // is dereferenced below.
        if (this.minecraft.field_1687 == null || this.minecraft.field_1724 == null) {
            this.stopProfiling("aborted-disconnect");
            return;
        }
        // The tracker judges this frame from the time, mouse position, wheel, two values from
        // field_1724 and key state; only frames it counts reach the buckets, while JFR events get
        // every frame.
        final boolean countsFrame = runtime.activity.sampleActivity(
                nowNanos,
                this.minecraft.method_1569(),
                MouseHelper.getMouseX(),
                MouseHelper.getMouseY(),
                this.minecraft.field_1724.method_36454(),
                this.minecraft.field_1724.method_36455(),
                MouseHelper.getWheelY() != 0.0,
                this.isUserInputActive());

        final FrameTimeStats frameStats = this.frameStats;
        if (frameStats != null && countsFrame) {
            frameStats.record(runtime.sampler.getLastFrameTime(), runtime.sampler.getFramesLastTick());
        }
        final AutoProfilerJfrEvents jfrEvents = this.jfrEvents;
        if (jfrEvents != null) {
            jfrEvents.tick(nowNanos, runtime.sampler.getLastFrameTime(), runtime.sampler.getFramesLastTick());
        }

        // The int limit is widened by the long multiplier, so 30 s becomes 30_000_000_000 ns
        // without overflow.
        if (runtime.activity.idleNanos(nowNanos) >= this.idleLimitSeconds * 1_000_000_000L) {
            this.stopProfiling("aborted-idle");
        }
    }

    private boolean isUserInputActive() {
        final class_315 o = this.minecraft.field_1690;
        // True when any of these eight option fields reports method_1434; it feeds the tracker's
        // key-state input.
        return o.field_1886.method_1434()
                || o.field_1904.method_1434()
                || o.field_1894.method_1434()
                || o.field_1881.method_1434()
                || o.field_1913.method_1434()
                || o.field_1849.method_1434()
                || o.field_1903.method_1434()
                || o.field_1832.method_1434();
    }

    private void stopProfiling(final String reason) {
        // Flags and cooldown change at once on the calling thread; only the pipeline stop is
        // handed to the scheduler.
        this.profilingActive = false;
        this.profilingGranted = false;
        this.cooldownUntilNanos = System.nanoTime() + COOLDOWN_NANOS;
        this.scheduler.execute(() -> this.pipeline.stop(reason));
    }

    private boolean shouldRequest(final long nowNanos) {
        // Every gate must pass: no session refusal, grant, JFR failure, pending request or running
        // pipeline; both client fields present; JFR available with no other session active; and
        // the cooldown over, which debug mode skips.
        return !(this.disabledForSession
                || this.profilingGranted
                || this.jfrFailed
                || this.requestPending
                || this.pipeline.isRunning())
                && this.minecraft.field_1687 != null
                && this.minecraft.field_1724 != null
                && JfrSupport.isAvailable()
                && !JfrRecordingSession.isActive()
                && (ProfilingClient.isDebugMode() || nowNanos >= this.cooldownUntilNanos);
    }

    private void requestTrigger(final MonitoringRuntime runtime, final AutoProfilingStartCondition.TriggerContext context) {
        final AutoProfilingApiModels.EligibilityRequest request = this.buildRequest(runtime, context);
        // Set before the hand-off so the next frame's shouldRequest refuses a duplicate while this
        // round trip is in flight; sendTrigger clears it on every path.
        this.requestPending = true;
        this.scheduler.execute(() -> this.sendTrigger(request));
    }

    private void sendTrigger(final AutoProfilingApiModels.EligibilityRequest request) {
        log.info("Entity-jump trigger fired: {} -> {} visible entities, {} min into session",
                request.getTrigger().getLowEntityCount(),
                request.getTrigger().getHighEntityCount(),
                request.getTrigger().getMinutesSinceWorldJoin());
        final AutoProfilingApiModels.EligibilityResponse response;
        try {
            response = this.api.fetchEligibility(request);
        } catch (final Exception e) {
            log.info("Eligibility request failed: {}", e.toString());
            // A failed call still starts the full cooldown, so a trigger is not resent on every
            // frame.
            this.cooldownUntilNanos = System.nanoTime() + COOLDOWN_NANOS;
            this.requestPending = false;
            return;
        }
        // Thresholds in the reply apply whether or not profiling is granted.
        this.applyThresholds(response.thresholds);

        if (response.isProfileSession()) {
            this.profilingGranted = true;
            // Cleared before startRecording, since profilingGranted now keeps shouldRequest false.
            this.requestPending = false;
            log.info("Profiling granted: session={}", response.sessionId);
            this.startRecording(response);
            return;
        }

        final Long cooldownSeconds = response.cooldownSeconds;
        // -1 ends autoprofiling for the session: disabledForSession blocks startMonitoring and
        // shouldRequest, and the runtime is torn down.
        if (cooldownSeconds != null && cooldownSeconds == -1L) {
            // -1: "never this session"
            this.disabledForSession = true;
            this.scheduler.runOnMainThread(() -> this.stopMonitoring("backend: never this session"));
        } else if (cooldownSeconds != null && cooldownSeconds > 0) {
            // A positive value sets the wait in nanoseconds; for example, 120 s adds
            // 120_000_000_000 to now.
            this.cooldownUntilNanos = System.nanoTime() + cooldownSeconds * 1_000_000_000L;
            log.info("Profiling skipped by backend: quiet for {}s", cooldownSeconds);
        } else {
            // no cooldown given
            log.info("Profiling skipped by backend");
        }
        this.requestPending = false;
    }

    private void startRecording(final AutoProfilingApiModels.EligibilityResponse grant) {
        // Buckets are built from the current thresholds and stored before the start, and the
        // pipeline reads them through the snapshot method reference.
        final FrameTimeStats buckets = this.buildBuckets();
        this.frameStats = buckets;
        this.jfrEvents = new AutoProfilerJfrEvents();
        final boolean started = this.pipeline.start(grant, buckets::snapshot, this::onRecordingFinished);
        if (started) {
            final MonitoringRuntime runtime = this.runtime;
            if (runtime != null) {
                // The tracker restarts at the current time before profilingActive lets sampleFrame
                // read idleNanos.
                runtime.activity.reset(System.nanoTime());
            }
            this.profilingActive = true;
        } else {
            // On failure, both per-recording objects are dropped, jfrFailed blocks every later
            // request, and monitoring is shut down.
            this.frameStats = null;
            this.jfrEvents = null;
            this.jfrFailed = true;
            this.scheduler.runOnMainThread(() -> this.stopMonitoring("JFR failed to start"));
        }
    }

    private void onRecordingFinished(final boolean uploaded) {
        // Called by the pipeline when a recording ends; unlike stopProfiling, it sets no cooldown.
        this.profilingActive = false;
        this.frameStats = null;
        final AutoProfilerJfrEvents jfrEvents = this.jfrEvents;
        this.jfrEvents = null;
        if (jfrEvents != null) {
            this.scheduler.runOnMainThread(jfrEvents::close);
        }
        // Only an uploaded recording ends monitoring; otherwise the listeners stay registered.
        if (uploaded) {
            this.scheduler.runOnMainThread(() -> this.stopMonitoring("recording uploaded"));
        }
    }

    private AutoProfilingApiModels.EligibilityRequest buildRequest(final MonitoringRuntime runtime, final AutoProfilingStartCondition.TriggerContext context) {
        // Sampler percentiles plus the trigger's entity counts form the trigger part; environment
        // lookups go through safeGet so any failing one becomes "unknown".
        final FrameTimeSampler2.Stats stats = runtime.sampler.computeStats();
        final AutoProfilingApiModels.TriggerStats triggerStats = new AutoProfilingApiModels.TriggerStats(
                context.getMinutesSinceWorldJoin(),
                context.getLowEntityCount(),
                context.getHighEntityCount(),
                stats.getAvgMs(),
                stats.getP50Ms(),
                stats.getP95Ms(),
                stats.getP99Ms()
        );
        final AutoProfilingApiModels.EnvironmentInfo environmentInfo = new AutoProfilingApiModels.EnvironmentInfo(
                safeGet(() -> this.minecraft.method_1515()),
                safeGet(() -> "babb219e"),
                safeGet(() -> BuildInfo.buildType.getToken()),
                System.getProperty("os.name") + " " + System.getProperty("os.version") + " (" + System.getProperty("os.arch") + ")",
                System.getProperty("java.version"),
                safeGet(GpuInfo::getCpuInfo),
                safeGet(GpuInfo::getRenderer),
                Runtime.getRuntime().maxMemory() / (1024 * 1024),
                false,
                this.environment.getMods()
        );
        return new AutoProfilingApiModels.EligibilityRequest(triggerStats, environmentInfo);
    }

    @FunctionalInterface
    interface StringSupplier {
        String get() throws Exception;
    }

    /**
     * Maps both a null result and any Exception to "unknown", so one failing probe never aborts
     * buildRequest.
     */
    private static String safeGet(final StringSupplier supplier) {
        try {
            final String value = supplier.get();
            return value != null ? value : "unknown";
        } catch (Exception ignored) {
            return "unknown";
        }
    }

    @Value
    static class MonitoringRuntime {
        @PackagePrivate
        FrameTimeSampler2 sampler;
        @PackagePrivate
        AutoProfilingStartCondition startCondition;
        @PackagePrivate
        InputActivityTracker activity;
        @PackagePrivate
        HandleGroup handles;
    }

}
