/*
 * Publishes one sampled frame per second as custom JFR events: CPU frame time and visible entity
 * count, plus GPU time and primitive count when the GPU probe returns a result. tick runs a small
 * state machine. Once a second has passed it arms sampling, and the next tick starts the probe and
 * captures that frame's values. Later ticks poll the probe until a result arrives or five seconds
 * pass. Event types are created once per class and shared by all instances through static volatile
 * fields, and publish writes to whichever of them exist.
 */
package net.selvotro.feather;

import lombok.Value;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

public final class AutoProfilerJfrEvents implements AutoCloseable
{
    private static final Logger LOGGER = LoggerFactory2.createAllLevelLogger("AutoProfilerJfrEvents");

    private static final long ONE_SECOND_NANOS = 1_000_000_000L;
    private static final long FIVE_SECONDS_NANOS = 5_000_000_000L;
    private static final String CATEGORY = "Wish";

    /**
     * Guarded by the synchronized registerEventTypes, so constructors running at the same time
     * still create the event types only once.
     */
    private static boolean initialized = false;

    /**
     * Stays null when creation fails, and publish then skips that event.
     */
    @Nullable private static volatile JfrSupport.JfrEventType frameTimeType = null;
    @Nullable private static volatile JfrSupport.JfrEventType gpuFrameTimeType = null;
    @Nullable private static volatile JfrSupport.JfrEventType primitivesType = null;
    @Nullable private static volatile JfrSupport.JfrEventType visibleEntitiesType = null;

    private final GpuFrameProbe profiler = GpuFrameProbe.create();

    /**
     * Zero means no tick has been seen yet; the first tick only stores its time here.
     */
    private long lastSampleNanos = 0L;
    /**
     * Set when sampling is armed; the following tick captures its own frame values and clears it.
     */
    private boolean sampling = false;
    /**
     * Records whether the probe was recording when sampling was armed, which decides if the
     * captured sample waits for a GPU result.
     */
    private boolean resultPending = false;
    @Nullable private PendingSample pending = null;

    public AutoProfilerJfrEvents() {
        registerEventTypes();
    }

    // Samples one frame per second. Without a recording probe the sample is published right away;
    // otherwise it waits for the probe's result and is published without it after five seconds.
    public void tick(final long nowNanos, final long frameTimeNanos, final int entityCount) {
        // A tick whose nowNanos is 0 leaves this unset, so the next tick is again treated as the
        // first.
        if (lastSampleNanos == 0L) {
            lastSampleNanos = nowNanos;
            return;
        }

        if (sampling) {
            sampling = false;
            profiler.begin();

            PendingSample sample = new PendingSample(nowNanos, frameTimeNanos, entityCount);
            if (resultPending) {
                pending = sample;
            } else {
                publish(sample, null);
            }
        } else if (pending != null) {
            PendingSample sample = pending;
            GpuFrameProbe.Result2 result = profiler.collect();
            if (result != null) {
                pending = null;
                publish(sample, result);
            } else if (nowNanos - sample.getCapturedAtNanos() > FIVE_SECONDS_NANOS) {
                pending = null;
                publish(sample, null);
            }
        }

        // Example: if sampling was armed at 10.0 s, ticks up to 10.999 s return here, and a tick
        // at 11.0 s may arm again.
        if (nowNanos - lastSampleNanos < ONE_SECOND_NANOS) {
            return;
        }

        // Arming waits while a sample is still being captured or is pending, so a slow GPU result
        // delays the next sample instead of overlapping it.
        if (!sampling && pending == null) {
            lastSampleNanos = nowNanos;
            resultPending = profiler.isRecording();
            sampling = true;
        }
    }

    @Override
    public void close() {
        profiler.close();
    }

    private static void publish(final PendingSample sample, @Nullable final GpuFrameProbe.Result2 result) {
        JfrSupport.JfrEventType type = frameTimeType;
        if (type != null) {
            // Converts nanoseconds to milliseconds: 16,666,667 ns becomes about 16.67 ms.
            type.write(sample.getFrameTimeNanos() / 1_000_000.0F);
        }

        type = visibleEntitiesType;
        if (type != null) {
            type.write(sample.getEntityCount());
        }

        if (result == null) {
            return;
        }

        type = gpuFrameTimeType;
        // Negative GPU values are skipped one field at a time, so one of the two can be written
        // while the other is left out.
        if (type != null && result.getGpuTimeNanos() >= 0L) {
            type.write(result.getGpuTimeNanos() / 1_000_000.0F);
        }

        type = primitivesType;
        if (type != null && result.getPrimitivesSubmitted() >= 0L) {
            type.write(result.getPrimitivesSubmitted());
        }
    }

    private static synchronized void registerEventTypes() {
        if (initialized) {
            return;
        }
        initialized = true;

        frameTimeType = JfrSupport.JfrEventType.create(
                "wish.FrameTime",
                "Frame Time",
                "CPU duration of the sampled frame in milliseconds (one frame is sampled per second)",
                CATEGORY,
                new JfrSupport.JfrEventField(float.class, "durationMs", "Duration (ms)")
        );

        gpuFrameTimeType = JfrSupport.JfrEventType.create(
                "wish.GpuFrameTime",
                "GPU Frame Time",
                "GPU time span of the sampled frame's commands in milliseconds (GL_TIMESTAMP delta)",
                CATEGORY,
                new JfrSupport.JfrEventField(float.class, "durationMs", "Duration (ms)")
        );

        primitivesType = JfrSupport.JfrEventType.create(
                "wish.PrimitivesSubmitted",
                "Primitives Submitted",
                "Primitives submitted to the GPU during the sampled frame (GL_PRIMITIVES_SUBMITTED)",
                CATEGORY,
                new JfrSupport.JfrEventField(long.class, "count", "Primitives")
        );

        visibleEntitiesType = JfrSupport.JfrEventType.create(
                "wish.VisibleEntities",
                "Visible Entities",
                "Frustum-visible entities during the sampled frame",
                CATEGORY,
                new JfrSupport.JfrEventField(int.class, "count", "Entities")
        );

        if (frameTimeType == null || gpuFrameTimeType == null
                || primitivesType == null || visibleEntitiesType == null) {
            LOGGER.warn("Custom JFR event types unavailable, recording proceeds without them");
        }
    }

    /**
     * Immutable holder, with getters generated by Lombok, for the values captured on the sampling
     * tick; capturedAtNanos is the start of the five-second wait for a GPU result.
     */
    @Value
    static class PendingSample
    {
        long capturedAtNanos;
        long frameTimeNanos;
        int entityCount;
    }
}
