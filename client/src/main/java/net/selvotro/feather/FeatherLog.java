package net.selvotro.feather;

import it.unimi.dsi.fastutil.objects.Object2ObjectLinkedOpenHashMap;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.class_276;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.logging.log4j.message.ParameterizedMessage;
import org.joml.Matrix4f;

/**
 * Logging utilities.
 */
public class FeatherLog {

    /**
     * Logger helpers.
     */
    public static class FeatherLogger {
        /**
         * Logs at info level with a time value appended.
         *
         * @param tag log tag
         * @param message message
         */
        public static void infoWithSystem(String tag, Object message) {
            // message must be non-null because toString is called on it directly. The time value
            // follows a colon, e.g. "[Feather::Boot]: ready: 12345".
            Loggers.LOGGER.info(prefix(tag) + message.toString() + ": " + DesktopHelper.getTimeMillis());
        }

        /**
         * Logs at info level.
         *
         * @param tag log tag
         * @param message message
         */
        public static void info(String tag, Object message) {
            Loggers.LOGGER.info(prefix(tag) + message.toString());
        }

        /**
         * Logs formatted at info level.
         *
         * @param tag log tag
         * @param message message
         * @param arguments format arguments
         */
        public static void infoFormatted(String tag, Object message, Object... arguments) {
            // The prefix is prepended to the pattern, and the arguments fill its placeholders.
            Loggers.LOGGER.info(prefix(tag) + message.toString(), arguments);
        }

        /**
         * Logs at debug level.
         *
         * @param tag log tag
         * @param message message
         */
        public static void debug(String tag, Object message) {
            Loggers.LOGGER.debug(prefix(tag) + message.toString());
        }

        /**
         * Logs formatted at debug level.
         *
         * @param tag log tag
         * @param message message
         * @param arguments format arguments
         */
        public static void debugFormatted(String tag, Object message, Object... arguments) {
            Loggers.LOGGER.debug(prefix(tag) + message.toString(), arguments);
        }

        /**
         * Logs at warn level.
         *
         * @param tag log tag
         * @param message message
         */
        public static void warn(String tag, Object message) {
            Loggers.LOGGER.warn(prefix(tag) + message.toString());
        }

        /**
         * Logs formatted at warn level.
         *
         * @param tag log tag
         * @param message message
         * @param arguments format arguments
         */
        public static void warnFormatted(String tag, Object message, Object... arguments) {
            Loggers.LOGGER.warn(prefix(tag) + message.toString(), arguments);
        }

        /**
         * Logs at error level.
         *
         * @param tag log tag
         * @param message message
         */
        public static void error(String tag, Object message) {
            Loggers.LOGGER.error(prefix(tag) + message.toString());
        }

        /**
         * Logs formatted at error level.
         *
         * @param tag log tag
         * @param message message
         * @param arguments format arguments
         */
        public static void errorFormatted(String tag, Object message, Object... arguments) {
            Loggers.LOGGER.error(prefix(tag) + message.toString(), arguments);
        }

        /**
         * Logs throwable messages and stack traces.
         *
         * @param throwable to log
         */
        public static void logThrowable(Throwable throwable) {
            // ExceptionUtils.getStackTrace already includes the whole "Caused by" chain, so the
            // lines below repeat information found in this trace.
            Loggers.LOGGER.error("{}\n{}", throwable.getMessage(), stackTrace(throwable));
            if (throwable.getCause() != null) {
                Throwable cause = throwable.getCause();
                // Only the direct cause's message is logged, not its trace. Recursion then resumes
                // at the cause's cause with a full trace. For A caused by B caused by C, the
                // output is A with its trace, then B's message, then C with its trace.
                Loggers.LOGGER.error("Caused by: {}", cause.getMessage());
                if (cause.getCause() != null) {
                    FeatherLogger.logThrowable(cause.getCause());
                }
            }
        }

    }

    static String prefix(String tag) {
        // Example: tag "Render" gives "[Feather::Render]: ".
        return "[Feather::" + tag + "]: ";

    }

    public static String stackTrace(Throwable throwable) {
        return ExceptionUtils.getStackTrace(throwable);
    }

    /**
     * Feather runtime exception with formatted messages.
     */
    public static class FeatherException extends RuntimeException {
        /**
         * Create exception with tagged message.
         *
         * @param tag exception tag
         * @param message exception message
         */
        public FeatherException(String tag, String message) {
            super(prefix(tag) + message);
        }

        /**
         * Create exception with tagged formatted message.
         *
         * @param tag exception tag
         * @param message exception message
         * @param args format arguments
         */
        public FeatherException(String tag, String message, Object... args) {
            // Only the message is formatted; the prefix is added afterwards, so placeholders in
            // the tag are left alone. Example: ("X", "{} of {}", 3, 5) gives "[Feather::X]: 3 of
            // 5".
            super(prefix(tag) + new ParameterizedMessage(message, args).getFormattedMessage());
        }

        /**
         * Create exception with tagged message and throwable.
         *
         * @param tag exception tag
         * @param message exception message
         * @param throwable cause throwable
         */
        public FeatherException(String tag, String message, Throwable throwable) {
            // A single argument whose static type is Throwable selects this constructor and
            // becomes the cause, not a format argument.
            super(prefix(tag) + message, throwable);
        }
    }

    /**
     * Logging that only happens in development mode.
     */
    public static class ConditionalLog {
        /**
         * Warn without tag.
         *
         * @param message message
         */
        public static void warn(String message) {
            if (WishFlags.isDevelopmentMode()) {
                FeatherLogger.warn("Warning", message);
            }
        }

