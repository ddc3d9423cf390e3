package net.selvotro.feather;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.file.Path;
import java.security.DigestOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.zip.GZIPOutputStream;

import net.selvotro.feather.AutoProfilingApiModels.BucketStats;
import net.selvotro.feather.AutoProfilingApiModels.CompleteRequest;
import net.selvotro.feather.AutoProfilingApiModels.EligibilityResponse;
import net.selvotro.feather.AutoProfilingApiModels.UploadTicket;
import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

import org.apache.commons.io.IOUtils;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/** Runs the recording itself: the JFR session, the duration timer that stops it, then
 * gzipping, the upload (with retries) and the complete-upload call. Inert until
 * {@link #start} is handed an eligibility grant. */
@Singleton
public class JfrRecordingPipeline {

    private static final Logger LOG = LoggerFactory2.createAllLevelLogger("JfrRecordingPipeline");

    private static final String AUTO_MODE = "auto";

    /** Bundled profiling config resource. */
    private static final String CONFIG_RESOURCE = "/autoprofiler.jfc";

    // Fallbacks for when the grant omits the values, and the bounds they are clamped to.
    private static final int DEFAULT_DURATION_SECONDS = 600;
    private static final int MIN_DURATION_SECONDS = 60;          // hard floor
    private static final int MAX_DURATION_SECONDS = 900;         // hard ceiling
    /** Early stops with less than this many recorded seconds abort instead of uploading. */
    static final int MIN_RECORDED_SECONDS = 120;
    private static final long DEFAULT_MAX_BYTES = 128L * 1024 * 1024;
    private static final long MAX_BYTES_LIMIT = 256L * 1024 * 1024; // hard ceiling

    private static final int MAX_UPLOAD_ATTEMPTS = 3;
    /** Sleep before each retry; later retries reuse the last value. */
    private static final long[] RETRY_BACKOFF_MILLIS = {5_000L, 15_000L, 45_000L};

    // Timeouts for the upload PUT.
    private static final int CONNECT_TIMEOUT_MILLIS = 15_000;
    private static final int READ_TIMEOUT_MILLIS = 120_000;

    private final ProfilingClient api;
    private final TaskScheduler scheduler;
    private final EnvironmentCollector environment;
    private final File artifactDir;

    /** True while a recording is in flight. */
    private volatile boolean recording = false;
    /** Everything the duration timer needs to close the session. */
    @Nullable
    private ActiveSession activeSession = null;
    /** Destination of the recording in flight, so the sweep never deletes it. */
    @Nullable
    private volatile File activeDestination = null;

    @Inject
    JfrRecordingPipeline(ProfilingClient api, TaskScheduler scheduler, EnvironmentCollector environment, @FeatherPathModule.FeatherDir Path featherDir) {
        this.api = api;
        this.scheduler = scheduler;
        this.environment = environment;
        // Recordings live in dawn/jfr/auto, resolved relative to the Feather directory.
        this.artifactDir = featherDir.resolve("../dawn/jfr/auto").normalize().toFile();
        this.artifactDir.mkdirs();
    }

    public boolean isRunning() {
        return recording;
    }

    /** Begin one recording per the grant. Returns true if a session actually started. If a
     * recording is already running, returns false without calling {@code onFinished}; if the
     * recording fails to start, {@code onFinished} receives false and this returns false.
     * {@code statsSupplier} is sampled once at upload time; {@code onFinished} fires once with
     * the upload outcome (true = artifact sent). */
    public synchronized boolean start(EligibilityResponse grant, Supplier<BucketStats[]> statsSupplier, Consumer<Boolean> onFinished) {
        // The flag is checked under the instance lock, so two concurrent start calls can't both
        // pass it. It only becomes true once a session has actually started.
        if (this.recording) {
            return false;
        }
        final String sessionId = grant.sessionId;
        final int durationSeconds = clampDurationSeconds(grant.durationSeconds);
        final long maxBytes = clampMaxBytes(grant.maxRecordingBytes);
        final File destination = destinationFor(sessionId);

        // May be null when the resource is missing; IOUtils.closeQuietly in the finally accepts
        // null.
        final Reader configReader = openConfigReader();
        final JfrRecordingSession session;
        try {
            session = JfrRecordingSession.start(destination, configReader, maxBytes);
        } catch (Exception exception) {
            LOG.warn("Couldn't start autoprofiler JFR recording", exception);
            Assertions.fail("Autoprofiler JFR recording failed to start: {}", exception.toString());
            this.api.reportFailure(sessionId, "jfr-start-failed");
            onFinished.accept(false);
            return false;
        } finally {
            IOUtils.closeQuietly(configReader);
        }

        // Set only after JfrRecordingSession.start succeeds, so a failed start leaves the pipeline
        // idle and able to try again.
        this.recording = true;
        this.activeDestination = destination;
        // durationSeconds * 20 converts to ticks (the unit the scheduler takes);
        final ScheduledTask finishTask = this.scheduler.scheduleInline(
            () -> this.scheduler.execute(this::onDurationElapsed),
            durationSeconds * 20L
        );
        // The timer is scheduled before activeSession is assigned. Its callback reaches
        // takeActiveSession, which synchronizes on this same instance, so it blocks until start
        // returns and the session is in place.
        this.activeSession = new ActiveSession(session, sessionId, durationSeconds,
            System.nanoTime(), statsSupplier, onFinished, finishTask);
        LOG.info("Autoprofiler recording started: session={}, duration={}s, maxBytes={}", sessionId, durationSeconds, maxBytes);
        return true;
    }

