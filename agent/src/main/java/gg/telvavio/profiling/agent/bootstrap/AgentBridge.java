package gg.telvavio.profiling.agent.bootstrap;

import gg.telvavio.profiling.agent.api.IAgentBackend;
import gg.telvavio.profiling.agent.bootstrap.profiling.TracyManager;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * The agent's backend, which the client looks up in the bootstrap class loader through
 * {@link #get()}. Settings come from {@link AgentRuntime}, zones and frames go to
 * {@link TracyManager}. Stand-in for the profiler's own features: a recording writes the zones
 * recorded while it ran to its output file, and there is no memory profiler.
 */
public final class AgentBridge implements IAgentBackend {

    private static final AgentBridge INSTANCE = new AgentBridge();

    private final List<String> messages = new ArrayList<>();
    private final List<String> plots = new ArrayList<>();
    private volatile Thread renderThread;
    private volatile String lastMessage;
    private volatile double[] plotValues = new double[0];

    private volatile String recordingPath;
    private volatile String recordingError;
    // How often each zone (by id) had been entered when the recording started.
    private final List<Long> recordingStartCounts = new ArrayList<>();

    private AgentBridge() {}

    public static IAgentBackend get() {
        return INSTANCE;
    }

    @Override
    public boolean isFeatherClientDisabled() {
        return AgentRuntime.DISABLE_DAWN_CLIENT;
    }

    @Override
    public int performanceProfiling() {
        return AgentRuntime.PERFORMANCE_PROFILING;
    }

    @Override
    public boolean isTracyEnabled() {
        return !AgentRuntime.isTracyClientDisabled();
    }

    @Override
    public boolean isTracyFrameCaptureEnabled() {
        return AgentRuntime.TRACY_FRAME_CAPTURE;
    }

    @Override
    public boolean isSparseCaptureEnabled() {
        return AgentRuntime.TRACY_SPARSE_CAPTURE;
    }

    @Override
    public boolean isTracyFramePlotsEnabled() {
        return AgentRuntime.TRACY_FRAME_PLOTS;
    }

    @Override
    public int recordingDefaultMaxMemoryMb() {
        return AgentRuntime.RECORDING_MAX_MEMORY_MB;
    }

    @Override
    public void setRenderThread(final Thread thread) {
        this.renderThread = thread;
    }

    @Override
    public void markFrame() {
        TracyManager.markFrame();
    }

    @Override
    public void beginZoneDynamic(final String name, final int color) {
        TracyManager.beginZone(name, color);
    }

    @Override
    public void endZone() {
        TracyManager.endZone();
    }

    /**
     * Ids start at 1; 0 stands for "no message".
     */
    @Override
    public synchronized int registerMessage(final String text) {
        this.messages.add(text);
        return this.messages.size();
    }

    @Override
    public synchronized void sendMessage(final int messageId) {
        this.lastMessage = this.messages.get(messageId - 1);
    }

    /**
     * Handles start at 1; the plot keeps its last value.
     */
    @Override
    public synchronized long registerPlot(final String name, final int type, final boolean step, final boolean fill,
                                          final int color) {
        this.plots.add(name);
        final double[] values = new double[this.plots.size()];
        System.arraycopy(this.plotValues, 0, values, 0, this.plotValues.length);
        this.plotValues = values;
        return this.plots.size();
    }

    @Override
    public void plotValueInt(final long plotRef, final int value) {
        this.plotValues[(int) plotRef - 1] = value;
    }

    @Override
    public void plotValueFloat(final long plotRef, final float value) {
        this.plotValues[(int) plotRef - 1] = value;
    }

    @Override
    public void frameImage(final ByteBuffer pixels, final int width, final int height, final int offset,
                           final boolean flip) {
        // The stand-in keeps no frame images.
    }

    @Override
    public void emitZoneText(final String text) {
        TracyManager.zoneText(text);
    }

    @Override
    public void emitZoneColor(final int color) {
        TracyManager.zoneColor(color);
    }

    @Override
    public boolean isRecording() {
        return this.recordingPath != null;
    }

    @Override
    public boolean isRecordingActive() {
        return this.recordingPath != null;
    }

    /**
     * The stand-in holds no capture in memory; the zones are counted as they go.
     */
    @Override
    public long getRecordingMemoryUsage() {
        return 0L;
    }

    @Override
    public synchronized boolean startRecording(final String outputPath, final int maxDurationSeconds,
                                               final long maxMemoryBytes) {
        if (this.recordingPath != null) {
            this.recordingError = "A recording to " + this.recordingPath + " is already running";
            return false;
        }
        this.recordingStartCounts.clear();
        for (final TracyManager.Zone zone : TracyManager.zones()) {
            this.recordingStartCounts.add(zone.entered());
        }
        this.recordingError = ""; // no warning, as the client reads an empty error
        this.recordingPath = outputPath;
        return true;
    }

    /**
     * Writes, one zone a line, how often each zone was entered while the recording ran.
     */
    @Override
    public synchronized boolean stopRecording() {
        if (this.recordingPath == null) {
            this.recordingError = "No recording is running";
            return false;
        }
        final List<String> lines = new ArrayList<>();
        final List<TracyManager.Zone> zones = TracyManager.zones();
        for (int id = 0; id < zones.size(); id++) {
            final TracyManager.Zone zone = zones.get(id);
            final long entered = zone.entered() - (id < this.recordingStartCounts.size() ? this.recordingStartCounts.get(id) : 0);
            if (entered > 0) {
                lines.add(zone.name() + "\t" + entered);
            }
        }
        final String path = this.recordingPath;
        this.recordingPath = null;
        try {
            Files.write(Path.of(path), lines);
            return true;
        } catch (final IOException e) {
            this.recordingError = "Cannot write " + path + ": " + e.getMessage();
            return false;
        }
    }

    @Override
    public String recordingError() {
        return this.recordingError;
    }

    @Override
    public boolean isMemprofAvailable() {
        return false;
    }

    @Override
    public boolean isMemprofActive() {
        return false;
    }

    @Override
    public boolean isMemprofPaused() {
        return false;
    }

    @Override
    public boolean startMemprof(final String outputPath) {
        return false;
    }

    @Override
    public boolean stopMemprof() {
        return false;
    }

    @Override
    public boolean pauseMemprof() {
        return false;
    }

    @Override
    public boolean resumeMemprof() {
        return false;
    }

    @Override
    public void markMemprofFrame() {
    }

    @Override
    public long getMemprofSampleCount() {
        return 0L;
    }

    @Override
    public long getMemprofTotalBytes() {
        return 0L;
    }

    @Override
    public String getMemprofOutputPath() {
        return "";
    }

}
