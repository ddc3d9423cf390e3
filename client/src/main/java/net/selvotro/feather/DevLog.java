package net.selvotro.feather;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_276;
import net.selvotro.vendor.javax.inject.Provider;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.config.Configurator;
import org.joml.Matrix4f;

/**
 * Debug logging utilities.
 *
 * Provides named loggers, development console logging, trace buffering
 * (for deferred debug output), and framebuffer saving.
 */
public class DevLog {

    private static final Logger debugLogger = getLogger("FeatherDebug");

    public static RateLimitedLogger createTimedLogger(String name) {
        // Uses an interval of 5000 ms.
        return createTimedLogger(name, 5000);
    }

    public static RateLimitedLogger createTimedLogger(String name, long intervalMs) {
        Logger logger = getLogger(name);
        return new RateLimitedLogger(logger, intervalMs);
    }

    public static Logger getLogger(String name, Level level) {
        // Every call adds the "Feather::" prefix and sets the level on the shared log4j logger of
        // that name. A later call with the same name and a different level overrides the earlier
        // one. The one-argument form sets Level.ALL.
        Logger logger = LogManager.getLogger("Feather::" + name);
        Configurator.setLevel(logger, level);
        return logger;
    }

    public static Logger getLogger(String name) {
        return getLogger(name, Level.ALL);
    }

    public static String stackTraceOf(Throwable throwable) {
        return ExceptionUtils.getStackTrace(throwable);
    }

    /**
     * Debug trace buffer - collects trace lines that can be drained and printed later.
     */
    @Deprecated
    public static class DebugTrace {
        public static void addEntry(String source, Object data) {
            // data.toString() runs only while tracing is enabled, so a null data throws a
            // NullPointerException only then.
            if (!GameOptionsWrapper.getInstance().canShowEmotes()) {
                return;
            }
            DebugTrace.TraceBuffer.lines.add("[Feather::" + source + "]: " + data.toString());
        }

        public static void addMatrix(String source, Matrix4f matrix, int precision) {
            if (!GameOptionsWrapper.getInstance().canShowEmotes()) {
                return;
            }
            DebugTrace.TraceBuffer.lines.add("[Feather::" + source + "]: " + MathUtils.formatMatrix(matrix, precision));
        }

        public static class TraceBuffer {
            /**
             * Plain ArrayList with no locking. Lines pile up until drainInto runs, each shaped
             * like "[Feather::source]: text".
             */
            public static final List<String> lines = new ArrayList<>();

            public static void drainInto(List<String> target) {
                // A blank separator line is added first, even when the buffer is empty. With lines
                // ["a", "b"], target gains "", "a", "b" and the buffer ends empty.
                target.add("");
                target.addAll(DebugTrace.TraceBuffer.lines);
                DebugTrace.TraceBuffer.lines.clear();
            }
        }
    }

    /**
     * Development console logging through the "Feather::DevConsole" logger.
     * All output is gated by FeatherFlags.isDevelopmentModeEnabled().
     */
    public static class DevConsoleLog {

        public static final RateLimitedLogger console = createTimedLogger("DevConsole");

        public static void logTimestamped(String prefix, Object data) {
            if (!FeatherFlags.isDevelopmentModeEnabled()) return;
            // The line ends with the current Platform2.millis() value.
            console.info(prefix + ": " + data.toString() + ": " + Platform2.millis());
        }

        public static void logMessage(String prefix, Object data) {
            if (!FeatherFlags.isDevelopmentModeEnabled()) return;
            console.info(prefix + ": " + data.toString());
        }

        public static void logFormatted(String prefix, Object format, Object... args) {
            if (!FeatherFlags.isDevelopmentModeEnabled()) return;
            // Uses String.format % syntax, not the {} placeholders used in Assertions. A bad
            // pattern throws IllegalFormatException here.
            String formatted = String.format(format.toString(), args);
            console.info(prefix + ": " + formatted);
        }

        public static void logValue(String prefix, Object value) {
            if (!FeatherFlags.isDevelopmentModeEnabled()) return;
            console.debug(prefix + ": " + value.toString());
        }