    /** Stop an active recording early. A recording of at least {@link #MIN_RECORDED_SECONDS}
     * is still uploaded; a shorter one is discarded. No-op with nothing running. Idempotent: a
     * second stop finds no session. Swaps the field to null first so a racing duration timer
     * sees nothing to finish. */
    public void stop(String reason) {
        final ActiveSession active = this.takeActiveSession();
        if (active == null) {
            return;
        }
        // If the timer has already fired and is waiting, removing it doesn't matter.
        // takeActiveSession has already returned null to whichever caller came second.
        this.scheduler.removeTask(active.finishTask);
        // Durations at or above the floor still upload (partial session); below it the
        // recording is aborted.
        final int recordedSeconds = elapsedRecordedSeconds(active.startedNanos, System.nanoTime(), active.durationSeconds);
        // A positive value means at least MIN_RECORDED_SECONDS elapsed, because
        // elapsedRecordedSeconds returns 0 below that.
        if (recordedSeconds > 0) {
            LOG.info("Autoprofiler recording ended early ({}) after {}s, uploading it: session={}", reason, recordedSeconds, active.sessionId);
            this.finishAndUpload(active, recordedSeconds, reason);
            return;
        }
        LOG.info("Autoprofiler recording aborted ({}): session={}", reason, active.sessionId);
        // The finally clears the flags and fires onFinished(false) even if stopping or deleting
        // throws, so callers always hear back exactly once.
        try {
            active.session.stop();
            deleteQuietly(active.session.getDestination());
            this.api.reportFailure(active.sessionId, reason);
        } finally {
            this.recording = false;
            this.activeDestination = null;
            active.onFinished.accept(false);
        }
    }

    /** Recorded seconds for an early stop, or 0 below {@link #MIN_RECORDED_SECONDS}. Capped at
     * the requested duration. */
    static int elapsedRecordedSeconds(long startedNanos, long nowNanos, int durationSeconds) {
        // Integer division truncates, so 119.9 s counts as 119 and is discarded. The difference of
        // two nanoTime readings is valid across clock changes.
        final long elapsedSeconds = (nowNanos - startedNanos) / 1_000_000_000L;
        if (elapsedSeconds < MIN_RECORDED_SECONDS) {
            return 0;
        }
        // Example: 905 s elapsed on a 900 s request reports 900. The cast can't overflow because
        // the result is at most an int.
        return (int) Math.min(elapsedSeconds, durationSeconds);
    }

    /** Atomically take and clear the in-flight session, so the duration timer and an early stop
     * can't both own it. Null if nothing is running. */
    @Nullable
    private synchronized ActiveSession takeActiveSession() {
        final ActiveSession active = this.activeSession;
        this.activeSession = null;
        return active;
    }

    /** Duration timer entry. No-op if the session was already stopped early. */
    private void onDurationElapsed() {
        final ActiveSession active = this.takeActiveSession();
        if (active == null) {
            return;
        }
        this.finishAndUpload(active, active.durationSeconds, null);
    }

