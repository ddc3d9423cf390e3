package gg.telvavio.profiling.agent.api;

import java.nio.ByteBuffer;

/**
 * What the agent offers the client: its settings and the profiler calls. The client gets it from
 * {@code gg.telvavio.profiling.agent.bootstrap.AgentBridge#get()} in the bootstrap class loader.
 */
public interface IAgentBackend {

    boolean isFeatherClientDisabled();

    int performanceProfiling();

    boolean isTracyEnabled();

    boolean isTracyFrameCaptureEnabled();

    boolean isSparseCaptureEnabled();

    boolean isTracyFramePlotsEnabled();

    int recordingDefaultMaxMemoryMb();

    void setRenderThread(Thread thread);

    void markFrame();

    void beginZoneDynamic(String name, int color);

    void endZone();

    int registerMessage(String text);

    void sendMessage(int messageId);

    long registerPlot(String name, int type, boolean step, boolean fill, int color);

    void plotValueInt(long plotRef, int value);

    void plotValueFloat(long plotRef, float value);

    void frameImage(ByteBuffer pixels, int width, int height, int offset, boolean flip);

    void emitZoneText(String text);

    void emitZoneColor(int color);

    boolean isRecording();

    boolean isRecordingActive();

    long getRecordingMemoryUsage();

    boolean startRecording(String outputPath, int maxDurationSeconds, long maxMemoryBytes);

    boolean stopRecording();

    String recordingError();

    boolean isMemprofAvailable();

    boolean isMemprofActive();

    boolean isMemprofPaused();

    boolean startMemprof(String outputPath);

    boolean stopMemprof();

    boolean pauseMemprof();

    boolean resumeMemprof();

    void markMemprofFrame();

    long getMemprofSampleCount();

    long getMemprofTotalBytes();

    String getMemprofOutputPath();

}