        /**
         * Warn with tag.
         *
         * @param tag log tag
         * @param message message
         */
        public static void warnIn(String tag, String message) {
            if (WishFlags.isDevelopmentMode()) {
                FeatherLogger.warn(tag, message);
            }
        }

        /**
         * Warn with formatted message.
         *
         * @param tag log tag
         * @param message message
         * @param args format arguments
         */
        public static void warnFormatted(String tag, String message, Object... args) {
            if (WishFlags.isDevelopmentMode()) {
                FeatherLogger.warnFormatted(tag, message, args);
            }
        }

        /**
         * Warn with exception.
         *
         * @param tag log tag
         * @param message message
         * @param throwable exception
         */
        public static void warnThrowable(String tag, String message, Throwable throwable) {
            if (WishFlags.isDevelopmentMode()) {
                // Only the throwable's message is logged at warn level. The stack trace goes to
                // debug level.
                FeatherLogger.warn(tag, message + " - " + throwable.getMessage());
                FeatherLogger.debug(tag, stackTrace(throwable));
            }
        }

        /**
         * Warn unless condition is true.
         *
         * @param condition condition to check
         * @param message message
         */
        public static void warnUnless(boolean condition, String message) {
            if (WishFlags.isDevelopmentMode() && !condition) {
                FeatherLogger.warn("Warning", message);
            }
        }

        /**
         * Warn if condition is true.
         *
         * @param condition condition to check
         * @param tag log tag
         * @param message message
         */
        public static void warnIf(boolean condition, String tag, String message) {
            if (WishFlags.isDevelopmentMode() && condition) {
                FeatherLogger.warn(tag, message);
            }
        }

        /**
         * Warn if condition is true with formatted message.
         *
         * @param condition condition to check
         * @param tag log tag
         * @param message message
         * @param args format arguments
         */
        public static void warnIfFormatted(boolean condition, String tag, String message, Object... args) {
            if (WishFlags.isDevelopmentMode() && condition) {
                FeatherLogger.warnFormatted(tag, message, args);
            }
        }
    }

    /**
     * Value tracking for debug output.
     */
    public static class ValueLog {
        /**
         * Log and track a value.
         *
         * @param key value key
         * @param value value to log
         */
        public static void logValue(String key, Object value) {
            ValueBuffer.cache.put(key, prefix(key) + value.toString());
        }

        /**
         * Updates a value if changed.
         *
         * @param key value key
         * @param value current value
         */
        public static void updateIfChanged(String key, Object value) {
            String cached = ValueBuffer.cache.get(key);
            // value must be non-null. A missing cache entry never equals the string, so the first
            // call for a key always stores and logs.
            if (value.toString().equals(cached)) return;

            // Stores the bare string, whereas logValue stores it with the prefix.
            ValueBuffer.cache.put(key, value.toString());
            FeatherLogger.info(key, value);
        }

        /**
         * Holds cached values for debug output.
         */
        public static class ValueBuffer {
            /**
             * The linked map keeps keys in first-insertion order, so drained output follows the
             * order in which keys first appeared. Updating a key keeps its position.
             */
            public static final Map<String, String> cache = new Object2ObjectLinkedOpenHashMap<>();

            /**
             * Appends the cached values to a list, after an empty line.
             *
             * @param target list to append entries to
             */
            public static void drainTo(List<String> target) {
                // The cache is not cleared, so every drain repeats all cached values. The empty
                // line is added even when the cache is empty.
                target.add("");
                target.addAll(cache.values());
            }

        }
    }

    /**
     * Debug logging helpers.
     */
    public static class DebugLog {
        /**
         * Logs a debug entry.
         *
         * @param tag log tag
         * @param message message
         */
        public static void logDebug(String tag, Object message) {
            // While the debug overlay is not visible, entries are dropped rather than queued.
            if (!GameOptionsWrapper.getInstance().isDebugOverlayVisible()) {
                return;
            }

            DebugBuffer.entries.add("[Feather::" + tag + "]: " + message.toString());
        }

        /**
         * Logs a debug entry.
         *
         * @param tag log tag
         * @param matrix matrix to log
         * @param precision decimals to show
         */
        public static void logMatrix(String tag, Matrix4f matrix, int precision) {
            if (!GameOptionsWrapper.getInstance().isDebugOverlayVisible()) {
                return;
            }

            DebugBuffer.entries.add("[Feather::" + tag + "]: " + MathUtils.formatMatrix(matrix, precision));
        }

        /**
         * Holds debug entries until they are drained.
         */
        public static class DebugBuffer {
            public static final List<String> entries = new ArrayList<>();

            /**
             * Drains buffered entries into a list.
             *
             * @param target list to append entries to
             */
            public static void drainTo(List<String> target) {
                target .add("");
                target .addAll(entries);
                // Cleared after copying, so each entry is drained only once.
                entries.clear();
            }

        }
    }

    /**
     * Dumps framebuffer images.
     */
    public static class FramebufferExporter {
        private static final ValueHolder<ScreenshotModule> saverHandle = ModuleRegistry2.lazy(ScreenshotModule.class);

        /**
         * Saves a framebuffer to disk.
         *
         * @param destination output path
         * @param framebuffer Framebuffer to save
         */
        public static void saveFramebuffer(String destination, class_276 framebuffer) {
            // A relative destination resolves against the working directory.
            saverHandle.getValue().captureFrame(new File(destination), framebuffer, true, false, true);
        }

    }
}
