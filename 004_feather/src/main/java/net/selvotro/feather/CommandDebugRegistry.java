/*
 * Records where render commands are created, and only in development mode. capture() stores each
 * command's stack, its thread-local origin tag and a frame index in an identity map and an ordered
 * record list. formatCreationStack and logDebugInfo turn a stored stack into readable output, and
 * snapshot() moves the pending records into a published list. Both collections share one lock (the
 * stackTraces map). Outside development mode both are null, so capture and the query methods
 * return early or return empty.
 */
package net.selvotro.feather;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * Central registry for capturing command allocation sites.
 * Only active in development mode.
 */
public final class CommandDebugRegistry {
    private static final org.apache.logging.log4j.Logger LOGGER = DevLog.getLogger("CommandDebugRegistry");
    /**
     * Read once at class load; the collections below are either built or left null from this
     * value, so the flag cannot change later.
     */
    private static final boolean DEV_MODE = FeatherFlags.isDevelopmentModeEnabled();

    // Use volatile for thread-safe toggle
    private static volatile boolean stackCaptureEnabled = false;

    // Map from command to its creation stack trace
    private static final Map<RenderCommand, StackTraceElement[]> stackTraces =
            DEV_MODE ? new IdentityHashMap<>(256) : null;

    /**
     * Immutable data for one captured command; sequence is its 0-based position in the pending
     * list when it was captured.
     */
    public static final class CommandRecord {
        public final String typeName;
        public final int sequence;
        public final long timeNanos;
        public final StackTraceElement[] stackTrace;
        @Nullable public final String origin;
        @Nullable public final String detail;
        @Nullable public final String via;
        public final int frameId;

        CommandRecord(String typeName, int sequence, long timeNanos, StackTraceElement[] stackTrace) {
            // Context-free records carry null origin, detail and via, and frameId -1.
            this(typeName, sequence, timeNanos, stackTrace, null, null, null, -1);
        }

        CommandRecord(String typeName, int sequence, long timeNanos,
                      StackTraceElement[] stackTrace, @Nullable String origin, @Nullable String detail,
                      @Nullable String via, int frameId) {
            this.typeName = typeName;
            this.sequence = sequence;
            this.timeNanos = timeNanos;
            this.stackTrace = stackTrace;
            this.origin = origin;
            this.detail = detail;
            this.via = via;
            this.frameId = frameId;
        }

        /**
         * Returns the first stack frame outside the JVM and the capture plumbing, or a placeholder
         * if the stack is empty or every frame is filtered out.
         */
        public String describeOrigin() {
            if (stackTrace == null || stackTrace.length == 0) return "(enable stack capture)";
            for (var e : stackTrace) {
                String cls = e.getClassName();
                // The top frames are always capture() itself and possibly the command list that
                // called it, so they are skipped to reach the real caller.
                if (cls.startsWith("java.") || cls.startsWith("sun.") ||
                    cls.contains("CommandDebugRegistry") || cls.contains("DeferredCommandList")) {
                    continue;
                }
                String shortCls = cls.substring(cls.lastIndexOf('.') + 1);
                return shortCls + "." + e.getMethodName() + ":" + e.getLineNumber();
            }
            return "(no relevant frames)";
        }

        /** Human-readable description of the command source. */
        public String describeSource() {
            // For example, origin "ui", detail "button" and via "batch" give "ui (button) via
            // batch"; with no origin, via alone is returned, or "unknown" if that is null too.
            if (origin == null) return via != null ? via : "unknown";
            StringBuilder sb = new StringBuilder(origin);
            if (detail != null) sb.append(" (").append(detail).append(")");
            if (via != null) sb.append(" via ").append(via);
            return sb.toString();
        }
    }

    // --- Command Context (origin tagging) ---------------------------------
    // Thread-local context that tags commands with their origin.
    // Read in capture() to populate CommandRecord. Dev-mode only.

    public static final class CommandContext2 {
        public final String origin;
        @Nullable public final String detail;
        @Nullable public final String via;
        public CommandContext2(String origin, @Nullable String detail, @Nullable String via) {
            this.origin = origin;
            this.detail = detail;
            this.via = via;
        }
    }

    /**
     * The tag is per thread, so commands captured on another thread do not see it.
     */
    private static final ThreadLocal<CommandContext2> contextHolder = new ThreadLocal<>();

    public static void setContext(String origin, @Nullable String detail, @Nullable String via) {
        if (DEV_MODE) {
            // Replaces any earlier context rather than nesting it; callers pair this with
            // clearContext() so later commands are not mistagged.
            contextHolder.set(new CommandContext2(origin, detail, via));
        }
    }

    public static void clearContext() {
        if (DEV_MODE) {
            contextHolder.remove();
        }
    }

    @Nullable
    public static CommandContext2 getContext() {
        return DEV_MODE ? contextHolder.get() : null;
    }

    /**
     * Ordered pending records since the last snapshot(), guarded by the stackTraces lock.
     */
    private static final List<CommandRecord> records =
            DEV_MODE ? new ArrayList<>(256) : null;

    /**
     * Volatile so that getLastSnapshot() can read the latest published list without taking the
     * lock.
     */
    private static volatile List<CommandRecord> lastSnapshot = Collections.emptyList();

    private CommandDebugRegistry() {}

