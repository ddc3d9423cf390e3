/*
 * Measures GPU time and submitted primitives for one frame at a time with OpenGL query objects.
 * isRecording detects support lazily and issues the start markers, begin issues the end markers,
 * and collect reads the results once available. Each kind owns a single query object, which the
 * next isRecording reuses, so a frame must be collected before the next one starts.
 */
package net.selvotro.feather;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL33;

final class GpuFrameProbeGl extends GpuFrameProbe {

    private static final Logger logger = LoggerFactory2.createAllLevelLogger("GpuFrameProbeGlImpl");

    private static final int QUERY_RESULT = 0x8866;
    private static final int QUERY_RESULT_AVAILABLE = 0x8867;
    private static final int QUERY_TIMESTAMP = 0x8E28;
    private static final int QUERY_PRIMITIVES_SUBMITTED = 0x82EF;

    /**
     * Set once and never cleared, so detection runs at most once, even after close.
     */
    private boolean initialized = false;
    private boolean timestampsEnabled = false;
    private boolean primitivesEnabled = false;

    private int timestampStartQuery = 0;
    private int timestampEndQuery = 0;
    private int primitivesQuery = 0;
    /**
     * True between the start markers in isRecording and the end markers in begin.
     */
    private boolean frameOpen = false;

    @Override
    boolean isRecording() {
        if (!this.initialized) {
            this.initialize();
        }
        if (!this.timestampsEnabled && !this.primitivesEnabled) {
            return false;
        }

        // A frame left open is ended first, so start and end queries stay paired.
        if (this.frameOpen) {
            this.begin();
        }

        if (this.timestampsEnabled) {
            GL33.glQueryCounter(this.timestampStartQuery, QUERY_TIMESTAMP);
        }
        if (this.primitivesEnabled) {
            GL15.glBeginQuery(QUERY_PRIMITIVES_SUBMITTED, this.primitivesQuery);
        }

        this.frameOpen = true;
        return true;
    }

    @Override
    void begin() {
        if (!this.frameOpen) return;
        this.frameOpen = false;

        if (this.timestampsEnabled) {
            GL33.glQueryCounter(this.timestampEndQuery, QUERY_TIMESTAMP);
        }
        if (this.primitivesEnabled) {
            GL15.glEndQuery(QUERY_PRIMITIVES_SUBMITTED);
        }
    }

    @Override
    @Nullable
    GpuFrameProbe.Result2 collect() {
        // Returns null while any enabled result is unavailable, so the caller polls again later.
        if (this.timestampsEnabled && (this.isQueryPending(this.timestampStartQuery) || this.isQueryPending(this.timestampEndQuery))) {
            return null;
        }
        if (this.primitivesEnabled && this.isQueryPending(this.primitivesQuery)) {
            return null;
        }

        // Elapsed time is end minus start, in nanoseconds for GL timestamp queries; a disabled
        // kind reports -1.
        return new GpuFrameProbe.Result2(
                this.timestampsEnabled ? GL33.glGetQueryObjecti64(this.timestampEndQuery, QUERY_RESULT) - GL33.glGetQueryObjecti64(this.timestampStartQuery, QUERY_RESULT) : -1L,
                this.primitivesEnabled ? GL33.glGetQueryObjecti64(this.primitivesQuery, QUERY_RESULT) : -1L
        );
    }

    @Override
    public void close() {
        // Ends any open frame, then deletes the queries and clears both flags, so later
        // isRecording calls return false without re-initialising.
        if (!this.initialized) return;
        this.begin();

        if (this.timestampsEnabled) {
            this.timestampsEnabled = false;
            GL15.glDeleteQueries(this.timestampStartQuery);
            GL15.glDeleteQueries(this.timestampEndQuery);
            this.timestampStartQuery = 0;
            this.timestampEndQuery = 0;
        }
        if (this.primitivesEnabled) {
            this.primitivesEnabled = false;
            GL15.glDeleteQueries(this.primitivesQuery);
            this.primitivesQuery = 0;
        }
    }

    private boolean isQueryPending(int query) {
        return GL15.glGetQueryObjecti(query, QUERY_RESULT_AVAILABLE) == 0;
    }

    private void initialize() {
        // Set before detection so a failure is not retried; on exception both kinds stay disabled
        // and no queries are created.
        this.initialized = true;
        boolean timestamps;
        boolean primitives;
        try {
            timestamps = GlCompatBridge.getInstance().timerQuerySupported;
            // Primitive counting needs a version value of at least 46 or the listed extension.
            primitives = GlLimits.getGlVersion() >= 46 || GlLimits.getExtensions().contains("GL_ARB_pipeline_statistics_query");
        } catch (RuntimeException exception) {
            logger.warn("GPU capability detection failed, GPU frame events disabled", exception);
            return;
        }

        this.timestampsEnabled = timestamps;
        this.primitivesEnabled = primitives;

        if (timestamps) {
            this.timestampStartQuery = GL15.glGenQueries();
            this.timestampEndQuery = GL15.glGenQueries();
        }
        if (primitives) {
            this.primitivesQuery = GL15.glGenQueries();
        }

        logger.info("GPU frame probe: timestamps={}, primitivesSubmitted={}", timestamps, primitives);
    }
}
