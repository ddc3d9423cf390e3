package net.selvotro.feather;

import gg.telvavio.profiling.agent.api.IAgentBackend;

import java.nio.ByteBuffer;

/**
 * Facade over the optional profiling agent backend.
 *
 * <p>All flags are resolved once from the backend (see {@link BackendHolder}); when no agent is
 * attached they stay {@code false} / {@code 0} and every call below is a no-op.
 */
public final class DisableFlags {
    public static final int PRIMARY_COLOR = 7884682;

    public static final int SECONDARY_COLOR = 5803930;

    private DisableFlags() {}

    /**
     * The order is required. The cheap class lookup runs first, so BackendHolder initializes only
     * when the bridge class exists. If no agent is attached, initializing the holder would fail
     * its own lookup and throw IllegalStateException out of this class's static init.
     */
    private static final boolean available = isAgentPresent() && BackendHolder.backend != null;

    /**
     * Every flag below is read once, when the class initializes, and never changes after that. If
     * no agent is attached, each flag stays false or 0.
     */
    public static final boolean featherDisabled = available && BackendHolder.backend.isFeatherClientDisabled();
    public static final int performanceProfiling = available ? BackendHolder.backend.performanceProfiling() : 0;
    public static final boolean frameCaptureEnabled = available && BackendHolder.backend.isTracyFrameCaptureEnabled();

    /**
     * This gates every Tracy passthrough below. The sparse, plot and memory settings are asked of
     * the backend only when it is true.
     */
    private static final boolean tracyEnabled = available && BackendHolder.backend.isTracyEnabled();
    public static final boolean sparseCaptureEnabled = tracyEnabled && BackendHolder.backend.isSparseCaptureEnabled();
    public static final boolean framePlotsEnabled = tracyEnabled && BackendHolder.backend.isTracyFramePlotsEnabled();
    public static final int recordingMaxMemoryMb = tracyEnabled ? BackendHolder.backend.recordingDefaultMaxMemoryMb() : 0;

    public static boolean isEnabled() {
        return tracyEnabled;
    }

    public static boolean isDisabled() {
        return !tracyEnabled;
    }

    public static void setRenderThread(Thread t) {
        if (tracyEnabled)
            BackendHolder.backend.setRenderThread(t);
    }

    public static void markFrame() {
        if (tracyEnabled)
            BackendHolder.backend.markFrame();
    }

    public static void beginZone(String name, int color) {
        if (tracyEnabled)
            BackendHolder.backend.beginZoneDynamic(name, color);
    }

    public static void endZone() {
        if (tracyEnabled)
            BackendHolder.backend.endZone();
    }

    /**
     * Returns 0 when Tracy is off. sendMessage has the same gate, so a 0 id never reaches the
     * backend.
     */
    public static int registerMessage(String text) {
        if (!tracyEnabled) return 0;
        return BackendHolder.backend.registerMessage(text);
    }

    public static void sendMessage(int messageId) {
        if (tracyEnabled)
            BackendHolder.backend.sendMessage(messageId);
    }

    /**
     * Returns 0L when Tracy is off. Both plotValue methods have the same gate, so a 0L handle is
     * never passed on.
     */
    public static long registerPlot(String name, int type, boolean step, boolean fill, int color) {
        if (!tracyEnabled) return 0L;
        return BackendHolder.backend.registerPlot(name, type, step, fill, color);
    }

    public static void plotValueInt(long plotRef, int value) {
        if (tracyEnabled)
            BackendHolder.backend.plotValueInt(plotRef, value);
    }

    public static void plotValueFloat(long plotRef, float value) {
        if (tracyEnabled)
            BackendHolder.backend.plotValueFloat(plotRef, value);
    }

    public static void frameImage(ByteBuffer pixels, int width, int height, int offset, boolean flip) {
        if (tracyEnabled)
            BackendHolder.backend.frameImage(pixels, width, height, offset, flip);
    }

    public static void emitZoneText(String text) {
        if (tracyEnabled)
            BackendHolder.backend.emitZoneText(text);
    }

    public static void emitZoneColor(int color) {
        if (tracyEnabled)
            BackendHolder.backend.emitZoneColor(color);
    }

    // Recording. Gated on tracyEnabled so nothing reaches the backend when Tracy is off.
    public static boolean isRecording() {
        return tracyEnabled && BackendHolder.backend.isRecording();
    }

    /**
     * Whether recording is currently active. Returns {@code false} when Tracy is not enabled.
     */
    public static boolean isRecordingActive() {
        return tracyEnabled && BackendHolder.backend.isRecordingActive();
    }

    public static long getRecordingMemoryUsage() {
        if (!tracyEnabled) return 0L;
        return BackendHolder.backend.getRecordingMemoryUsage();
    }

