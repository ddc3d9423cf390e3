package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Pattern;

import org.jetbrains.annotations.Nullable;

/**
 * Tracks time spent playing on a server, bucketed by sanitized {@code host:port} and UTC day, and
 * builds reports of whole seconds per host-day {@linkplain Segment segment}.
 *
 * <h2>Gap detection</h2>
 * Every tick compares the monotonic delta against the wall-clock delta. Time is only counted when
 * both are small and non-negative, so stalls and suspension are not counted.
 *
 * <h2>Sanitization</h2>
 * The host is reduced to {@code host:port} and rejected if it is a numeric literal, has no dot,
 * ends in a special-use suffix or contains an invalid label. The port is rejected outside
 * {@code 1..65535}.
 *
 * <h2>Threading</h2>
 * No internal synchronization is maintained.
 */
public final class SessionTimeTracker {

    /** Nanoseconds per second, the accumulation unit. */
    private static final long NANOS_PER_SECOND = 1_000_000_000L;

    /** Maximum monotonic gap counted as continuous play. */
    private static final long MAX_GAP_NANOS = 2_000_000_000L;

    /** Maximum wall-clock gap counted as continuous play. */
    private static final long MAX_WALL_SKEW_MILLIS = 2_000L;

    /** Seconds per day, the upper bound of one segment. */
    private static final long SECONDS_PER_DAY = 86_400L;

    /** Maximum number of buckets; time for a new bucket beyond it is discarded. */
    private static final int MAX_BUCKETS = 64;

    /** Days before the current UTC day whose buckets are kept. */
    private static final int RETENTION_DAYS = 3;

    /** Matches IP-address-looking hosts ({@code [0-9.]+}), which are rejected. */
    private static final Pattern NUMERIC_HOST_PATTERN = Pattern.compile("[0-9.]+");

    /** A single DNS label. */
    private static final Pattern LABEL_PATTERN = Pattern.compile("[a-z0-9](?:[a-z0-9-]{0,61}[a-z0-9])?");

    /** Special-use and private suffixes that are rejected. */
    private static final String[] INVALID_SUFFIXES = {
            ".local", ".localhost", ".localdomain", ".lan", ".internal", ".home.arpa",
            ".home", ".test", ".invalid", ".example", ".onion"
    };

    /**
     * This tracker's id, minted once per instance and sent as the reports' launch id.
     */
    public final String sessionId = UUID.randomUUID().toString();

    /** Accumulated host-day buckets, the newest last. */
    private final List<Bucket> buckets = new ArrayList<>();

    /** The current (sanitized) host key, or null when not connected or rejected. */
    @Nullable
    private String currentHost;

    /** True from a {@link #connect} until the next bucket is started, marking a session start. */
    private boolean startPending;

    /** Monotonic time of the last observed tick, used for gap detection. */
    private long lastNanos;

    /** Wall-clock time of the last observed tick, used for UTC-day attribution. */
    private long lastWallMillis;

    /** Sequence, incremented once per built report. */
    private long sequence;

    /** Last built report, reused until it holds a dropped day or is invalidated. */
    @Nullable
    private Report cachedReport;

    /** Begins a session on a server and marks the next bucket as a session start. */
    public void connect(@Nullable String serverAddress, int serverPort) {
        this.currentHost = hostKey(serverAddress, serverPort);
        this.startPending = true;
        // A zero lastNanos makes the next tick only set the anchor, because onTick counts time
        // only when lastNanos != 0.
        this.lastNanos = 0;
    }

    /**
     * Stops accumulating. A zero {@link #lastNanos} marks the reference stale so the next tick
     * re-anchors instead of bridging the disconnected gap.
     */
    public void disconnect() {
        this.currentHost = null;
        this.lastNanos = 0;
    }

    /** Accumulates the time elapsed since the previous tick, while connected and continuous. */
    public void onTick(long nanos, long wallMillis) {
        long delta = nanos - lastNanos;
        long wallDelta = wallMillis - lastWallMillis;
        // All conditions must hold: connected, anchored, monotonic delta in (0, 2 s], wall delta
        // in [0, 2000 ms]. A real nanos reading of exactly 0 also leaves the tracker unanchored.
        boolean trusted = currentHost != null && lastNanos != 0L && delta > 0L
                && delta <= MAX_GAP_NANOS && wallDelta >= 0L && wallDelta <= MAX_WALL_SKEW_MILLIS;
        if (trusted) {
            // Epoch millis of the start of the UTC day after the previous tick.
            long day = toUtcDate(lastWallMillis).plusDays(1L).atStartOfDay(ZoneOffset.UTC)
                    .toInstant().toEpochMilli();
            // Splits a tick that crosses UTC midnight in proportion to wall time. Example:
            // previous tick 500 ms before midnight, this one 500 ms after, delta 1e9 ns. Then
            // first = 1e9 * 500 / 1000 = 5e8 ns for the old day and 5e8 ns for the new day. The
            // product is at most 2e9 * 2000 and cannot overflow.
            long first = wallMillis > day && wallDelta > 0L ? delta * (day - lastWallMillis) / wallDelta : delta;
            addTime(lastWallMillis, first);
            if (first < delta) {
                addTime(wallMillis, delta - first);
            }
        }
        lastNanos = nanos;
        // Both anchors advance on every tick, counted or not, so a rejected gap is skipped rather
        // than carried into the next tick.
        lastWallMillis = wallMillis;
    }

