/*
 * Collapses repeats of the same message text. The first occurrence is logged, repeats within
 * intervalMillis only bump a counter, and the first call after the interval logs again, with an
 * "[xN]" suffix when N > 1, and opens a new window. Entries are keyed by text alone, so the same
 * text at different levels shares one window. ConcurrentHashMap.compute runs atomically per key,
 * so concurrent callers don't lose counts.
 */
package net.selvotro.feather;

import java.util.concurrent.ConcurrentHashMap;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.Logger;

public class RateLimitedLogger {

    private final Logger logger;
    private final long intervalMillis;

    static class LogEntry {
        /**
         * Holds the time of the last written log; count covers that call plus every suppressed one
         * since.
         */
        long lastLogTime;
        int count;

        LogEntry(long lastLogTime) {
            this.lastLogTime = lastLogTime;
            this.count = 1;
        }
    }

    private final ConcurrentHashMap<String, LogEntry> entries = new ConcurrentHashMap<>();

    public RateLimitedLogger(Logger logger, long intervalMillis) {
        this.logger = logger;
        this.intervalMillis = intervalMillis;
    }

    private void logRateLimited(Level level, String message) {
        long now = System.currentTimeMillis();
        this.entries.compute(message, (key, val) -> {
            if (val == null) {
                this.logger.log(level, message);
                return new LogEntry(now);
            } else if (now - val.lastLogTime >= this.intervalMillis) {
                if (val.count > 1) {
                    this.logger.log(level, message + " [x" + val.count + "]");
                } else {
                    this.logger.log(level, message);
                }
                return new LogEntry(now);
            } else {
                val.count++;
                return val;
            }
        });
    }

    public void trace(String message) {
        logRateLimited(Level.TRACE, message);
    }

    public void debug(String message) {
        logRateLimited(Level.DEBUG, message);
    }

    public void info(String message) {
        logRateLimited(Level.INFO, message);
    }

    public void warn(String message) {
        logRateLimited(Level.WARN, message);
    }

    public void error(String message) {
        logRateLimited(Level.ERROR, message);
    }

    public void fatal(String message) {
        logRateLimited(Level.FATAL, message);
    }

    public void clear() {
        this.entries.clear();
    }
}