    /** Close the recording, compress, upload and complete. {@code endReason} is null for a
     * natural duration finish, a code for an early stop. {@code onFinished} fires once:
     * true only if the artifact was uploaded. */
    private void finishAndUpload(ActiveSession active, int recordedSeconds, @Nullable String endReason) {
        final String sessionId = active.sessionId;
        boolean uploaded = false;
        // Set when debug mode keeps the compressed artifact on disk.
        boolean keepArtifact = false;
        final File jfrFile = active.session.getDestination();
        // The name is the .jfr path plus ".gz", the same form isActiveFile protects from the
        // sweep.
        final File gzFile = new File(jfrFile.getPath() + ".gz");
        try {
            active.session.stop();
            // Returning from inside the try still runs the finally, which deletes both files and
            // reports false.
            if (!this.hasRecordedData(sessionId, jfrFile)) {
                return;
            }

            final String sha256 = this.compress(sessionId, jfrFile, gzFile);
            if (sha256 == null) {
                return;
            }

            final UploadOutcome outcome = this.uploadRecording(active, gzFile, sha256, recordedSeconds, endReason);
            if (outcome == UploadOutcome.FAILED) {
                return;
            }
            uploaded = true;
            keepArtifact = outcome == UploadOutcome.KEPT_FOR_DEBUG;
        } finally {
            // Cleared before onFinished runs, so a callback that calls start again isn't rejected
            // as already running.
            this.recording = false;
            // The .jfr is always deleted; the .gz only survives when debug mode keeps it.
            deleteQuietly(jfrFile);
            if (!keepArtifact) {
                deleteQuietly(gzFile);
            }
            this.activeDestination = null;
            active.onFinished.accept(uploaded);
        }
    }

    /** Whether the recording produced any data; reports a failure and logs otherwise. */
    private boolean hasRecordedData(String sessionId, File jfrFile) {
        if (jfrFile.isFile() && jfrFile.length() > 0L) {
            return true;
        }
        LOG.warn("Autoprofiler recording produced no data: {}", jfrFile);
        this.api.reportFailure(sessionId, "jfr-empty");
        return false;
    }

    /** Gzip the recording, returning its sha256 hex, or null when the compress failed (which is
     * reported here). */
    @Nullable
    private String compress(String sessionId, File jfrFile, File gzFile) {
        try {
            final String sha256 = gzipWithSha256(jfrFile, gzFile);
            LOG.info("Autoprofiler recording compressed: {} -> {} bytes", jfrFile.length(), gzFile.length());
            return sha256;
        } catch (IOException exception) {
            LOG.warn("Couldn't compress autoprofiler recording", exception);
            this.api.reportFailure(sessionId, "compress-failed");
            return null;
        }
    }

    /** How {@link #finishAndUpload} should finish: failed, uploaded and completed, or kept
     * locally in debug mode (completed without the upload). */
    enum UploadOutcome { UPLOADED, KEPT_FOR_DEBUG, FAILED }

    /** Fetch an upload URL, PUT the artifact, then report completion, each step retried. On
     * exhaustion reports a failure and returns FAILED. In debug mode the PUT is skipped and the
     * artifact is kept on disk. */
    private UploadOutcome uploadRecording(ActiveSession active, File gzFile, String sha256, int recordedSeconds, @Nullable String endReason) {
        final String sessionId = active.sessionId;
        // Sampled once, before any network work, even if the upload later fails.
        final BucketStats[] frameStats = active.statsSupplier.get();
        try {
            // A debug:// sentinel URL means the artifact is kept locally instead of uploaded.
            final boolean debugKeep = withRetries(() -> {
                final UploadTicket uploadUrl = this.api.fetchUploadUrl(sessionId);
                if ("debug://keep-local".equals(uploadUrl.url)) {
                    return true;
                }
                // Any IOException from the PUT, including a non-2xx status, makes withRetries try
                // the whole block again.
                httpPut(uploadUrl, gzFile);
                return false;
            });

            // The metadata to send along with it.
            final String featherConfig = this.environment.readFeatherConfig();
            final String minecraftOptions = this.environment.readMinecraftOptions();
            // The size and hash are of the .gz file, the exact bytes sent by the PUT.
            final CompleteRequest completeRequest = new CompleteRequest(gzFile.length(), sha256,
                recordedSeconds, true, frameStats, featherConfig, minecraftOptions,
                this.environment.getJvmVersion(), this.environment.getJvmVendor(),
                this.environment.getJvmArguments(), endReason);
            // Completion is reported in debug mode as well, even though no PUT happened.
            withRetries(() -> {
                this.api.completeUpload(sessionId, completeRequest);
                return null;
            });
            // KEPT_FOR_DEBUG still counts as uploaded, so onFinished receives true and the .gz
            // stays on disk.
            if (debugKeep) {
                LOG.info("Autoprofiler debug mode: recording kept at {}", gzFile);
                return UploadOutcome.KEPT_FOR_DEBUG;
            }
            LOG.info("Autoprofiler recording uploaded: session={}", sessionId);
            return UploadOutcome.UPLOADED;
        } catch (IOException exception) {
            LOG.warn("Couldn't upload autoprofiler recording", exception);
            this.api.reportFailure(sessionId, "upload-failed");
            return UploadOutcome.FAILED;
        }
    }