    /** Adds trusted nanoseconds to the active day bucket, starting a new bucket when necessary. */
    private void addTime(long wallMillis, long nanos) {
        // Skips the empty second part of a split and any non-positive amount.
        if (nanos <= 0) {
            return;
        }
        String day = toUtcDate(wallMillis).toString();
        Bucket last = buckets.isEmpty() ? null : buckets.get(buckets.size() - 1);
        // A new bucket starts on a change of host or day, or for a pending session start.
        // currentHost is non-null here because onTick only calls this when connected.
        if (last == null || !last.host.equals(currentHost) || !last.day.equals(day) || startPending) {
            if (buckets.size() >= MAX_BUCKETS) {
                // At the cap the time is discarded and startPending stays true, so the start mark
                // goes to the next bucket that can be created.
                return;
            }
            last = new Bucket(currentHost, day, startPending);
            buckets.add(last);
            startPending = false;
        }
        last.nanos += nanos;
    }

    /**
     * Builds the next report, converting whole seconds of each bucket to a segment. Buckets of days
     * older than the retention window are dropped.
     *
     * @param wallMillis current wall-clock time
     * @return the report, or null when there are no whole seconds to report
     */
    @Nullable
    public Report buildReport(long wallMillis) {
        LocalDate oldest = toUtcDate(wallMillis).minusDays(RETENTION_DAYS);
        // A cached report is returned unchanged, with the same sequence, and buckets are not
        // drained. New time is reported only after invalidateReport() or once a cached day leaves
        // the window.
        if (cachedReport != null) {
            boolean stale = cachedReport.segments.stream()
                    .anyMatch(s -> LocalDate.parse(s.day).isBefore(oldest));
            if (!stale) {
                return cachedReport;
            }
            cachedReport = null;
        }
        List<Segment> completed = new ArrayList<>();
        // Retention: on UTC day D, days D-3 and later are kept and D-4 and earlier are dropped.
        buckets.removeIf(b -> LocalDate.parse(b.day).isBefore(oldest));
        for (Bucket bucket : buckets) {
            // Only whole seconds move into the report. Example: 2.7e9 ns reports 2 s and keeps 7e8
            // ns in the bucket.
            long seconds = bucket.nanos / NANOS_PER_SECOND;
            if (seconds > 0) {
                completed.add(new Segment(bucket.host, bucket.day, Math.min(seconds, SECONDS_PER_DAY), bucket.started));
                bucket.nanos %= NANOS_PER_SECOND;
                // The session-start flag is reported once, with the first segment taken from its
                // bucket.
                bucket.started = false;
            }
        }
        // Fully drained buckets are removed. Buckets still below one second stay until they fill.
        buckets.removeIf(b -> b.nanos == 0L);
        if (completed.isEmpty()) {
            return null;
        }
        // The sequence increments only when a non-empty report is built.
        cachedReport = new Report(sessionId, ++sequence, completed);
        return cachedReport;
    }

    /** Drops the cached report so the next build creates a fresh one. */
    public void invalidateReport() {
        cachedReport = null;
    }

    /** One host-day of accumulated nanoseconds. */
    static final class Bucket {
        final String host;
        final String day;
        long nanos;
        boolean started;

        Bucket(String host, String day, boolean started) {
            this.host = host;
            this.day = day;
            this.started = started;
        }
    }

    private static LocalDate toUtcDate(long wallMillis) {
        return Instant.ofEpochMilli(wallMillis).atZone(ZoneOffset.UTC).toLocalDate();
    }

    /**
     * Reduces a joined server address to a sanitized {@code host:port} key.
     *
     * @return the {@code host:port} key, or null when null or rejected (e.g. numeric host, illegal
     *     characters, invalid length, special-use suffix, or a port outside {@code 1..65535})
     */
    @Nullable
    public static String hostKey(@Nullable String address, int port) {
        if (address == null || port < 1 || port > 65535) {
            return null;
        }
        String host = address.toLowerCase(Locale.ROOT);
        if (host.endsWith(".")) {
            // A trailing root dot is stripped before the length, dot and label checks.
            host = host.substring(0, host.length() - 1);
        }
        if (host.length() > 253 || !host.contains(".") || NUMERIC_HOST_PATTERN.matcher(host).matches()) {
            return null;
        }
        for (String suffix : INVALID_SUFFIXES) {
            if (host.endsWith(suffix)) {
                return null;
            }
        }
        // A limit of -1 keeps empty labels, so "a..b" or ".a.b" fail the label pattern (1-63
        // chars, no leading or trailing hyphen).
        for (String label : host.split("\\.", -1)) {
            if (!LABEL_PATTERN.matcher(label).matches()) {
                return null;
            }
        }
        return host + ":" + port;
    }

    /** One host-day segment of a report. */
    public static final class Segment {
        @SerializedName("host")
        public final String host;
        @SerializedName("day")
        public final String day;
        @SerializedName("seconds")
        public final long seconds;
        @SerializedName("sessionStarted")
        public final boolean sessionStarted;

        public Segment(String host, String day, long seconds, boolean sessionStarted) {
            this.host = host;
            this.day = day;
            this.seconds = seconds;
            this.sessionStarted = sessionStarted;
        }
    }

    /** A report of segments with its id and sequence number. */
    public static final class Report {
        @SerializedName("launchId")
        public final String launchId;
        @SerializedName("seq")
        public final long sequence;
        @SerializedName("segments")
        public final List<Segment> segments;

        Report(String launchId, long seq, List<Segment> segments) {
            this.launchId = launchId;
            this.sequence = seq;
            // Wraps the freshly built local list, which no other code holds.
            this.segments = Collections.unmodifiableList(segments);
        }
    }
}
