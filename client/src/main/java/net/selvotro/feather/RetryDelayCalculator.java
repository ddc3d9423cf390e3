package net.selvotro.feather;

import java.time.Duration;
import java.time.Instant;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.function.DoubleSupplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Stateless computation of retry delays.
 *
 * <p>Backoff follows the schedule 1–15 s, 5–30 s, 15–60 s, then 15–300 s,
 * jittered by a caller-supplied random fraction. A server-supplied minimum
 * delay wins when it is larger than the backed-off value.
 */
final class RetryDelayCalculator {
    /**
     * Upper bound, in seconds, for every value parseRetryAfter returns.
     */
    private static final long MAX_RETRY_DELAY_SECONDS = 3600L;

    // Supplies the jitter fraction; values outside [0, 1] are clamped.
    @NotNull
    private final DoubleSupplier randomFraction;

    RetryDelayCalculator(@NotNull DoubleSupplier randomFraction) {
        this.randomFraction = randomFraction;
    }

    /**
     * Backoff delay (seconds) for [attempt], of the form
     * [min + floor(fraction * (max - min))], floored by [minimumDelaySeconds].
     */
    long computeDelay(int attempt, long minimumDelaySeconds) {
        long min;
        long max;
        // Attempts of zero or below use the first tier. Example: attempt 2 with fraction 0.5 gives
        // 5 + floor(25 * 0.5) = 17 seconds.
        if (attempt <= 1) { min = 1; max = 15; }
        else if (attempt == 2) { min = 5; max = 30; }
        else if (attempt == 3) { min = 15; max = 60; }
        else { min = 15; max = 300; }

        // Clamping keeps the delay inside [min, max]; a fraction of exactly 1 yields max itself.
        double frac = Math.max(0.0, Math.min(1.0, randomFraction.getAsDouble()));
        long delay = min + (long) ((max - min) * frac);
        // A negative server minimum counts as zero.
        return Math.max(delay, Math.max(0L, minimumDelaySeconds));
    }

    /**
     * Parse a [Retry-After] header value: a delta-seconds integer, or an
     * HTTP-date (RFC 1123). Returns the delta in whole seconds, clamped to
     * [0, 3600]. A null header or a malformed date yields {@code 0}.
     */
    static long parseRetryAfter(@Nullable String header, @NotNull Instant now) {
        if (header == null) {
            return 0L;
        }
        String value = header.trim();
        try {
            // Negative integers clamp to 0. A number too large for a long fails here, then fails
            // the date parse too, and yields 0.
            return clampDelay(Long.parseLong(value));
        } catch (NumberFormatException notAnInteger) {
            // Not delta-seconds; try the HTTP-date form.
        }
        try {
            Instant retryAt = ZonedDateTime.parse(value, DateTimeFormatter.RFC_1123_DATE_TIME).toInstant();
            long millis = Math.max(0L, Duration.between(now, retryAt).toMillis());
            // Round the remainder up to a whole second.
            long seconds = (millis / 1000L) + ((millis % 1000L == 0L) ? 0L : 1L);
            return clampDelay(seconds);
        } catch (DateTimeParseException malformed) {
            return 0L;
        }
    }

    private static long clampDelay(long seconds) {
        return Math.max(0L, Math.min(MAX_RETRY_DELAY_SECONDS, seconds));
    }
}
