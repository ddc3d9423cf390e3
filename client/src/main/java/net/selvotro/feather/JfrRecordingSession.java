/*
 * Manages a single process-wide JFR recording. Both start methods, under one static lock, build a
 * recording from a parsed or default configuration, point it at a file, start it and register it
 * as the active session; stop stops and closes it and clears the active slot. A failure after the
 * recording is created closes it before the exception propagates, so a failed start leaves no
 * active session.
 */
package net.selvotro.feather;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.text.ParseException;

import net.selvotro.feather.JfrSupport.JfrConfiguration;
import net.selvotro.feather.JfrSupport.JfrRecording;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JfrRecordingSession {

    private static final Logger logger = LoggerFactory2.createAllLevelLogger("JfrSession");

    /**
     * One lock guards activeSession and every session's stopped flag, so the "already active"
     * check and the registration of the new session happen as one step.
     */
    private static final Object lock = new Object();
    @Nullable
    private static JfrRecordingSession activeSession = null;

    private final JfrRecording recording;
    private final long recordingId;
    private final File destination;

    private boolean stopped = false;

    private JfrRecordingSession(JfrRecording recording, long id, File destination) {
        this.recording = recording;
        this.recordingId = id;
        this.destination = destination;
    }

    @NotNull
    public static JfrRecordingSession startInDirectory(
            @NotNull File directory,
            @NotNull String filePrefix,
            @Nullable Reader configReader,
            long maxSizeBytes) throws IOException, ParseException {
        synchronized (lock) {
            JfrRecording recording = createRecording(configReader);
            // The file name joins prefix and recording id, so prefix "trace" with id 7 gives
            // "trace-7.jfr" inside the directory.
            File destination = new File(directory, filePrefix + "-" + recording.getId() + ".jfr");
            return startRecording(recording, destination, maxSizeBytes);
        }
    }

    public static JfrRecordingSession start(
            File destination,
            @Nullable Reader configReader,
            long maxSizeBytes) throws IOException, ParseException {
        synchronized (lock) {
            JfrRecording recording = createRecording(configReader);
            return startRecording(recording, destination, maxSizeBytes);
        }
    }

    private static JfrRecording createRecording(@Nullable Reader configReader) throws IOException, ParseException {
        if (!JfrSupport.isAvailable()) {
            throw new IOException("JFR is not available on this JVM");
        }

        // Checked before any configuration is parsed or recording created, so a second start fails
        // with IllegalStateException without side effects.
        if (activeSession != null) {
            throw new IllegalStateException("A JFR recording is already active (id=" + activeSession.recordingId + ")");
        }

        JfrConfiguration config = null;
        if (configReader != null) {
            config = JfrConfiguration.parse(configReader);
        }
        // A reader whose parse yields null also falls back to the default configuration.
        if (config == null) {
            config = JfrConfiguration.getDefault();
        }
        if (config == null) {
            throw new IOException("Failed to resolve a JFR configuration");
        }

        JfrRecording recording = JfrRecording.create(config);
        if (recording == null) {
            throw new IOException("Failed to create JFR recording");
        }

        return recording;
    }

    private static JfrRecordingSession startRecording(
            JfrRecording recording,
            File destination,
            long maxSizeBytes) throws IOException {
        File directory = destination.getParentFile();
        // A destination with no parent path skips this; an existing directory is reused.
        if (directory != null && !directory.isDirectory() && !directory.mkdirs()) {
            recording.close();
            throw new IOException("Failed to create JFR output directory: " + directory);
        }
        long id = recording.getId();

        try {
            recording.setDestination(destination.toPath());
            // Zero or a negative size leaves the recording's own size limit unchanged.
            if (maxSizeBytes > 0) {
                recording.setMaxSize(maxSizeBytes);
            }
            recording.start();
        } catch (IOException | RuntimeException exception) {
            recording.close();
            throw exception;
        }

        JfrRecordingSession session = new JfrRecordingSession(recording, id, destination);
        // Registered only once start succeeded, so the failure paths above never leave a stale
        // active session.
        activeSession = session;
        logger.info("Started JFR recording {} -> {}", id, destination);
        return session;
    }

    public void stop() {
        synchronized (lock) {
            // Later calls return here, so the recording is stopped and closed at most once.
            if (stopped) return;
            stopped = true;
            recording.stop();
            recording.close();
            // Clears the slot only if it still holds this session.
            if (activeSession == this) activeSession = null;
            logger.info("Stopped JFR recording {} -> {}", recordingId, destination);
        }
    }

    public static boolean isActive() {
        synchronized (lock) {
            return activeSession != null;
        }
    }

    public long getRecordingId() {
        return recordingId;
    }

    @NotNull
    public File getDestination() {
        return destination;
    }

    public boolean isStopped() {
        synchronized (lock) {
            return stopped;
        }
    }
}