    /**
     * Enable or disable stack trace capture.
     * Default is disabled.
     */
    public static void setStackCaptureEnabled(boolean enabled) {
        if (!DEV_MODE) {
            LOGGER.warn("Cannot enable command stack capture - not in development mode");
            return;
        }

        stackCaptureEnabled = enabled;
        if (enabled) {
            LOGGER.info("Command stack capture ENABLED - performance will be impacted");
        } else {
            LOGGER.info("Command stack capture DISABLED");
            // clear() empties only the stack map; the pending records stay until the next
            // snapshot().
            clear();
        }
    }

    public static boolean isStackCaptureEnabled() {
        return DEV_MODE && stackCaptureEnabled;
    }

    /**
     * Capture stack trace and context for a command.
     * Does nothing unless stack capture is enabled.
     */
    public static void capture(RenderCommand command) {
        // The null checks pair with DEV_MODE, since both collections are null outside development
        // mode.
        if (!DEV_MODE || !stackCaptureEnabled || stackTraces == null || records == null) return;

        // A fresh Throwable gives the current thread's stack, and its top frame is this method.
        StackTraceElement[] stack = new Throwable().getStackTrace();
        String typeName = command.getClass().getSimpleName();
        long time = System.nanoTime();

        // Capture context (origin tag)
        var ctx = contextHolder.get();
        String origin = ctx != null ? ctx.origin : null;
        String detail = ctx != null ? ctx.detail : null;
        String via = ctx != null ? ctx.via : null;
        // The value from RenderGraphStats.getCommandIndex() is stored as the record's frameId.
        int frame = RenderGraphStats.getCommandIndex();

        // Both collections are updated under one lock, so a record and its stack entry are always
        // added together.
        synchronized (stackTraces) {
            stackTraces.put(command, stack);
            // The size before the add becomes the sequence, so the first record after a snapshot
            // gets 0.
            records.add(new CommandRecord(typeName, records.size(), time, stack, origin, detail, via, frame));
        }

    }

    @Nullable
    public static StackTraceElement[] getStackTrace(RenderCommand command) {
        if (!DEV_MODE || stackTraces == null) return null;
        synchronized (stackTraces) {
            return stackTraces.get(command);
        }
    }

    /**
     * Format creation stack for error messages.
     */
    public static String formatCreationStack(RenderCommand command) {
        StackTraceElement[] stack = getStackTrace(command);
        if (stack == null) {
            // Also returned outside development mode, where getStackTrace always gives null.
            return "Stack not available (enable with CommandDebugRegistry.setStackCaptureEnabled(true))";
        }

        StringBuilder sb = new StringBuilder();
        sb.append("Command created at:\n");

        int count = 0;
        for (StackTraceElement element : stack) {
            String className = element.getClassName();

            // Skip JVM and registry internals
            if (className.startsWith("java.") ||
                    className.startsWith("sun.") ||
                    className.contains("CommandDebugRegistry")) {
                continue;
            }

            sb.append("  ");

            // Highlight our code
            if (className.contains("feather") || className.contains("selvotro")) {
                sb.append("-> ");
            } else {
                sb.append("   ");
            }

            // A frame with no source file prints "null" as its file name.
            sb.append(className)
                    .append(".")
                    .append(element.getMethodName())
                    .append("(")
                    .append(element.getFileName())
                    .append(":")
                    .append(element.getLineNumber())
                    .append(")\n");

            // count is raised after each frame is printed, so the 13th printed frame makes it 13 >
            // 12 and adds the truncation line; at most 13 frames appear.
            if (++count > 12) {
                sb.append("  ... (truncated)\n");
                break;
            }
        }

        return sb.toString();
    }

    /**
     * Log detailed debug info for a command.
     */
    public static void logDebugInfo(RenderCommand command) {
        LOGGER.info("=== Command Debug Info ===");
        LOGGER.info("Type: {}", command.getClass().getSimpleName());
        LOGGER.info(formatCreationStack(command));
        LOGGER.info("==========================");
    }

    /**
     * Clear all recorded stack traces.
     */
    public static void clear() {
        // The identity map holds strong references to the commands, so clearing it also lets them
        // be collected.
        if (!DEV_MODE || stackTraces == null) return;

        synchronized (stackTraces) {
            stackTraces.clear();
        }
    }

    /**
     * Snapshot current records for later dump, then clear pending.
     * An empty record set keeps the previous snapshot.
     */
    public static void snapshot() {
        if (!DEV_MODE || stackTraces == null || records == null) return;
        synchronized (stackTraces) {
            // An empty pending list leaves the previous snapshot in place, so a frame without
            // captures does not wipe it.
            if (!records.isEmpty()) {
                // Copied so that the clear() just below does not empty the published list.
                lastSnapshot = new ArrayList<>(records);
            }
            stackTraces.clear();
            records.clear();
        }
    }

    /**
     * Get count of commands with stack traces.
     */
    public static int getPendingCount() {
        if (!DEV_MODE || stackTraces == null) return 0;
        synchronized (stackTraces) {
            // Counts stack-map entries, which can differ from the record count after clear().
            return stackTraces.size();
        }
    }

    /** Last snapshot taken. Empty if diagnostic disabled. */
    public static List<CommandRecord> getLastSnapshot() {
        return lastSnapshot;
    }

    /** Get all recorded command creation info. Empty list if diagnostic disabled. */
    public static List<CommandRecord> getRecords() {
        if (!DEV_MODE || records == null) return Collections.emptyList();
        // stackTraces is non-null here because it and records are both created only in development
        // mode.
        synchronized (stackTraces) {
            return new ArrayList<>(records);
        }
    }
}
