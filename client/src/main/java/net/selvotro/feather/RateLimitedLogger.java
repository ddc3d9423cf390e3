/*
 * Rate-limits log output per key. The first message for a key is written at once, and repeats
 * inside the window are only counted. The first repeat after the window ends is written with the
 * counted total and starts a new window. The level methods use the message text as the key, while
 * the keyed error overload groups messages with different text under one key. State lives in a
 * concurrent map, and reset forgets every key.
 */
package net.selvotro.feather;

import java.util.concurrent.ConcurrentHashMap;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.Logger;

public class RateLimitedLogger {

    static class LogEntry {
        long firstTime;
        int count;

        LogEntry(long time) {
            this.firstTime = time;
            this.count = 1;
        }
    }

    private final Logger logger;
    /**
     * Window length in milliseconds, measured from the first message of the current window.
     */
    private final long windowMs;
    private final ConcurrentHashMap<String, LogEntry> entries = new ConcurrentHashMap<>();

    public RateLimitedLogger(Logger logger, long windowMs) {
        this.logger = logger;
        this.windowMs = windowMs;
    }

    private void logOnce(Level level, String message) {
        logLimited(level, message, message, null);
    }

    private void logLimited(Level level, String key, String message, Throwable throwable) {
        long currentTime = System.currentTimeMillis();

        // compute updates each key atomically on the ConcurrentHashMap, and the log call runs
        // inside it.
        this.entries.compute(key, (k, existing) -> {
            if (existing == null) {
                logger.log(level, message, throwable);
                return new LogEntry(currentTime);
            } else {
                long timeSinceFirst = currentTime - existing.firstTime;
                // With a 1000 ms window: "a" at 0 is logged with count 1, and at 100 and 200 it
                // only raises the count to 3. At 1500 it is logged as "a [x3]", a count that
                // includes the first message but not this one, and a new window starts with count
                // 1.
                if (timeSinceFirst >= windowMs) {
                    if (existing.count > 1) {
                        logger.log(level, message + " [x" + existing.count + "]", throwable);
                    } else {
                        logger.log(level, message, throwable);
                    }
                    return new LogEntry(currentTime);
                } else {
                    existing.count += 1;
                    return existing;
                }
            }
        });
    }

    public void trace(String message) {
        logOnce(Level.TRACE, message);
    }

    public void debug(String message) {
        logOnce(Level.DEBUG, message);
    }

    public void info(String message) {
        logOnce(Level.INFO, message);
    }

    public void warn(String message) {
        logOnce(Level.WARN, message);
    }

    public void error(String message) {
        logOnce(Level.ERROR, message);
    }

    /**
     * Rate-limits by key, so messages with different text share one limit. The message and
     * throwable written are those of the call that gets logged.
     */
    public void error(String key, String message, Throwable throwable) {
        logLimited(Level.ERROR, key, message, throwable);
    }

    public void fatal(String message) {
        logOnce(Level.FATAL, message);
    }

    public void reset() {
        this.entries.clear();
    }
}