    public static boolean startRecording(String outputPath, int maxDurationSeconds, long maxMemoryBytes) {
        if (!tracyEnabled) return false;
        return BackendHolder.backend.startRecording(outputPath, maxDurationSeconds, maxMemoryBytes);
    }

    public static boolean stopRecording() {
        if (!tracyEnabled) return false;
        return BackendHolder.backend.stopRecording();
    }

    public static String getRecordingError() {
        // Gives a non-null explanation instead of asking the backend, so callers can show it
        // directly.
        if (!tracyEnabled) return "Tracy is not enabled";
        return BackendHolder.backend.recordingError();
    }

    // Memprof passthroughs. These do not depend on Tracy; without the agent they return false / 0.
    private static final boolean memprofAvailable = available && BackendHolder.backend.isMemprofAvailable();

    /**
     * Whether the agent's memory profiler is available. Returns {@code false} when the agent is not
     * loaded. Memprof does not require Tracy.
     */
    public static boolean isMemprofAvailable() {
        // This is resolved once, apart from Tracy, so memory profiling works with Tracy off.
        return memprofAvailable;
    }

    /** Whether memory profiling is currently active. */
    public static boolean isMemprofActive() {
        return memprofAvailable && BackendHolder.backend.isMemprofActive();
    }

    /** Whether memory profiling is paused. */
    public static boolean isMemprofPaused() {
        return memprofAvailable && BackendHolder.backend.isMemprofPaused();
    }

    public static boolean startMemprof(String outputPath) {
        return memprofAvailable && BackendHolder.backend.startMemprof(outputPath);
    }

    public static boolean stopMemprof() {
        return memprofAvailable && BackendHolder.backend.stopMemprof();
    }

    public static boolean pauseMemprof() {
        return memprofAvailable && BackendHolder.backend.pauseMemprof();
    }

    public static boolean resumeMemprof() {
        return memprofAvailable && BackendHolder.backend.resumeMemprof();
    }

    public static void markMemprofFrame() {
        if (memprofAvailable)
            BackendHolder.backend.markMemprofFrame();
    }

    public static long getMemprofSampleCount() {
        if (!memprofAvailable) return 0L;
        return BackendHolder.backend.getMemprofSampleCount();
    }

    public static long getMemprofTotalBytes() {
        if (!memprofAvailable) return 0L;
        return BackendHolder.backend.getMemprofTotalBytes();
    }

    public static String getMemprofOutputPath() {
        // Returns an empty string, not null, when memprof is unavailable.
        if (!memprofAvailable) return "";
        return BackendHolder.backend.getMemprofOutputPath();
    }

    /**
     * Returns whether the profiling agent is attached to this JVM, by looking up its
     * {@code AgentBridge} class in the bootstrap classloader without initializing it.
     *
     * @return true if Agent is loaded, false otherwise
     */
    private static boolean isAgentPresent() {
        try {
            // The null loader means the bootstrap classloader. initialize=false tests for presence
            // without running the bridge's static init.
            Class.forName("gg.telvavio.profiling.agent.bootstrap.AgentBridge", false, null);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * Holds the agent backend, fetched reflectively from {@code AgentBridge} when this holder is
     * first initialized.
     */
    static final class BackendHolder {
        private BackendHolder() {}

        /** Null if the agent did not provide a backend. */
        static final IAgentBackend backend = createBackend();

        /**
         * Reflectively fetches the {@link IAgentBackend} from the agent bridge. Returns
         * {@code null} when the bridge provides no backend; any reflective failure or wrong type
         * throws an {@link IllegalStateException}.
         */
        private static IAgentBackend createBackend() {
            try {
                // This lookup initializes the class, since get() needs the bridge set up. A
                // failure here, including an exception thrown inside get(), becomes an
                // IllegalStateException.
                Class<?> bridge = Class.forName("gg.telvavio.profiling.agent.bootstrap.AgentBridge", true, null);
                Object backend = bridge.getMethod("get").invoke(null);
                if (backend == null) {
                    // An agent is attached but did not finish its own init. Treat it as no agent
                    // rather than throwing, so the client still boots unprofiled.
                    System.err.println("[WishAgentApi] Agent is attached but did not finish its setup; running unprofiled");
                    return null;
                }
                // A result that is not an IAgentBackend throws ClassCastException. That is wrapped
                // below, so it reaches DisableFlags' static init as an initializer error.
                return (IAgentBackend) backend;
            } catch (ReflectiveOperationException | ClassCastException e) {
                throw new IllegalStateException("[WishAgentApi] Agent bridge is present but unusable", e);
            }
        }
    }
}