        public static void logFormattedValue(String prefix, Object format, Object... args) {
            if (!FeatherFlags.isDevelopmentModeEnabled()) return;
            String formatted = String.format(format.toString(), args);
            console.debug(prefix + ": " + formatted);
        }

        public static void logWarn(String prefix, Object data) {
            if (!FeatherFlags.isDevelopmentModeEnabled()) return;
            console.warn(prefix + ": " + data.toString());
        }

        public static void logFormattedWarn(String prefix, Object format, Object... args) {
            if (!FeatherFlags.isDevelopmentModeEnabled()) return;
            String formatted = String.format(format.toString(), args);
            console.warn(prefix + ": " + formatted);
        }

        public static void logError(String prefix, Object data) {
            if (!FeatherFlags.isDevelopmentModeEnabled()) return;
            console.error(prefix + ": " + data.toString());
        }

        public static void logFormattedError(String prefix, Object format, Object... args) {
            if (!FeatherFlags.isDevelopmentModeEnabled()) return;
            String formatted = String.format(format.toString(), args);
            console.error(prefix + ": " + formatted);
        }

        public static void logException(Throwable throwable) {
            if (!FeatherFlags.isDevelopmentModeEnabled() || throwable == null) return;
            // The full trace from ExceptionUtils already lists the cause chain. The direct cause
            // is then repeated by message only, and recursion continues from the cause's own cause
            // until a null ends it.
            console.error(throwable.getMessage() + "\n" + DevLog.stackTraceOf(throwable));
            if (throwable.getCause() != null) {
                Throwable cause = throwable.getCause();
                console.error("Caused by: " + cause.getMessage());
                logException(cause.getCause());
            }
        }
    }

    /**
     * Saves framebuffer contents to files for debugging.
     */
    public static class FramebufferSaver {

        private static final Provider<ScreenshotModule> screenshotTaker = GuiceServices.getProvider(ScreenshotModule.class);

        public static void saveScreenshot(String filename, class_276 framebuffer) {
            // The filename is used as given, so a relative path resolves against the working
            // directory.
            screenshotTaker.get().captureFrame(new File(filename), framebuffer, true, false, true);
        }
    }

    /**
     * Warnings that only produce output in development mode.
     */
    public static class Warnings {

        /**
         * Logs a warning.
         */
        public static void warn(String reason) {
            if (!FeatherFlags.isDevelopmentModeEnabled()) return;

            DevConsoleLog.logWarn("Warning", reason);
        }

        /**
         * Warns with additional context.
         */
        public static void warnFrom(String source, String reason) {
            if (!FeatherFlags.isDevelopmentModeEnabled()) return;

            DevConsoleLog.logWarn(source, reason);
        }

        /**
         * Warns with formatted message.
         */
        public static void warnFormatted(String source, String format, Object... args) {
            if (!FeatherFlags.isDevelopmentModeEnabled()) return;

            DevConsoleLog.logFormattedWarn(source, format, args);
        }

        /**
         * Warns if a condition is false.
         */
        public static void warnUnless(boolean condition, String reason) {
            // Warns when the condition is false; warnIf below warns when it is true.
            if (FeatherFlags.isDevelopmentModeEnabled() && !condition) {
                DevConsoleLog.logWarn("Warning", reason);
            }
        }

        /**
         * Warns if a condition is true with context.
         */
        public static void warnIf(boolean condition, String source, String reason) {
            if (FeatherFlags.isDevelopmentModeEnabled() && condition) {
                DevConsoleLog.logWarn(source, reason);
            }
        }

        /**
         * Warns if a condition is true with formatted message.
         */
        public static void warnIfFormatted(boolean condition, String source, String format, Object... args) {
            if (FeatherFlags.isDevelopmentModeEnabled() && condition) {
                DevConsoleLog.logFormattedWarn(source, format, args);
            }
        }

        /**
         * Warns with exception details.
         */
        public static void warnWithException(String source, String reason, Throwable exception) {
            // The check keeps the concatenation and stack trace capture from running when
            // development mode is off. A null exception throws here.
            if (FeatherFlags.isDevelopmentModeEnabled()) {
                DevConsoleLog.logWarn(source, reason + " - " + exception.getMessage());
                DevConsoleLog.logValue(source, DevLog.stackTraceOf(exception));
            }
        }
    }
}