    /** PUTs the file to the ticket's URL with its headers and bounded timeouts, disconnecting on
     * every path. Any non-2xx status is an {@link IOException}. */
    private static void httpPut(UploadTicket uploadUrl, File file) throws IOException {
        final URL url;
        try {
            // A syntactically bad string fails in URI.create; a relative URI fails in toURL. Both
            // end up as IOException and go through the retry loop.
            url = URI.create(uploadUrl.url).toURL();
        } catch (IllegalArgumentException exception) {
            throw new IOException("Invalid upload URL", exception);
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("PUT");
            // Bound the connect and read so a stalled connection can't block the thread indefinitely.
            connection.setConnectTimeout(CONNECT_TIMEOUT_MILLIS);
            connection.setReadTimeout(READ_TIMEOUT_MILLIS);
            // A ticket without headers is allowed.
            if (uploadUrl.headers != null) {
                for (Map.Entry<String, String> header : uploadUrl.headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            connection.setDoOutput(true);
            // The body size is known (gz file), so declare it up front.
            connection.setFixedLengthStreamingMode(file.length());
            try (InputStream in = new BufferedInputStream(new FileInputStream(file));
                 OutputStream out = connection.getOutputStream()) {
                IOUtils.copyLarge(in, out);
            }
            // Read only after the output stream is closed, because that is when the request body
            // is complete.
            final int responseCode = connection.getResponseCode();
            if (responseCode < 200 || responseCode >= 300) {
                throw new IOException("Upload failed with status " + responseCode);
            }
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** One network attempt in {@link #withRetries}. */
    @FunctionalInterface
    interface RetryableOperation<T> {
        T run() throws IOException;
    }

    /** Run a network operation with bounded retries and backoff, throwing the last failure when the budget runs out. */
    private static <T> T withRetries(RetryableOperation<T> operation) throws IOException {
        IOException last = null;
        // With three attempts the sleeps are 5 s before the second and 15 s before the third, at
        // most 20 s of backoff per call. Each sleep and attempt runs on the calling thread.
        for (int attempt = 0; attempt < MAX_UPLOAD_ATTEMPTS; attempt++) {
            if (attempt > 0) {
                try {
                    Thread.sleep(RETRY_BACKOFF_MILLIS[Math.min(attempt - 1, RETRY_BACKOFF_MILLIS.length - 1)]);
                } catch (InterruptedException interrupted) {
                    // The interrupt flag is restored so code further up still sees the
                    // interruption after it becomes an IOException.
                    Thread.currentThread().interrupt();
                    throw new IOException("Interrupted during retry backoff", interrupted);
                }
            }
            try {
                return operation.run();
            } catch (IOException exception) {
                last = exception;
                LOG.warn("Upload attempt {}/{} failed: {}", attempt + 1, MAX_UPLOAD_ATTEMPTS, exception.toString());
            }
        }
        // Non-null only while MAX_UPLOAD_ATTEMPTS is at least 1. With zero attempts this would
        // throw a NullPointerException.
        throw last;
    }

    /** Gzips {@code in} into {@code out} and returns the sha256 hex of the compressed bytes, as
     * observed by the {@link DigestOutputStream} beneath the gzip stream. */
    private static String gzipWithSha256(File in, File out) throws IOException {
        final MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException exception) {
            throw new IOException("SHA-256 unavailable", exception);
        }
        try (InputStream input = new BufferedInputStream(new FileInputStream(in));
             OutputStream output = new GZIPOutputStream(new DigestOutputStream(new FileOutputStream(out), digest), 8192)) {
            IOUtils.copyLarge(input, output);
        }
        // Runs after try-with-resources has closed the gzip stream. The gzip trailer has then
        // passed through the digest, so the hash covers the whole file.
        final StringBuilder hex = new StringBuilder();
        for (byte b : digest.digest()) {
            // Two lowercase hex digits per byte, giving 64 characters for SHA-256. Locale.ROOT
            // keeps the digits ASCII under any default locale.
            hex.append(String.format(Locale.ROOT, "%02x", b));
        }
        return hex.toString();
    }

    /** Delete leftover recording files; the file currently in flight is never touched. */
    public synchronized void sweepLeftovers() {
        // In debug mode nothing is swept, including leftovers from earlier sessions.
        if (ProfilingClient.isDebugMode()) {
            // Debug mode keeps artifacts for inspection.
            return;
        }
        final File[] files = this.artifactDir.listFiles();
        if (files == null) {
            return;
        }
        for (final File file : files) {
            // Directories are skipped. The live recording and its .gz are left in place while
            // activeDestination points at them.
            if (!file.isFile() || this.isActiveFile(file)) {
                continue;
            }
            LOG.info("Sweeping leftover autoprofiler file: {}", file);
            deleteQuietly(file);
        }
    }

    /** True for the .jfr currently being recorded and its compressed sibling, so the sweep never deletes either. */
    private boolean isActiveFile(File file) {
        final File activeDestination = this.activeDestination;
        if (activeDestination == null) {
            return false;
        }
        final String activeName = activeDestination.getName();
        final String name = file.getName();
        // Matches by name only, which is enough because every artifact lives directly in
        // artifactDir.
        return name.equals(activeName) || name.equals(activeName + ".gz");
    }

    /** A per-session artifact path, so the sweep can tell the live file from leftovers of
     * other sessions. */
    private File destinationFor(String sessionId) {
        // Every character other than ASCII letters, digits and '-' becomes '_'. For example,
        // "a.b/1" gives auto-a_b_1.jfr, which keeps path separators out of the name. Ids that
        // differ only in replaced characters map to the same file. A null id throws a
        // NullPointerException here.
        final String safeId = sessionId.replaceAll("[^A-Za-z0-9-]", "_");
        return new File(this.artifactDir, AUTO_MODE + "-" + safeId + ".jfr");
    }

    /** Delete a file without letting a filesystem hiccup propagate into recording teardown. */
    private static void deleteQuietly(File file) {
        try {
            // If deletion fails now, the JVM retries it at exit.
            if (file.isFile() && !file.delete()) {
                file.deleteOnExit();
            }
        } catch (SecurityException ignored) {
            // best effort
        }
    }

    /** Bundled .jfc profiling config, or null to fall back to the JVM default. Null if the
     * resource is missing. */
    @Nullable
    private static Reader openConfigReader() {
        InputStream stream;
        try {
            // Exceptions from the resource lookup are treated the same as a missing resource.
            stream = JfrRecordingPipeline.class.getResourceAsStream(CONFIG_RESOURCE);
        } catch (Exception ignored) {
            stream = null;
        }
        if (stream == null) {
            LOG.warn("Autoprofiler JFR config resource missing, falling back to JVM default");
            return null;
        }
        // InputStreamReader with no charset decodes the config with the platform default charset.
        return new BufferedReader(new InputStreamReader(stream));
    }

    /**
     * Examples: null gives 600, 30 gives 60, 1200 gives 900.
     */
    private static int clampDurationSeconds(@Nullable Integer durationSeconds) {
        final int duration = (durationSeconds != null) ? durationSeconds : DEFAULT_DURATION_SECONDS;
        return Math.max(MIN_DURATION_SECONDS, Math.min(MAX_DURATION_SECONDS, duration));
    }

    /**
     * Examples: null gives 128 MiB, 512 MiB gives 256 MiB, and 0 or a negative value gives 1.
     */
    private static long clampMaxBytes(@Nullable Long maxBytes) {
        final long bytes = (maxBytes != null) ? maxBytes : DEFAULT_MAX_BYTES;
        return Math.max(1L, Math.min(MAX_BYTES_LIMIT, bytes));
    }

    /** Open-session bundle the duration timer holds until it closes and uploads the artifact. */
    static final class ActiveSession {
        final JfrRecordingSession session;
        final String sessionId;
        final int durationSeconds;
        /** Monotonic start (System.nanoTime) for the early-stop duration check. */
        final long startedNanos;
        /** Sampled once at upload time. */
        final Supplier<BucketStats[]> statsSupplier;
        final Consumer<Boolean> onFinished;
        final ScheduledTask finishTask;

        public ActiveSession(final JfrRecordingSession session, final String sessionId, final int durationSeconds, final long startedNanos, final Supplier<BucketStats[]> statsSupplier, final Consumer<Boolean> onFinished, final ScheduledTask finishTask) {
            this.session = session;
            this.sessionId = sessionId;
            this.durationSeconds = durationSeconds;
            this.startedNanos = startedNanos;
            this.statsSupplier = statsSupplier;
            this.onFinished = onFinished;
            this.finishTask = finishTask;
        }

        public JfrRecordingSession getSession() {
            return this.session;
        }

        public String getSessionId() {
            return this.sessionId;
        }

        public int getDurationSeconds() {
            return this.durationSeconds;
        }

        public long getStartedNanos() {
            return this.startedNanos;
        }

        public Supplier<BucketStats[]> getStatsSupplier() {
            return this.statsSupplier;
        }

        public Consumer<Boolean> getOnFinished() {
            return this.onFinished;
        }

        public ScheduledTask getFinishTask() {
            return this.finishTask;
        }

        @Override
        public boolean equals(final Object o) {
            if (o == this) {
                return true;
            }
            // Uses instanceof pattern matching, so it needs Java 16 or later.
            if (!(o instanceof ActiveSession other)) {
                return false;
            }
            if (this.getDurationSeconds() != other.getDurationSeconds()) {
                return false;
            }
            if (this.getStartedNanos() != other.getStartedNanos()) {
                return false;
            }
            final Object thisSession = this.getSession();
            final Object otherSession = other.getSession();
            if (thisSession == null ? otherSession != null : !thisSession.equals(otherSession)) {
                return false;
            }
            final Object thisSessionId = this.getSessionId();
            final Object otherSessionId = other.getSessionId();
            if (thisSessionId == null ? otherSessionId != null : !thisSessionId.equals(otherSessionId)) {
                return false;
            }
            final Object thisStatsSupplier = this.getStatsSupplier();
            final Object otherStatsSupplier = other.getStatsSupplier();
            if (thisStatsSupplier == null ? otherStatsSupplier != null : !thisStatsSupplier.equals(otherStatsSupplier)) {
                return false;
            }
            final Object thisOnFinished = this.getOnFinished();
            final Object otherOnFinished = other.getOnFinished();
            if (thisOnFinished == null ? otherOnFinished != null : !thisOnFinished.equals(otherOnFinished)) {
                return false;
            }
            final Object thisFinishTask = this.getFinishTask();
            final Object otherFinishTask = other.getFinishTask();
            if (thisFinishTask == null ? otherFinishTask != null : !thisFinishTask.equals(otherFinishTask)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            result = result * PRIME + this.getDurationSeconds();
            final long startedNanos = this.getStartedNanos();
            // Folds the high 32 bits into the low ones so both halves of the long affect the hash.
            result = result * PRIME + (int) (startedNanos >>> 32 ^ startedNanos);
            final Object session = this.getSession();
            result = result * PRIME + (session == null ? 43 : session.hashCode());
            final Object sessionId = this.getSessionId();
            result = result * PRIME + (sessionId == null ? 43 : sessionId.hashCode());
            final Object statsSupplier = this.getStatsSupplier();
            result = result * PRIME + (statsSupplier == null ? 43 : statsSupplier.hashCode());
            final Object onFinished = this.getOnFinished();
            result = result * PRIME + (onFinished == null ? 43 : onFinished.hashCode());
            final Object finishTask = this.getFinishTask();
            result = result * PRIME + (finishTask == null ? 43 : finishTask.hashCode());
            return result;
        }

        @Override
        public String toString() {
            return "JfrRecordingPipeline.ActiveSession(session=" + this.getSession() + ", sessionId=" + this.getSessionId()
                + ", durationSeconds=" + this.getDurationSeconds() + ", startedNanos=" + this.getStartedNanos()
                + ", statsSupplier=" + this.getStatsSupplier() + ", onFinished=" + this.getOnFinished()
                + ", finishTask=" + this.getFinishTask() + ")";
        }
    }
}
